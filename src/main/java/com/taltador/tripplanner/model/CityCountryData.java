/*
 * Holds one city, country and airport entry and carries it between Android components as a
 * Parcelable. The parcel constructor reads values in exactly the order writeToParcel writes them,
 * and CREATOR rebuilds instances from that parcel. Country, CityName and IsSelected are returned
 * through Utility.checkNull, while the other string getters return the field unchanged.
 */
package com.taltador.tripplanner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltador.Utility.Utility;

public class CityCountryData implements Parcelable {
    /**
     * Order is five strings, then CountryId, CityId and Id as ints, then IsSelected. This differs
     * from the field declaration order, so any new field must go into the same slot here and in
     * writeToParcel.
     */
    protected CityCountryData(Parcel in) {
        Country = in.readString();
        CityName = in.readString();
        ReservationType = in.readString();
        IATA = in.readString();
        AirPortName = in.readString();
        CountryId = in.readInt();
        CityId = in.readInt();
        Id = in.readInt();
        IsSelected = in.readString();
    }

    /**
     * Android calls this creator to rebuild instances and arrays from a parcel; it simply
     * delegates to the protected constructor.
     */
    public static final Creator<CityCountryData> CREATOR = new Creator<CityCountryData>() {
        @Override
        public CityCountryData createFromParcel(Parcel in) {
            return new CityCountryData(in);
        }

        @Override
        public CityCountryData[] newArray(int size) {
            return new CityCountryData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(Country);
        dest.writeString(CityName);
        dest.writeString(ReservationType);
        dest.writeString(IATA);
        dest.writeString(AirPortName);
        dest.writeInt(CountryId);
        dest.writeInt(CityId);
        dest.writeInt(Id);
        dest.writeString(IsSelected);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    private String Country;
    private String CityName;
    private int CountryId;
    private int CityId;
    /**
     * The selection flag is stored and parceled as a String, not a boolean.
     */
    private String IsSelected;
    private String ReservationType;
    private int Id;
    private String IATA;
    private String AirPortName;

    public String getCountry() {
        // Goes through Utility.checkNull, unlike getReservationType, getIATA and getAirPortName,
        // which return the raw field.
        return Utility.checkNull(Country);
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getCityName() {
        return Utility.checkNull(CityName);
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public int getCountryId() {
        return CountryId;
    }

    public void setCountryId(int countryId) {
        CountryId = countryId;
    }

    public int getCityId() {
        return CityId;
    }

    public void setCityId(int cityId) {
        CityId = cityId;
    }

    public String getIsSelected() {
        return Utility.checkNull(IsSelected);
    }

    public void setIsSelected(String isSelected) {
        IsSelected = isSelected;
    }

    public String getReservationType() {
        return ReservationType;
    }

    public void setReservationType(String reservationType) {
        ReservationType = reservationType;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getIATA() {
        return IATA;
    }

    public void setIATA(String IATA) {
        this.IATA = IATA;
    }

    public String getAirPortName() {
        return AirPortName;
    }

    public void setAirPortName(String airPortName) {
        AirPortName = airPortName;
    }
}
