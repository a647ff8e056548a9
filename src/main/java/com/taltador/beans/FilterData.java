/*
 * Collects filter choices and passes them between screens as a Parcelable: three language strings,
 * three facility strings, experience, and the ints flag, gender and rating. The Parcel constructor
 * reads the seven strings and then the three ints in exactly the order writeToParcel writes them.
 * The stream has no field tags, so both lists must change together. Every string getter maps null
 * to the empty string, while the int fields default to 0.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterData implements Parcelable {
    private String languange;
    private String languageData;
    private String languageString;
    private String facility;
    private String facilityData;
    private String facilityString;
    private String experience;
    /**
     * flag and gender are set to 0 explicitly and rating is 0 by the Java default. A fresh
     * instance therefore parcels and reads back with all three ints at 0.
     */
    int flag=0;

    int gender=0;
    int rating;

    public FilterData() {
    }

    /**
     * Used by CREATOR. Each read must match writeToParcel position for position: the seven strings
     * first, then flag, gender and rating.
     */
    protected FilterData(Parcel in) {
        languange = in.readString();
        languageData = in.readString();
        languageString = in.readString();
        facility = in.readString();
        facilityData = in.readString();
        facilityString = in.readString();
        experience = in.readString();
        flag = in.readInt();
        gender = in.readInt();
        rating = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(languange);
        dest.writeString(languageData);
        dest.writeString(languageString);
        dest.writeString(facility);
        dest.writeString(facilityData);
        dest.writeString(facilityString);
        dest.writeString(experience);
        dest.writeInt(flag);
        dest.writeInt(gender);
        dest.writeInt(rating);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterData> CREATOR = new Creator<FilterData>() {
        @Override
        public FilterData createFromParcel(Parcel in) {
            return new FilterData(in);
        }

        @Override
        public FilterData[] newArray(int size) {
            return new FilterData[size];
        }
    };

    public String getLanguange() {
        // Null comes back as "", so callers can use string methods without a null check; the other
        // string getters below behave the same way.
        return checkNull(languange);
    }

    public void setLanguange(String languange) {
        this.languange = languange;
    }

    public String getLanguageData() {
        return checkNull(languageData);
    }

    public void setLanguageData(String languageData) {
        this.languageData = languageData;
    }

    public String getLanguageString() {
        return checkNull(languageString);
    }

    public void setLanguageString(String languageString) {
        this.languageString = languageString;
    }

    public String getFacility() {
        return checkNull(facility);
    }

    public void setFacility(String facility) {
        this.facility = facility;
    }

    public String getFacilityData() {
        return checkNull(facilityData);
    }

    public void setFacilityData(String facilityData) {
        this.facilityData = facilityData;
    }

    public String getFacilityString() {
        return checkNull(facilityString);
    }

    public void setFacilityString(String facilityString) {
        this.facilityString = facilityString;
    }

    public String getExperience() {
        return checkNull(experience);
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * Returns the same static CREATOR instance, so calling this and reading the field are
     * equivalent.
     */
    public static Creator<FilterData> getCREATOR() {
        return CREATOR;
    }

    /**
     * The shared null guard for every string getter. A non-null value, even an empty one, is
     * returned unchanged.
     */
    private String checkNull(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }
}
