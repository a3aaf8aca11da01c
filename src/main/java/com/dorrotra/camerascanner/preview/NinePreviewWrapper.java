/*
 * Parcelable state of one page on the preview and edit screens. writeToParcel stores the page, the
 * filter's type number (0 for none), the selected flag and the rotation. The Parcel constructor
 * reads them back in that order and turns the type number back into the matching entry of the
 * shared FilterPrefab list.
 */
package com.dorrotra.camerascanner.preview;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.filter.FilterItem;
import com.dorrotra.camerascanner.filter.FilterPrefab;

/**
 * One page on the preview and edit screens: the page, the filter picked for it, whether it is the
 * current page of the thumbnail strip, and its rotation in degrees. The picture shown is
 * FileUtils.getImagePath(doc). A parcel keeps the filter by its type.
 */
public class NinePreviewWrapper implements Parcelable {
    public Doc doc;
    public FilterItem filter;
    public boolean selected;
    private int rotation;

    public NinePreviewWrapper() {
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        // The value is stored as given, without being reduced to the range 0-359.
        this.rotation = rotation;
    }

    protected NinePreviewWrapper(Parcel in) {
        doc = in.readParcelable(Doc.class.getClassLoader());
        int filterType = in.readInt();
        if (filterType != 0) {
            // Called before the search below, which walks FilterPrefab.filters.
            FilterPrefab.initFilters();
            for (FilterItem item : FilterPrefab.filters) {
                // The restored filter is the shared list entry with this type, not a copy; an
                // unknown type leaves filter null.
                if (item.type == filterType) {
                    filter = item;
                    break;
                }
            }
        }
        selected = in.readByte() != 0;
        rotation = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(doc, flags);
        // 0 stands for no filter, so a filter whose type is 0 would come back as null.
        dest.writeInt(filter == null ? 0 : filter.type);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(rotation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NinePreviewWrapper> CREATOR = new Creator<NinePreviewWrapper>() {
        @Override
        public NinePreviewWrapper createFromParcel(Parcel in) {
            return new NinePreviewWrapper(in);
        }

        @Override
        public NinePreviewWrapper[] newArray(int size) {
            return new NinePreviewWrapper[size];
        }
    };
}
