/*
 * Holds one facility row as four strings and passes it between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel handle the fields in the same order: id, selection
 * flag, name, charge. Any new field must go at the same position in both. Two getters return a
 * default in place of null.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class Facilty implements Parcelable {
    private String FaciltityId;
    private String IsSelected;
    private String Facility;
    private String Charge;

    public Facilty() {
    }

    public String getFaciltityId() {
        return FaciltityId;
    }

    public void setFaciltityId(String faciltityId) {
        FaciltityId = faciltityId;
    }

    public String getIsSelected() {
        // A null selection flag reads as "0". The field itself stays null and is parceled as null.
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
        // A null charge reads as the empty string, not "0" like the selection flag.
        return checkNull(Charge);
    }

    public void setCharge(String charge) {
        Charge = charge;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Facilty> CREATOR = new Creator<Facilty>() {
        @Override
        public Facilty createFromParcel(Parcel in) {
            // Fields are assigned straight onto a fresh instance in the order writeToParcel wrote
            // them. The string reads carry no tags, so an order mismatch would shift values into
            // the wrong fields.
            Facilty u = new Facilty();
            u.FaciltityId=in.readString();
            u.IsSelected=in.readString();
            u.Facility=in.readString();
            u.Charge=in.readString();
            return u;
        }

        @Override
        public Facilty[] newArray(int size) {
            return new Facilty[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(FaciltityId);
        dest.writeString(IsSelected);
        dest.writeString(Facility);
        dest.writeString(Charge);

    }

    private String checkIntNull(String str) {
        if (str == null) {
            return "0";
        }
        return str;
    }
    private String checkNull(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }
}
