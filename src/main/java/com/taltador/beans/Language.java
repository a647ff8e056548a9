/*
 * Represents one selectable language as three strings: name, selection flag and id. Both
 * writeToParcel and CREATOR parcel them in that order.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class Language implements Parcelable {
    private String Language;
    private String IsSelected;
    private String LanguageId;

    public Language() {
    }

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public String getIsSelected() {
        // Only the flag has a default: null reads as "0". The name and id are returned as stored,
        // which may be null.
        return checkNull(IsSelected);
    }

    public void setIsSelected(String isSelected) {
        IsSelected = isSelected;
    }

    public String getLanguageId() {
        return LanguageId;
    }

    public void setLanguageId(String languageId) {
        LanguageId = languageId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Language> CREATOR = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            // Built with the no-arg constructor and filled by direct field assignment, reading in
            // the order writeToParcel wrote.
            Language l= new Language();
            l.Language=in.readString();
            l.IsSelected=in.readString();
            l.LanguageId=in.readString();
            return l;
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Language);
        dest.writeString(IsSelected);
        dest.writeString(LanguageId);
    }

    /**
     * Despite its name, this helper returns "0" rather than "" for null.
     */
    private String checkNull(String str) {
        if (str == null) {
            return "0";
        }
        return str;
    }
}
