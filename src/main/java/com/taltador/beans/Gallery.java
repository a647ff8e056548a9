/*
 * Represents one gallery entry: an image string and an int id. The only constructor takes a Parcel
 * and is protected, so code outside the package gets instances through CREATOR. The string is read
 * before the int, matching writeToParcel.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class Gallery implements  Parcelable {
    private String Image;
    private int Id;

    protected Gallery(Parcel in) {
        Image = in.readString();
        Id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Image);
        dest.writeInt(Id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Gallery> CREATOR = new Creator<Gallery>() {
        @Override
        public Gallery createFromParcel(Parcel in) {
            return new Gallery(in);
        }

        @Override
        public Gallery[] newArray(int size) {
            return new Gallery[size];
        }
    };

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }
}
