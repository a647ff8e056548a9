/*
 * Carries a city name, its country and a numeric id across Android parcels, reading and writing
 * them in the same name, country, id order. No getter substitutes a value for null.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class CityData implements Parcelable {
    private String CityName;
    private String Country;
    private int CityId;

    protected CityData(Parcel in) {
        CityName = in.readString();
        Country = in.readString();
        CityId = in.readInt();
    }

    public static final Creator<CityData> CREATOR = new Creator<CityData>() {
        @Override
        public CityData createFromParcel(Parcel in) {
            return new CityData(in);
        }

        @Override
        public CityData[] newArray(int size) {
            return new CityData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(CityName);
        dest.writeString(Country);
        dest.writeInt(CityId);
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public int getCityId() {
        return CityId;
    }

    public void setCityId(int cityId) {
        CityId = cityId;
    }

    /**
     * Returns only the city name, so text built from the object with toString, such as a list
     * entry, shows the name; a null name gives null.
     */
    @Override
    public String toString() {
        return CityName;
    }
}
