/*
 * Holds one notification as ten string fields and parcels them. writeToParcel and
 * CREATOR.createFromParcel walk the fields in the same order, from created-on through read status.
 * Nothing in the stream marks field boundaries, so the two must change together. Getters never
 * return null: nine return "" for a null field, and ReadStatus returns "0".
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationData implements Parcelable {

    private String CreateOn;
    private String RecieverId;
    private String NotificationId;
    private String Message;
    private String NotificationType;
    private String Title;
    private String SenderId;
    private String UserImage;
    private String RequestId;
    private String ReadStatus;
    public NotificationData() {
    }

    public String getCreateOn() {
        return checkNull(CreateOn);
    }

    public void setCreateOn(String createOn) {
        CreateOn = createOn;
    }

    public String getRecieverId() {
        return checkNull(RecieverId);
    }

    public void setRecieverId(String recieverId) {
        RecieverId = recieverId;
    }

    public String getNotificationId() {
        return checkNull(NotificationId);
    }

    public void setNotificationId(String notificationId) {
        NotificationId = notificationId;
    }

    public String getMessage() {
        return checkNull(Message);
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getNotificationType() {
        return checkNull(NotificationType);
    }

    public void setNotificationType(String notificationType) {
        NotificationType = notificationType;
    }

    public String getTitle() {
        return checkNull(Title);
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSenderId() {
        return checkNull(SenderId);
    }

    public void setSenderId(String senderId) {
        SenderId = senderId;
    }

    public String getUserImage() {
        return checkNull(UserImage);
    }

    public void setUserImage(String userImage) {
        UserImage = userImage;
    }

    public String getRequestId() {
        return checkNull(RequestId);
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    public String getReadStatus() {
        // An unset read status reads as "0". The stored field stays null and is parceled as null.
        return checkIntNull(ReadStatus);
    }

    public void setReadStatus(String readStatus) {
        ReadStatus = readStatus;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here defines the parcel layout that createFromParcel below reads back.
        dest.writeString(CreateOn);
        dest.writeString(RecieverId);
        dest.writeString(NotificationId);
        dest.writeString(Message);
        dest.writeString(NotificationType);
        dest.writeString(Title);
        dest.writeString(SenderId);
        dest.writeString(UserImage);
        dest.writeString(RequestId);
        dest.writeString(ReadStatus);
    }
    public static final Creator<NotificationData> CREATOR = new Creator<NotificationData>() {
        public NotificationData createFromParcel(Parcel in) {
            // Built with the no-arg constructor and filled directly from the parcel, bypassing the
            // setters. Each read matches the write at the same position.
            NotificationData u = new NotificationData();
            u.CreateOn=in.readString();
            u.RecieverId=in.readString();
            u.NotificationId=in.readString();
            u.Message=in.readString();
            u.NotificationType=in.readString();
            u.Title=in.readString();
            u.SenderId=in.readString();
            u.UserImage=in.readString();
            u.RequestId=in.readString();
            u.ReadStatus=in.readString();
            return u;
        }

        public NotificationData[] newArray(int size) {
            return new NotificationData[size];
        }
    };

    /**
     * Used only by getReadStatus.
     */
    private String checkIntNull(String str) {
        if (str == null) {
            return "0";
        }
        return str;
    }
    /**
     * Shared by the other nine getters. A non-null value, including "", passes through unchanged.
     */
    private String checkNull(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }
}
