/*
 * Pairs a facility id with its name as strings. A request can be built directly or read from a
 * Parcel, where the id is read before the name to match writeToParcel.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class FacilityRequest implements Parcelable {
    String facility_id;
    String facility_name;

    protected FacilityRequest(Parcel in) {
        facility_id = in.readString();
        facility_name = in.readString();
    }

    public static final Creator<FacilityRequest> CREATOR = new Creator<FacilityRequest>() {
        @Override
        public FacilityRequest createFromParcel(Parcel in) {
            return new FacilityRequest(in);
        }

        @Override
        public FacilityRequest[] newArray(int size) {
            return new FacilityRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(facility_id);
        dest.writeString(facility_name);
    }

    /**
     * Public constructor for building a request in code; it stores both values as given, including
     * null.
     */
    public FacilityRequest(String facility_id, String facility_name) {
        this.facility_id = facility_id;
        this.facility_name = facility_name;
    }

    /**
     * Returns the stored id unchanged, so it is null if null was passed in.
     */
    public String getFacility_id() {
        return facility_id;
    }

    public void setFacility_id(String facility_id) {
        this.facility_id = facility_id;
    }

    public String getFacility_name() {
        return facility_name;
    }

    public void setFacility_name(String facility_name) {
        this.facility_name = facility_name;
    }

    private String checkNull(String data) {
        if (data == null) {
            data = "";
        }
        return data;
    }
}
