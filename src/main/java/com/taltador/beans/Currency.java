package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the bundled currency list: its name (displayName), its code (shortName) and its
 * narrow symbol (symbol_alt_narrow). Filled by Gson, so the field names are the JSON keys.
 * isSelected only marks the chosen row in the list.
 */
public class Currency implements Parcelable {
    private String displayName;
    private String shortName;
    private String symbol_alt_narrow;
    private boolean isSelected;

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected Currency(Parcel in) {
        displayName = in.readString();
        shortName = in.readString();
        symbol_alt_narrow = in.readString();
        isSelected = in.readByte() != 0;
    }

    public static final Creator<Currency> CREATOR = new Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel in) {
            return new Currency(in);
        }

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };

    public String getDisplayName() {
        return displayName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getSymbol_alt_narrow() {
        return symbol_alt_narrow;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * The list shows each currency by its name.
     */
    @Override
    public String toString() {
        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(displayName);
        parcel.writeString(shortName);
        parcel.writeString(symbol_alt_narrow);
        parcel.writeByte((byte) (isSelected ? 1 : 0));
    }
}
