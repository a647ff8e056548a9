/*
 * Represents one request entry with nine string fields, parceled in a fixed order shared by
 * writeToParcel and CREATOR. Getters replace null using different rules. CreateOn, TravelFrom,
 * TravelTo and BookingAmount become "0", RequestType becomes "1", and RequestId, Message and
 * UserImage become "". City goes through Utility.checkNull. The parcel keeps the raw values, so a
 * null travels as null and the default is applied again after unparceling.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltador.Utility.Utility;

public class RequestList implements Parcelable {
    private String CreateOn;
    private String RequestId;
    private String Message;
    private String UserImage;
    private String RequestType;
    private String TravelFrom;
    private String TravelTo;
    private String BookingAmount;
    private String City;
    public RequestList() {
    }



    public String getCreateOn() {
        // CreateOn uses the "0" default rather than the "" that the other text fields use.
        return checkIntNull(CreateOn);
    }

    public void setCreateOn(String createOn) {
        CreateOn = createOn;
    }

    public String getRequestId() {
        return checkNull(RequestId);
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    public String getMessage() {
        return checkNull(Message);
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getUserImage() {
        return checkNull(UserImage);
    }

    public void setUserImage(String userImage) {
        UserImage = userImage;
    }

    public String getRequestType() {
        // An unset type reads as "1", the only getter with that default.
        if (RequestType == null) {
            return "1";
        }
        return RequestType;
    }

    public void setRequestType(String requestType) {
        RequestType = requestType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CreateOn);
        dest.writeString(RequestId);
        dest.writeString(Message);
        dest.writeString(UserImage);
        dest.writeString(RequestType);
        dest.writeString(TravelFrom);
        dest.writeString(TravelTo);
        dest.writeString(BookingAmount);
        dest.writeString(City);
    }
    public static final Creator<RequestList> CREATOR = new Creator<RequestList>() {
        public RequestList createFromParcel(Parcel in) {
            // Fields are assigned directly, so no defaults are stored; the getters apply them on
            // each call.
            RequestList g = new RequestList();
            g.CreateOn=in.readString();
            g.RequestId=in.readString();
            g.Message=in.readString();
            g.UserImage=in.readString();
            g.RequestType=in.readString();
            g.TravelFrom=in.readString();
            g.TravelTo=in.readString();
            g.BookingAmount=in.readString();
            g.City=in.readString();
            return g;
        }

        public RequestList[] newArray(int size) {
            return new RequestList[size];
        }
    };

    /**
     * Covers CreateOn, TravelFrom, TravelTo and BookingAmount.
     */
    private String checkIntNull(String str) {
        if (str == null) {
            return "0";
        }
        return str;
    }

    public String getTravelFrom() {
        return checkIntNull(TravelFrom);
    }

    public void setTravelFrom(String travelFrom) {
        TravelFrom = travelFrom;
    }

    public String getTravelTo() {
        return checkIntNull(TravelTo);
    }

    public void setTravelTo(String travelTo) {
        TravelTo = travelTo;
    }

    public String getBookingAmount() {
        return checkIntNull(BookingAmount);
    }

    public void setBookingAmount(String bookingAmount) {
        BookingAmount = bookingAmount;
    }

    public String getCity() {
        // City uses the shared Utility helper instead of the local checkNull below.
        return Utility.checkNull(City);
    }

    public void setCity(String city) {
        City = city;
    }

    /**
     * Used for RequestId, Message and UserImage; null becomes "".
     */
    private String checkNull(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

}
