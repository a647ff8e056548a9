/*
 * Models one route segment with departure and arrival places, local and UTC times, carrier, flight
 * and fare details, and passes it between components as a Parcelable. The parcel constructor
 * reads, and writeToParcel writes, 24 of the 25 fields in the same fixed order. equipment is
 * neither written nor read, so a Route rebuilt from a parcel has it null. The field returnTime is
 * bound to the serialized key "return" through Gson, because return is a Java keyword and cannot
 * be used as a field name.
 */
package com.taltador.tripplanner.model.kiwi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Route implements Parcelable {
    /**
     * Read order is the parcel layout: six strings, two boolean bytes, six strings, the flight_no
     * int, then nine strings ending with returnTime. equipment has no slot.
     */
    protected Route(Parcel in) {
        refresh_timestamp = in.readString();
        fare_classes = in.readString();
        local_departure = in.readString();
        last_seen = in.readString();
        combination_id = in.readString();
        vehicle_type = in.readString();
        // A byte is read as true when it is non-zero; writeToParcel writes 1 or 0.
        bags_recheck_required = in.readByte() != 0;
        guarantee = in.readByte() != 0;
        cityFrom = in.readString();
        operating_carrier = in.readString();
        cityTo = in.readString();
        flyFrom = in.readString();
        utc_arrival = in.readString();
        fare_category = in.readString();
        // flight_no is read as an int, while operating_flight_no is read as a String a few lines
        // below.
        flight_no = in.readInt();
        fare_basis = in.readString();
        local_arrival = in.readString();
        operating_flight_no = in.readString();
        id = in.readString();
        utc_departure = in.readString();
        airline = in.readString();
        flyTo = in.readString();
        fare_family = in.readString();
        // returnTime is the last value in the parcel, matching the final write in writeToParcel.
        returnTime = in.readString();
    }

    public String getRefresh_timestamp() {
        return refresh_timestamp;
    }

    public void setRefresh_timestamp(String refresh_timestamp) {
        this.refresh_timestamp = refresh_timestamp;
    }

    public String getFare_classes() {
        return fare_classes;
    }

    public void setFare_classes(String fare_classes) {
        this.fare_classes = fare_classes;
    }

    public String getLocal_departure() {
        return local_departure;
    }

    public void setLocal_departure(String local_departure) {
        this.local_departure = local_departure;
    }

    public String getLast_seen() {
        return last_seen;
    }

    public void setLast_seen(String last_seen) {
        this.last_seen = last_seen;
    }

    public String getCombination_id() {
        return combination_id;
    }

    public void setCombination_id(String combination_id) {
        this.combination_id = combination_id;
    }

    /**
     * Typed as Object, so callers must cast the result themselves. This value is not kept across
     * parcelling.
     */
    public Object getEquipment() {
        return equipment;
    }

    public void setEquipment(Object equipment) {
        this.equipment = equipment;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }

    public void setVehicle_type(String vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    /**
     * Same value as isBags_recheck_required below; the class has both a get and an is accessor for
     * this flag.
     */
    public boolean getBags_recheck_required() {
        return bags_recheck_required;
    }

    public void setBags_recheck_required(boolean bags_recheck_required) {
        this.bags_recheck_required = bags_recheck_required;
    }

    /**
     * Same value as isGuarantee below.
     */
    public boolean getGuarantee() {
        return guarantee;
    }

    public void setGuarantee(boolean guarantee) {
        this.guarantee = guarantee;
    }

    public String getCityFrom() {
        return cityFrom;
    }

    public void setCityFrom(String cityFrom) {
        this.cityFrom = cityFrom;
    }

    public String getOperating_carrier() {
        return operating_carrier;
    }

    public void setOperating_carrier(String operating_carrier) {
        this.operating_carrier = operating_carrier;
    }

    public String getCityTo() {
        return cityTo;
    }

    public void setCityTo(String cityTo) {
        this.cityTo = cityTo;
    }

    public String getFlyFrom() {
        return flyFrom;
    }

    public void setFlyFrom(String flyFrom) {
        this.flyFrom = flyFrom;
    }

    public String getUtc_arrival() {
        return utc_arrival;
    }

    public void setUtc_arrival(String utc_arrival) {
        this.utc_arrival = utc_arrival;
    }

    public String getFare_category() {
        return fare_category;
    }

    public void setFare_category(String fare_category) {
        this.fare_category = fare_category;
    }

    public int getFlight_no() {
        return flight_no;
    }

    public void setFlight_no(int flight_no) {
        this.flight_no = flight_no;
    }

    public String getFare_basis() {
        return fare_basis;
    }

    public void setFare_basis(String fare_basis) {
        this.fare_basis = fare_basis;
    }

    public String getLocal_arrival() {
        return local_arrival;
    }

    public void setLocal_arrival(String local_arrival) {
        this.local_arrival = local_arrival;
    }

    public String getOperating_flight_no() {
        return operating_flight_no;
    }

    public void setOperating_flight_no(String operating_flight_no) {
        this.operating_flight_no = operating_flight_no;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUtc_departure() {
        return utc_departure;
    }

    public void setUtc_departure(String utc_departure) {
        this.utc_departure = utc_departure;
    }

    public String getAirline() {
        return airline;
    }

    public void setAirline(String airline) {
        this.airline = airline;
    }

    public String getFlyTo() {
        return flyTo;
    }

    public void setFlyTo(String flyTo) {
        this.flyTo = flyTo;
    }

    public String getFare_family() {
        return fare_family;
    }

    public void setFare_family(String fare_family) {
        this.fare_family = fare_family;
    }

    private String refresh_timestamp;
    private String fare_classes;
    private String local_departure;
    private String last_seen;
    private String combination_id;
    /**
     * The only field that is left out of the parcel.
     */
    private Object equipment;
    private String vehicle_type;
    private boolean bags_recheck_required;
    private boolean guarantee;
    private String cityFrom;
    private String operating_carrier;
    private String cityTo;
    private String flyFrom;
    private String utc_arrival;
    private String fare_category;
    /**
     * Stored as an int, so a flight number containing letters cannot be held here.
     */
    private int flight_no;
    private String fare_basis;
    private String local_arrival;
    private String operating_flight_no;
    private String id;
    private String utc_departure;
    private String airline;
    private String flyTo;
    private String fare_family;

    public boolean isBags_recheck_required() {
        return bags_recheck_required;
    }

    public boolean isGuarantee() {
        return guarantee;
    }

    public String getReturnTime() {
        return returnTime;
    }

    public void setReturnTime(String returnTime) {
        this.returnTime = returnTime;
    }

    /**
     * Gson maps the serialized key "return" to this field, since the Java field cannot use that
     * keyword as its name.
     */
    @SerializedName("return")
    private String returnTime;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(refresh_timestamp);
        dest.writeString(fare_classes);
        dest.writeString(local_departure);
        dest.writeString(last_seen);
        dest.writeString(combination_id);
        dest.writeString(vehicle_type);
        // The booleans are stored as single bytes, 1 for true and 0 for false.
        dest.writeByte((byte) (bags_recheck_required ? 1 : 0));
        dest.writeByte((byte) (guarantee ? 1 : 0));
        dest.writeString(cityFrom);
        dest.writeString(operating_carrier);
        dest.writeString(cityTo);
        dest.writeString(flyFrom);
        dest.writeString(utc_arrival);
        dest.writeString(fare_category);
        dest.writeInt(flight_no);
        dest.writeString(fare_basis);
        dest.writeString(local_arrival);
        dest.writeString(operating_flight_no);
        dest.writeString(id);
        dest.writeString(utc_departure);
        dest.writeString(airline);
        dest.writeString(flyTo);
        dest.writeString(fare_family);
        dest.writeString(returnTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild routes and route arrays; createFromParcel delegates to
     * the protected constructor.
     */
    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };
}
