/*
 * Carries the same four string fields and parcel layout as Facilty. The difference is that its
 * charge getter normalises the value through integer parsing. The write and read sides must keep
 * the order id, selection flag, name, charge.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class FaciltyWithNonZero implements Parcelable {
    private String FaciltityId;
    private String IsSelected;
    private String Facility;
    private String Charge;

    public FaciltyWithNonZero() {
    }

    public String getFaciltityId() {
        return FaciltityId;
    }

    public void setFaciltityId(String faciltityId) {
        FaciltityId = faciltityId;
    }

    public String getIsSelected() {
        return checkIntNull(IsSelected);
    }

    public void setIsSelected(String isSelected) {
        IsSelected = isSelected;
    }

    public String getFacility() {
        return Facility;
    }

    public void setFacility(String facility) {
        Facility = facility;
    }

    public String getCharge() {
        // The charge is either "" for null or a re-formatted integer; see checkNull below.
        return checkNull(Charge);
    }

    public void setCharge(String charge) {
        Charge = charge;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FaciltyWithNonZero> CREATOR = new Creator<FaciltyWithNonZero>() {
        @Override
        public FaciltyWithNonZero createFromParcel(Parcel in) {
            FaciltyWithNonZero u = new FaciltyWithNonZero();
            // Reads follow the exact order of writeToParcel, with no tags between the strings.
            u.FaciltityId=in.readString();
            u.IsSelected=in.readString();
            u.Facility=in.readString();
            u.Charge=in.readString();
            return u;
        }

        @Override
        public FaciltyWithNonZero[] newArray(int size) {
            return new FaciltyWithNonZero[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(FaciltityId);
        dest.writeString(IsSelected);
        dest.writeString(Facility);
        dest.writeString(Charge);

    }

    /**
     * Returns "" for null. Otherwise it parses the value as a base-10 int and converts it back, so
     * "007" becomes "7" and "-0" becomes "0". A value that is not an integer, such as "12.50" or
     * "", or one beyond the int range, throws NumberFormatException out of getCharge.
     */
    private String checkNull(String str) {
        if (str == null) {
            return "";
        }
        return ""+Integer.parseInt(str);
    }


    /**
     * Used only by getIsSelected; null maps to "0".
     */
    private String checkIntNull(String str) {
        if (str == null) {
            return "0";
        }
        return str;
    }
}
