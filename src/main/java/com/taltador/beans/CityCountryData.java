/*
 * Describes a city with its country, numeric ids, a reservation type, an airport code and name,
 * and a selection flag, parcelled as one record. The Parcel constructor and writeToParcel share
 * one order: three strings, three ints, a flag byte, then the two airport strings. Only the
 * country and city name getters pass through Utility.checkNull; the other getters return fields
 * directly.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltador.Utility.Utility;

public class CityCountryData implements Parcelable {
    private String Country;
    private String CityName;
    private String ReservationType;
    /**
     * The ints are 0 when never set, and writeToParcel writes that 0 like any other value.
     */
    private int CountryId;
    private int CityId;
    private int Id;
    private boolean isSelected;
    private String IATA;
    private String AirPortName;

    protected CityCountryData(Parcel in) {
        Country = in.readString();
        CityName = in.readString();
        ReservationType = in.readString();
        CountryId = in.readInt();
        CityId = in.readInt();
        Id = in.readInt();
        // The flag travels as a single byte: writeToParcel puts 1 for true and 0 for false, and
        // any nonzero byte reads back as true.
        isSelected = in.readByte() != 0;
        IATA = in.readString();
        AirPortName = in.readString();
    }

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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(Country);
        dest.writeString(CityName);
        dest.writeString(ReservationType);
        dest.writeInt(CountryId);
        dest.writeInt(CityId);
        dest.writeInt(Id);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(IATA);
        dest.writeString(AirPortName);

    }

    public String getCountry() {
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

    /**
     * Returns whatever was last set or unparcelled; changing it affects no other field.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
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

    /**
     * Returned as stored and may be null, unlike the country and city name getters.
     */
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
