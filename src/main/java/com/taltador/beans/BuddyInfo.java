/*
 * Describes a buddy's public profile (language, availability, experience, email, image, biography,
 * rating, location, facility, review count and name) as twelve strings that can be passed in an
 * Android Parcel. Every getter replaces a null field: text fields become "" through checkNull, and
 * average rating and review count become "0" through checkNullInt. Serialisation writes the raw
 * fields, not the getter results, so nulls survive a round trip and are only replaced when read.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class BuddyInfo implements Parcelable {
    private String Languange;
    private String Availability;
    private String Experience;
    private String Email;
    private String UserImage;
    private String Biography;
    private String AvgRating;
    private String Country;
    private String City;
    private String Facility;
    private String ReviewCount;
    private String Name;

    public String getLanguange() {
        return checkNull(Languange);
    }

    public void setLanguange(String languange) {
        Languange = languange;
    }

    public String getAvailability() {
        return checkNull(Availability);
    }

    public void setAvailability(String availability) {
        Availability = availability;
    }

    public String getExperience() {
        return checkNull(Experience);
    }

    public void setExperience(String experience) {
        Experience = experience;
    }

    public String getEmail() {
        return checkNull(Email);
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getUserImage() {
        return checkNull(UserImage);
    }

    public void setUserImage(String userImage) {
        UserImage = userImage;
    }

    public String getBiography() {
        return checkNull(Biography);
    }

    public void setBiography(String biography) {
        Biography = biography;
    }

    /**
     * A missing rating comes back as "0" rather than "", so the value has a numeric form even when
     * the field was never set.
     */
    public String getAvgRating() {
        return checkNullInt(AvgRating);
    }

    public void setAvgRating(String avgRating) {
        AvgRating = avgRating;
    }

    public String getCountry() {
        return checkNull(Country);
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getCity() {
        return checkNull(City);
    }

    public void setCity(String city) {
        City = city;
    }

    public String getFacility() {
        return checkNull(Facility);
    }

    public void setFacility(String facility) {
        Facility = facility;
    }

    public String getReviewCount() {
        return checkNullInt(ReviewCount);
    }

    public void setReviewCount(String reviewCount) {
        ReviewCount = reviewCount;
    }

    public String getName() {
        return checkNull(Name);
    }

    public void setName(String name) {
        Name = name;
    }

    public static final Creator<BuddyInfo> CREATOR = new Creator<BuddyInfo>() {
        @Override
        public BuddyInfo createFromParcel(Parcel in) {
            // Each setter call consumes the next string, so this sequence must match writeToParcel
            // line for line, starting with the field spelled Languange.
            BuddyInfo buddyInfo = new BuddyInfo();
            buddyInfo.setLanguange(in.readString());
            buddyInfo.setAvailability(in.readString());
            buddyInfo.setExperience(in.readString());
            buddyInfo.setEmail(in.readString());
            buddyInfo.setUserImage(in.readString());
            buddyInfo.setBiography(in.readString());
            buddyInfo.setAvgRating(in.readString());
            buddyInfo.setCountry(in.readString());
            buddyInfo.setCity(in.readString());
            buddyInfo.setFacility(in.readString());
            buddyInfo.setReviewCount(in.readString());
            buddyInfo.setName(in.readString());

            return buddyInfo;
        }

        @Override
        public BuddyInfo[] newArray(int size) {
            return new BuddyInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Writes the raw fields in the same order the creator reads them; a new field has to be
        // added at the same position in both places.
        dest.writeString(Languange);
        dest.writeString(Availability);
        dest.writeString(Experience);
        dest.writeString(Email);
        dest.writeString(UserImage);
        dest.writeString(Biography);
        dest.writeString(AvgRating);
        dest.writeString(Country);
        dest.writeString(City);
        dest.writeString(Facility);
        dest.writeString(ReviewCount);
        dest.writeString(Name);


    }

    private String checkNull(String data) {
        if (data == null) {
            data = "";
        }
        return data;
    }

    /**
     * Works like checkNull but falls back to "0"; only null is replaced, so an empty string stays
     * empty.
     */
    private String checkNullInt(String data) {
        if (data == null) {
            data = "0";
        }
        return data;
    }
}
