package com.taltador.tripplanner.model.Notes;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A document attached to a note or reservation. An uploaded one has its Id and its URL in Doc
 * (the JSON keys Gson fills). One picked on the device and not yet uploaded has only a File, and
 * a Bitmap when it is an image. File and Bitmap are transient: Gson skips them, and they are not
 * parcelled, so after a parcel round trip they are null.
 */
public class NotesDocument implements Parcelable {
    private String Id;
    private String Doc;
    private transient File file;
    private transient Bitmap bitmap;

    public NotesDocument() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected NotesDocument(Parcel in) {
        Id = in.readString();
        Doc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(Doc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotesDocument> CREATOR = new Creator<NotesDocument>() {
        @Override
        public NotesDocument createFromParcel(Parcel in) {
            return new NotesDocument(in);
        }

        @Override
        public NotesDocument[] newArray(int size) {
            return new NotesDocument[size];
        }
    };

    public String getId() {
        return Id;
    }

    public String getDoc() {
        return Doc;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
