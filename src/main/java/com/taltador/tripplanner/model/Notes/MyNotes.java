/*
 * Models a user note: reminder date and time, title, description, link, city, creation stamp,
 * attached documents and linked reservation details. It is a Parcelable, and the protected
 * constructor reads the fourteen fields in the same order writeToParcel writes them. Attached
 * documents travel as a typed list rebuilt with NotesDocument.CREATOR. Most string getters pass
 * through Utility.checkNull; CreateOn and ReservationDate are returned raw. ReservationType is
 * also filtered on the way in through its setter.
 */
package com.taltador.tripplanner.model.Notes;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltador.Utility.Utility;

import java.util.ArrayList;

public class MyNotes implements Parcelable {
    private int Id;
    private String RemindDate;
    private String RemindTime;
    private String Title;
    private String Description;
    private String Link;
    private String City;
    private int CityId;
    private String CreateOn;
    /**
     * Attached documents; after unparcelling this list is null if a null list was written, because
     * writeTypedList and createTypedArrayList keep the null.
     */
    private ArrayList<NotesDocument> Doc;
    /**
     * UI flag that is also parceled, as a single byte of 1 or 0.
     */
    private boolean isReviewVisible;
    private String ReservationDate;
    private String ReservationType;
    private int ReservationId;

    public void setId(int id) {
        Id = id;
    }

    public String getRemindDate() {
        return Utility.checkNull(RemindDate);
    }

    public void setRemindDate(String remindDate) {
        RemindDate = remindDate;
    }

    public String getRemindTime() {
        return Utility.checkNull(RemindTime);
    }

    public void setRemindTime(String remindTime) {
        RemindTime = remindTime;
    }

    public String getTitle() {
        return Utility.checkNull(Title);
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Utility.checkNull(Description);
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getLink() {
        return Utility.checkNull(Link);
    }

    public void setLink(String link) {
        Link = link;
    }

    public String getCity() {
        return Utility.checkNull(City);
    }

    public void setCity(String city) {
        City = city;
    }

    public int getCityId() {
        return CityId;
    }

    public void setCityId(int cityId) {
        CityId = cityId;
    }

    public String getCreateOn() {
        return CreateOn;
    }

    public void setCreateOn(String createOn) {
        CreateOn = createOn;
    }

    public ArrayList<NotesDocument> getDoc() {
        return Doc;
    }

    public void setDoc(ArrayList<NotesDocument> doc) {
        Doc = doc;
    }

    /**
     * Static accessor that returns the same object as the public CREATOR field.
     */
    public static Creator<MyNotes> getCREATOR() {
        return CREATOR;
    }

    /**
     * Read order must match writeToParcel field for field: Id, six strings, CityId, CreateOn, the
     * document list, the review byte, two strings, then ReservationId.
     */
    protected MyNotes(Parcel in) {
        Id = in.readInt();
        RemindDate = in.readString();
        RemindTime = in.readString();
        Title = in.readString();
        Description = in.readString();
        Link = in.readString();
        City = in.readString();
        CityId = in.readInt();
        CreateOn = in.readString();
        Doc = in.createTypedArrayList(NotesDocument.CREATOR);
        // Any non-zero byte becomes true; writeToParcel only ever writes 1 or 0.
        isReviewVisible = in.readByte() != 0;
        ReservationDate = in.readString();
        ReservationType = in.readString();
        ReservationId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(RemindDate);
        dest.writeString(RemindTime);
        dest.writeString(Title);
        dest.writeString(Description);
        dest.writeString(Link);
        dest.writeString(City);
        dest.writeInt(CityId);
        dest.writeString(CreateOn);
        // Each NotesDocument is written through its own writeToParcel, so that class must stay
        // Parcelable for this to work.
        dest.writeTypedList(Doc);
        dest.writeByte((byte) (isReviewVisible ? 1 : 0));
        dest.writeString(ReservationDate);
        dest.writeString(ReservationType);
        dest.writeInt(ReservationId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyNotes> CREATOR = new Creator<MyNotes>() {
        @Override
        public MyNotes createFromParcel(Parcel in) {
            return new MyNotes(in);
        }

        @Override
        public MyNotes[] newArray(int size) {
            return new MyNotes[size];
        }
    };

    public boolean isReviewVisible() {
        return isReviewVisible;
    }

    public void setReviewVisible(boolean reviewVisible) {
        isReviewVisible = reviewVisible;
    }

    public int getId() {
        return Id;
    }

    public String getReservationDate() {
        return ReservationDate;
    }

    public void setReservationDate(String reservationDate) {
        ReservationDate = reservationDate;
    }

    public String getReservationType() {
        return Utility.checkNull(ReservationType);
    }

    public void setReservationType(String reservationType) {
        // Filtered through Utility.checkNull on the way in as well as on the way out. The parcel
        // constructor assigns the field directly and skips this filter.
        ReservationType = Utility.checkNull(reservationType);
    }

    public int getReservationId() {
        return ReservationId;
    }

    public void setReservationId(int reservationId) {
        ReservationId = reservationId;
    }
}
