/*
 * Holds one deal as strings (title, unique code, description, usage instructions, creation time,
 * image and a validity range) and passes it between components as a Parcelable. The parcel order
 * puts ValidFrom and ValidTill right after Title, unlike the field order, and both directions keep
 * that order. Title, ValidTill and UniqueCode pass through Utility.checkNull; ValidFrom and the
 * remaining fields are returned as stored.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltador.Utility.Utility;

public class DealsModel implements Parcelable {

    /**
     * The fields are package-private, so code in com.taltador.beans can read them directly and
     * skip the getters' handling.
     */
    String Title;
    String UniqueCode;
    String Description;
    String HowTouse;
    String CreateOn;
    String Image;
    String ValidFrom;
    String ValidTill;

    /**
     * The only constructor reads from a parcel in the order writeToParcel writes: title, valid
     * from, valid till, code, description, how-to-use text, creation time, image.
     */
    protected DealsModel(Parcel in) {
        Title = in.readString();
        ValidFrom = in.readString();
        ValidTill = in.readString();
        UniqueCode = in.readString();
        Description = in.readString();
        HowTouse = in.readString();
        CreateOn = in.readString();
        Image = in.readString();
    }

    public static final Creator<DealsModel> CREATOR = new Creator<DealsModel>() {
        @Override
        public DealsModel createFromParcel(Parcel in) {
            return new DealsModel(in);
        }

        @Override
        public DealsModel[] newArray(int size) {
            return new DealsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(Title);
        dest.writeString(ValidFrom);
        dest.writeString(ValidTill);
        dest.writeString(UniqueCode);
        dest.writeString(Description);
        dest.writeString(HowTouse);
        dest.writeString(CreateOn);
        dest.writeString(Image);
    }

    public String getTitle() {
        return Utility.checkNull(Title);
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * Returned without Utility.checkNull, so it may be null even though getValidTill on the same
     * object goes through the helper.
     */
    public String getValidFrom() {
        return ValidFrom;
    }

    public void setValidFrom(String validFrom) {
        ValidFrom = validFrom;
    }

    public String getValidTill() {
        return Utility.checkNull(ValidTill);
    }

    public void setValidTill(String validTill) {
        ValidTill = validTill;
    }

    public String getUniqueCode() {
        return Utility.checkNull(UniqueCode);
    }

    public void setUniqueCode(String uniqueCode) {
        UniqueCode = uniqueCode;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public String getHowTouse() {
        return HowTouse;
    }

    public void setHowTouse(String howTouse) {
        this.HowTouse = howTouse;
    }

    public String getCreateOn() {
        return CreateOn;
    }

    public void setCreateOn(String createOn) {
        this.CreateOn = createOn;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }
}
