/*
 * Groups a list of Facilty items with request, completion and booking dates and a total amount,
 * and moves them through a Parcel. The list is written first with writeTypedList and rebuilt with
 * Facilty.CREATOR, then the four strings follow in a fixed order shared by both sides. All getters
 * return fields directly, so the list and each string may be null.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FacilityDetail implements Parcelable {
    private ArrayList<Facilty> RequestFacility;
    private String RequestDate;
    /**
     * The total is kept as a string, so a caller that needs arithmetic on it has to convert it
     * first.
     */
    private String TotalAmount;
    private String CompleteDate;
    private String BookingDate;

    protected FacilityDetail(Parcel in) {
        // A null list written by writeToParcel comes back as null here, not as an empty list.
        RequestFacility = in.createTypedArrayList(Facilty.CREATOR);
        RequestDate = in.readString();
        TotalAmount = in.readString();
        CompleteDate = in.readString();
        BookingDate = in.readString();
    }

    public static final Creator<FacilityDetail> CREATOR = new Creator<FacilityDetail>() {
        @Override
        public FacilityDetail createFromParcel(Parcel in) {
            return new FacilityDetail(in);
        }

        @Override
        public FacilityDetail[] newArray(int size) {
            return new FacilityDetail[size];
        }
    };

    public ArrayList<Facilty> getRequestFacility() {
        return RequestFacility;
    }

    public void setRequestFacility(ArrayList<Facilty> requestFacility) {
        RequestFacility = requestFacility;
    }

    public String getRequestDate() {
        return RequestDate;
    }

    public void setRequestDate(String requestDate) {
        RequestDate = requestDate;
    }

    public String getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        TotalAmount = totalAmount;
    }

    public String getCompleteDate() {
        return CompleteDate;
    }

    public void setCompleteDate(String completeDate) {
        CompleteDate = completeDate;
    }

    public String getBookingDate() {
        return BookingDate;
    }

    public void setBookingDate(String bookingDate) {
        BookingDate = bookingDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // The list must stay first to match the constructor, which reads it before any of the
        // strings.
        dest.writeTypedList(RequestFacility);
        dest.writeString(RequestDate);
        dest.writeString(TotalAmount);
        dest.writeString(CompleteDate);
        dest.writeString(BookingDate);
    }
}
