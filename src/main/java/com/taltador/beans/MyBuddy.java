/*
 * Holds one buddy entry as eleven strings plus a boolean for review visibility, and passes it
 * between components as a Parcelable. The parcel layout puts the boolean, as a single byte,
 * between Review and City. writeToParcel and CREATOR must keep that exact sequence. Ten string
 * getters map null through local helpers: Rating becomes "0" and the others become "". City is
 * passed to Utility.checkNull.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltador.Utility.Utility;

public class MyBuddy implements Parcelable {

    private String CreateOn;
    private String UniqueId;
    private String RequestId;
    private String UserImage;
    private String AvailableTo;
    private String AvailableFrom;
    private String Name;
    private String RequestStatus;
    private String Rating;
    private String Review;
    private String City;
    /**
     * Unlike the other fields this is a primitive with no null case; it defaults to false and is
     * parceled as one byte.
     */
    private boolean isReviewVisible;

    public MyBuddy() {
    }

    public String getCreateOn() {
        return checkNull(CreateOn);
    }

    public void setCreateOn(String createOn) {
        CreateOn = createOn;
    }

    public String getUniqueId() {
        return checkNull(UniqueId);
    }

    public void setUniqueId(String uniqueId) {
        UniqueId = uniqueId;
    }

    public String getRequestId() {
        return checkNull(RequestId);
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    public String getUserImage() {
        return checkNull(UserImage);
    }

    public void setUserImage(String userImage) {
        UserImage = userImage;
    }

    public String getAvailableTo() {
        return checkNull(AvailableTo);
    }

    public void setAvailableTo(String availableTo) {
        AvailableTo = availableTo;
    }

    public String getAvailableFrom() {
        return checkNull(AvailableFrom);
    }

    public void setAvailableFrom(String availableFrom) {
        AvailableFrom = availableFrom;
    }

    public String getName() {
        return checkNull(Name);
    }

    public void setName(String name) {
        Name = name;
    }

    public String getRequestStatus() {
        return checkNull(RequestStatus);
    }

    public void setRequestStatus(String requestStatus) {
        RequestStatus = requestStatus;
    }

    public String getRating() {
        // Rating alone falls back to "0" instead of "".
        return checkNullInt(Rating);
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

    public String getCity() {
        // City uses the shared Utility.checkNull instead of this class's own helper, so its null
        // result is whatever that method returns.
        return Utility.checkNull(City);
    }

    public void setCity(String city) {
        City = city;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CreateOn);
        dest.writeString(UniqueId);
        dest.writeString(RequestId);
        dest.writeString(UserImage);
        dest.writeString(AvailableTo);
        dest.writeString(AvailableFrom);
        dest.writeString(Name);
        dest.writeString(RequestStatus);
        dest.writeString(Rating);
        dest.writeString(Review);
        // The boolean is written as 1 or 0 in one byte. createFromParcel reads the byte at the
        // same position, treats any non-zero value as true, and then reads City last.
        dest.writeByte((byte) (isReviewVisible?1:0));
        dest.writeString(City);
    }

    public static final Creator<MyBuddy> CREATOR = new Creator<MyBuddy>() {
        @Override
        public MyBuddy createFromParcel(Parcel in) {
            MyBuddy myBuddy = new MyBuddy();
            myBuddy.CreateOn=in.readString();
            myBuddy.UniqueId=in.readString();
            myBuddy.RequestId=in.readString();
            myBuddy.UserImage=in.readString();
            myBuddy.AvailableTo=in.readString();
            myBuddy.AvailableFrom=in.readString();
            myBuddy.Name=in.readString();
            myBuddy.RequestStatus=in.readString();
            myBuddy.Rating=in.readString();
            myBuddy.Review=in.readString();
            // This read must sit between Review and City to match the write order. Moving it would
            // make both the byte and City be read from the wrong data.
            myBuddy.isReviewVisible=in.readByte() != 0;
            myBuddy.City=in.readString();
            return myBuddy;
        }

        @Override
        public MyBuddy[] newArray(int size) {
            return new MyBuddy[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isReviewVisible() {
        return isReviewVisible;
    }

    public void setReviewVisible(boolean reviewVisible) {
        isReviewVisible = reviewVisible;
    }

    private String checkNull(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }
    /**
     * Used only for Rating.
     */
    private String checkNullInt(String str) {
        if (str == null) {
            return "0";
        }
        return str;
    }
}
