/*
 * Holds the details of one picked media item and passes them between components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order, since values are read
 * back by position. sequence and index are not written either, so they come back as 0.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageDetailInfo implements Parcelable {
    public int mediaType;
    public String path;
    public long size;
    public String displayName;
    public String mimeType;
    public long dateTaken;
    public int orientation;
    public int rotation = 0;
    public int bucketId;
    public long addedTime;
    public int sequence;
    public int width;
    public int height;
    public int index = 0;
    // An audio file of the MP3 list: its media id, change time, length in ms, name and date
    // label. Not carried in the parcel.
    public int id;
    public long modifiedTime;
    public long duration;
    public String name;
    public String dateText;

    public ImageDetailInfo(){}

    /**
     * Reads in exactly the order writeToParcel writes; a new field must go at the same place in
     * both.
     */
    public ImageDetailInfo(Parcel parcel){
        mediaType = parcel.readInt();
        path = parcel.readString();
        orientation = parcel.readInt();
        dateTaken = parcel.readLong();
        displayName = parcel.readString();
        size = parcel.readLong();
        mimeType = parcel.readString();
        rotation = parcel.readInt();
        bucketId = parcel.readInt();
        addedTime = parcel.readLong();
        width = parcel.readInt();
        height = parcel.readInt();
    }
    public static final Parcelable.Creator<ImageDetailInfo> CREATOR = new Parcelable.Creator<ImageDetailInfo>() {
        public ImageDetailInfo createFromParcel(Parcel in) {
            return new ImageDetailInfo(in);
        }

        public ImageDetailInfo[] newArray(int size) {
            return new ImageDetailInfo[size];
        }
    };


    @Override
    public int describeContents() {
        // 0 flags no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaType);
        dest.writeString(path);
        dest.writeInt(orientation);
        dest.writeLong(dateTaken);
        dest.writeString(displayName);
        dest.writeLong(size);
        dest.writeString(mimeType);
        dest.writeInt(rotation);
        dest.writeInt(bucketId);
        dest.writeLong(addedTime);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
