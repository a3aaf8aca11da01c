/*
 * A plain page record that travels between screens as a Parcelable and is stored through DocDao.
 * Both the persistent and the in-memory fields are public and also reachable through getters and
 * setters. The parcel carries every field, so a page handed to another screen keeps its unsaved
 * edit and crop state.
 */
package com.dorrotra.camerascanner.comom;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of a document. Pages of the same document share folderName and createTime. The first
 * seven fields are the DOC table's columns (see DocDao); updateTime, tempPath and cropInfo live
 * only in memory and in the parcel.
 */
public class Doc implements Parcelable {
    /**
     * Null until the row is stored. DocsController.deletePages removes rows only for pages with an
     * id, and updateOrder skips pages without one.
     */
    public Long id;
    /** The document name, shown as title and used as the PDF file name. */
    public String folderName;
    /**
     * The document key: DocsController groups, lists and deletes a document's pages by equal
     * createTime, not by folderName.
     */
    public long createTime;
    /** Sort key of the page inside its document; pages are listed by position, highest first. */
    public long position;
    /** The picture the page was made from. */
    public String originPath;
    /** The cropped picture, once the page was cropped. */
    public String cropPath;
    public int filterType;

    public long updateTime;
    /** An edited picture not yet saved over the page. */
    public String tempPath;
    public String cropInfo;

    public Doc() {
    }

    /**
     * Takes the seven column values only; updateTime, tempPath and cropInfo stay at 0 and null.
     */
    public Doc(Long id, String folderName, long createTime, long position, String originPath,
            String cropPath, int filterType) {
        this.id = id;
        this.folderName = folderName;
        this.createTime = createTime;
        this.position = position;
        this.originPath = originPath;
        this.cropPath = cropPath;
        this.filterType = filterType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public String getCropPath() {
        return cropPath;
    }

    public void setCropPath(String cropPath) {
        this.cropPath = cropPath;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public String toString() {
        return "Doc{id=" + id + ", folderName=" + folderName + ", createTime=" + createTime
                + ", position=" + position + ", originPath=" + originPath + ", cropPath=" + cropPath
                + ", filterType=" + filterType + ", updateTime=" + updateTime + ", tempPath=" + tempPath
                + ", cropInfo=" + cropInfo + "}";
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one side but not the other
     * shifts every later read.
     */
    protected Doc(Parcel in) {
        // A marker byte comes before the id: 0 means null and no long follows, any other value
        // means a long follows.
        id = in.readByte() == 0 ? null : in.readLong();
        folderName = in.readString();
        createTime = in.readLong();
        position = in.readLong();
        originPath = in.readString();
        cropPath = in.readString();
        filterType = in.readInt();
        updateTime = in.readLong();
        tempPath = in.readString();
        cropInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null id cannot go through writeLong, so it is written as the single 0 marker byte that
        // the reading constructor checks.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(folderName);
        dest.writeLong(createTime);
        dest.writeLong(position);
        dest.writeString(originPath);
        dest.writeString(cropPath);
        dest.writeInt(filterType);
        dest.writeLong(updateTime);
        dest.writeString(tempPath);
        dest.writeString(cropInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static field under this name. getParcelableExtra uses it, as
     * NineCropperActivity does for the doc extra.
     */
    public static final Creator<Doc> CREATOR = new Creator<Doc>() {
        @Override
        public Doc createFromParcel(Parcel in) {
            return new Doc(in);
        }

        @Override
        public Doc[] newArray(int size) {
            return new Doc[size];
        }
    };
}
