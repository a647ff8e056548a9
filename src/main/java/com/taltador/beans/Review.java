/*
 * Holds one review entry (rating, text, date, reviewer name, creation time, user image and an open
 * flag) and lets it move between Android components as a Parcel. The Parcel constructor and
 * writeToParcel handle the same seven fields in the same order, and CREATOR rebuilds instances
 * through that constructor. Most getters replace null with a default, so readers get a string
 * rather than null.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class Review implements Parcelable {
    private String Rating;
    private String Review;
    private String Date;
    private String Name;
    private String CreateOn;
    private String UserImage;
    private boolean isOpen;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value into the wrong field.
     */
    protected Review(Parcel in) {
        Rating = in.readString();
        Review = in.readString();
        Date = in.readString();
        Name = in.readString();
        CreateOn = in.readString();
        UserImage = in.readString();
        isOpen = in.readByte() != 0;
    }

    public static final Creator<Review> CREATOR = new Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel in) {
            return new Review(in);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };

    /**
     * Returns "0.0" when no rating was set, a string that Float.parseFloat accepts.
     */
    public String getRating() {
        return checkNullFloat(Rating);
    }

    public void setRating(String rating) {
        Rating = rating;
    }

    public String getReview() {
        return checkNull(Review);
    }

    public void setReview(String review) {
        Review = review;
    }

    public String getDate() {
        return checkNull(Date);
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getName() {
        return checkNull(Name);
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * Unlike the neighbouring getters, returns the raw value, which is null when never set.
     */
    public String getCreateOn() {
        return CreateOn;
    }

    public void setCreateOn(String createOn) {
        CreateOn = createOn;
    }

    public String getUserImage() {
        return checkNull(UserImage);
    }

    public void setUserImage(String userImage) {
        UserImage = userImage;
    }

    public static Creator<Review> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Rating);
        parcel.writeString(Review);
        parcel.writeString(Date);
        parcel.writeString(Name);
        parcel.writeString(CreateOn);
        parcel.writeString(UserImage);
        // The boolean is stored as one byte, 1 or 0, and the Parcel constructor treats any
        // non-zero byte as true.
        parcel.writeByte((byte) (isOpen ? 1 : 0));
    }


    private String checkNull(String text) {
        if (text == null) {
            text = "";
        }
        return text;
    }

    private String checkNullFloat(String text) {
        if (text == null) {
            text = "0.0";
        }
        return text;
    }
    private String checkNullInt(String text) {
        if (text == null) {
            text = "0";
        }
        return text;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

}
