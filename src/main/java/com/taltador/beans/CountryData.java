/*
 * Pairs a country name with its numeric id and passes both through a Parcel, name first, then id.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class CountryData implements Parcelable {
    private String Country;
    private int CountryId;

    protected CountryData(Parcel in) {
        Country = in.readString();
        // An id that was never set is written and read back as 0.
        CountryId = in.readInt();
    }

    public static final Creator<CountryData> CREATOR = new Creator<CountryData>() {
        @Override
        public CountryData createFromParcel(Parcel in) {
            return new CountryData(in);
        }

        @Override
        public CountryData[] newArray(int size) {
            return new CountryData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(Country);
        dest.writeInt(CountryId);
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public int getCountryId() {
        return CountryId;
    }

    public void setCountryId(int countryId) {
        CountryId = countryId;
    }

    /**
     * Returns only the country name, so the object can be shown directly as text; it returns null
     * when no name was set.
     */
    @Override
    public String toString() {
        return Country;
    }
}
