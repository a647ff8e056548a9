/*
 * Holds a buddy profile with its reviews, a gallery and the state of a request, and moves it
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel handle
 * twenty-one values in the same sequence, which differs from the field declaration order. Nested
 * data uses the parcel's typed-list and parcelable calls, so the reading side needs Review.CREATOR
 * and GalleryData's class loader. Getters substitute defaults for null through three helpers: ""
 * for text, "0" for favourite flag, rating and review count, and "3" for request status and
 * serviceable city, while reviews, gallery and creation time are returned unchanged.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BuddyProfileData implements Parcelable {
    private String Availability;
    private String CreateOn;
    private String Experience;
    private String IsFavourite;
    private String Language;
    private String AvailabilityStatus;
    private String UserImage;
    private String Biography;
    private String Id;
    private String Facility;
    private String Country;
    private String City;
    private String AvgRating;
    private String ReviewCount;
    private String Name;
    private ArrayList<Review> Reviews;
    private String RequestStatus;
    private String RequestId;
    private String ServiceableCity;
    private String Description;
    private GalleryData Gallerydata;

    /**
     * The only constructor reads in writeToParcel's order; Name comes right after Facility rather
     * than at the end, and ServiceableCity is read last, after the gallery.
     */
    protected BuddyProfileData(Parcel in) {
        Availability = in.readString();
        CreateOn = in.readString();
        Experience = in.readString();
        IsFavourite = in.readString();
        Language = in.readString();
        AvailabilityStatus = in.readString();
        UserImage = in.readString();
        Biography = in.readString();
        Id = in.readString();
        Facility = in.readString();
        Name = in.readString();
        Country = in.readString();
        City = in.readString();
        AvgRating = in.readString();
        ReviewCount = in.readString();
        // createTypedArrayList rebuilds each Review with Review.CREATOR; if a null list was
        // written, this yields null rather than an empty list.
        Reviews =  in.createTypedArrayList(Review.CREATOR);
        RequestStatus = in.readString();
        RequestId = in.readString();
        Description = in.readString();
        // The class loader is needed because readParcelable looks up the concrete class by the
        // name stored with the object; a null gallery reads back as null.
        Gallerydata = in.readParcelable(GalleryData.class.getClassLoader());
        ServiceableCity = in.readString();
    }

    public static final Creator<BuddyProfileData> CREATOR = new Creator<BuddyProfileData>() {
        @Override
        public BuddyProfileData createFromParcel(Parcel in) {
            return new BuddyProfileData(in);
        }

        @Override
        public BuddyProfileData[] newArray(int size) {
            return new BuddyProfileData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(Availability);
        dest.writeString(CreateOn);
        dest.writeString(Experience);
        dest.writeString(IsFavourite);
        dest.writeString(Language);
        dest.writeString(AvailabilityStatus);
        dest.writeString(UserImage);
        dest.writeString(Biography);
        dest.writeString(Id);
        dest.writeString(Facility);
        dest.writeString(Name);
        dest.writeString(Country);
        dest.writeString(City);
        dest.writeString(AvgRating);
        dest.writeString(ReviewCount);
        // writeTypedList writes the size and then each Review's own parcel data; a null list is
        // written as a marker that reads back as null.
        dest.writeTypedList(Reviews);
        dest.writeString(RequestStatus);
        dest.writeString(RequestId);
        dest.writeString(Description);
        // The flags argument is passed on to the gallery's own writeToParcel.
        dest.writeParcelable(Gallerydata, i);
        dest.writeString(ServiceableCity);
    }

    public String getAvailability() {
        return checkNull(Availability);
    }

    public void setAvailability(String availability) {
        Availability = availability;
    }

    public String getCreateOn() {
        return CreateOn;
    }

    public void setCreateOn(String createOn) {
        CreateOn = createOn;
    }

    public String getExperience() {
        return checkNull(Experience);
    }

    /**
     * Null becomes "0" through checkNullInt, the same fallback as rating and review count.
     */
    public String getIsFavourite() {
        return checkNullInt(IsFavourite);
    }

    public void setIsFavourite(String isFavourite) {
        IsFavourite = isFavourite;
    }

    public void setExperience(String experience) {
        Experience = experience;
    }

    public String getLanguage() {
        return checkNull(Language);
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public String getAvailabilityStatus() {
        return checkNull(AvailabilityStatus);
    }

    public void setAvailabilityStatus(String availabilityStatus) {
        AvailabilityStatus = availabilityStatus;
    }

    public String getUserImage() {
        return checkNull(UserImage);
    }

    public void setUserImage(String userImage) {
        UserImage = userImage;
    }

    public String getBiography() {
        return checkNull(Biography);
    }

    public void setBiography(String biography) {
        Biography = biography;
    }

    public String getId() {
        return checkNull(Id);
    }

    public void setId(String id) {
        Id = id;
    }

    public String getFacility() {
        return checkNull(Facility);
    }

    public void setFacility(String facility) {
        Facility = facility;
    }

    public String getCountry() {
        return checkNull(Country);
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getCity() {
        return checkNull(City);
    }

    public void setCity(String city) {
        City = city;
    }

    public String getAvgRating() {
        return checkNullInt(AvgRating);
    }

    public void setAvgRating(String avgRating) {
        AvgRating = avgRating;
    }

    public String getReviewCount() {
        return checkNullInt(ReviewCount);
    }

    public void setReviewCount(String reviewCount) {
        ReviewCount = reviewCount;
    }

    public String getName() {
        return checkNull(Name);
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * Returned without a null check; after unparcelling it is null whenever a null list was
     * written, so callers must check it.
     */
    public ArrayList<Review> getReviews() {
        return Reviews;
    }

    public void setReviews(ArrayList<Review> reviews) {
        Reviews = reviews;
    }

    /**
     * A null status becomes "3" through checkNullRequest, not "" or "0"; a profile parcelled with
     * no RequestStatus reports "3" here.
     */
    public String getRequestStatus() {
        return checkNullRequest(RequestStatus);
    }

    public void setRequestStatus(String requestStatus) {
        RequestStatus = requestStatus;
    }

    public String getRequestId() {
        return checkNull(RequestId);
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    public String getDescription() {
        return checkNull(Description);
    }

    public void setDescription(String description) {
        Description = description;
    }

    public GalleryData getGallerydata() {
        return Gallerydata;
    }

    public void setGallerydata(GalleryData gallerydata) {
        Gallerydata = gallerydata;
    }

    /**
     * Uses the same "3" fallback as the request status, so an unset serviceable city reads as "3"
     * rather than an empty string.
     */
    public String getServiceableCity() {
        return checkNullRequest(ServiceableCity);
    }

    public void setServiceableCity(String serviceableCity) {
        ServiceableCity = serviceableCity;
    }

    private String checkNull(String data) {
        if (data == null) {
            data = "";
        }
        return data;
    }

    private String checkNullInt(String data) {
        if (data == null) {
            data = "0";
        }
        return data;
    }

    /**
     * The third null helper; only null is replaced, and any other string, including "", is
     * returned as it is.
     */
    private String checkNullRequest(String data) {
        if (data == null) {
            data = "3";
        }
        return data;
    }
}
