/*
 * Holds two fare strings, fees and base_fare, as a Parcelable, with the constructor and
 * writeToParcel using the same order.
 */
package com.taltador.tripplanner.model.kiwi;

import android.os.Parcel;
import android.os.Parcelable;

public class PriceDropDown implements Parcelable {
    /**
     * Reads fees first, then base_fare, which matches the write order in writeToParcel.
     */
    protected PriceDropDown(Parcel in) {
        fees = in.readString();
        base_fare = in.readString();
    }

    public static final Creator<PriceDropDown> CREATOR = new Creator<PriceDropDown>() {
        @Override
        public PriceDropDown createFromParcel(Parcel in) {
            return new PriceDropDown(in);
        }

        @Override
        public PriceDropDown[] newArray(int size) {
            return new PriceDropDown[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(fees);
        dest.writeString(base_fare);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private String fees;
    private String base_fare;

    public String getFees() {
        return fees;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public String getBase_fare() {
        return base_fare;
    }

    public void setBase_fare(String base_fare) {
        this.base_fare = base_fare;
    }

    /**
     * Returns the same object as the public CREATOR field.
     */
    public static Creator<PriceDropDown> getCREATOR() {
        return CREATOR;
    }
}
