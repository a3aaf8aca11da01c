/*
 * Parcelable bundle of the pages and flags that NinePreviewActivity opens with. It is made through
 * Builder and written field by field by writeToParcel. CREATOR rebuilds it through the protected
 * constructor, which must read the fields in the same order: docs, position, showRating, origin.
 */
package com.dorrotra.camerascanner.preview;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorrotra.camerascanner.comom.Doc;

import java.util.ArrayList;
import java.util.List;

/**
 * What NinePreviewActivity shows: the pages, the page to open at, where it was opened from
 * (origin 0 camera batch, 1 docs, 2 album) and whether saving leads on to the document screen
 * with the rating prompt (opened from the main screen).
 */
public class NinePreviewOptions implements Parcelable {
    public ArrayList<Doc> docs;
    public int position;
    public boolean showRating;
    public int origin;

    public NinePreviewOptions() {
        // Starts with an empty list, so options built without setDocs still have a non-null docs
        // list.
        docs = new ArrayList<>();
    }

    protected NinePreviewOptions(Parcel in) {
        // This read order must match writeToParcel exactly; any mismatch puts the wrong bytes into
        // later fields.
        docs = in.createTypedArrayList(Doc.CREATOR);
        position = in.readInt();
        // The boolean travels as one byte: 1 for true, 0 for false.
        showRating = in.readByte() != 0;
        origin = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(docs);
        dest.writeInt(position);
        dest.writeByte((byte) (showRating ? 1 : 0));
        dest.writeInt(origin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NinePreviewOptions> CREATOR = new Creator<NinePreviewOptions>() {
        @Override
        public NinePreviewOptions createFromParcel(Parcel in) {
            return new NinePreviewOptions(in);
        }

        @Override
        public NinePreviewOptions[] newArray(int size) {
            return new NinePreviewOptions[size];
        }
    };

    /**
     * Every setter writes into one options object, and build returns that same object, so using
     * the builder after build changes what was built.
     */
    public static class Builder {
        private final NinePreviewOptions options = new NinePreviewOptions();

        /** The page to open at. */
        public Builder setIndex(int index) {
            options.position = index;
            return this;
        }

        public Builder setDocs(List<Doc> docs) {
            // The list is copied, so later changes to the caller's list do not reach the options;
            // the Doc objects themselves are shared.
            options.docs = new ArrayList<>(docs);
            return this;
        }

        public Builder setFromMain(boolean fromMain) {
            options.showRating = fromMain;
            return this;
        }

        public Builder setMode(int mode) {
            options.origin = mode;
            return this;
        }

        public NinePreviewOptions build() {
            return options;
        }
    }
}
