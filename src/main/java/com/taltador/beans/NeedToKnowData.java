/*
 * Groups five NeedToKnow sections into one Parcelable: health and emergency, shopping, money,
 * internet and others. Each section is written with writeParcelable, which records the class name
 * ahead of the content. It is read back with readParcelable using NeedToKnow's class loader so
 * that name can be resolved. The five reads must follow the five writes in the same order.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class NeedToKnowData implements Parcelable {
    private NeedToKnow Health_and_emergency;
    private NeedToKnow Shopping;
    private NeedToKnow Money;
    private NeedToKnow Internet;
    private NeedToKnow Others;

    protected NeedToKnowData(Parcel in) {
        // A section written as null comes back as null, so each getter below may return null.
        Health_and_emergency = in.readParcelable(NeedToKnow.class.getClassLoader());
        Shopping = in.readParcelable(NeedToKnow.class.getClassLoader());
        Money = in.readParcelable(NeedToKnow.class.getClassLoader());
        Internet = in.readParcelable(NeedToKnow.class.getClassLoader());
        Others = in.readParcelable(NeedToKnow.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags value is passed unchanged to each nested write.
        dest.writeParcelable(Health_and_emergency, flags);
        dest.writeParcelable(Shopping, flags);
        dest.writeParcelable(Money, flags);
        dest.writeParcelable(Internet, flags);
        dest.writeParcelable(Others, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NeedToKnowData> CREATOR = new Creator<NeedToKnowData>() {
        @Override
        public NeedToKnowData createFromParcel(Parcel in) {
            return new NeedToKnowData(in);
        }

        @Override
        public NeedToKnowData[] newArray(int size) {
            return new NeedToKnowData[size];
        }
    };

    public NeedToKnow getHealth_and_emergency() {
        return Health_and_emergency;
    }

    public void setHealth_and_emergency(NeedToKnow health_and_emergency) {
        Health_and_emergency = health_and_emergency;
    }

    public NeedToKnow getShopping() {
        return Shopping;
    }

    public void setShopping(NeedToKnow shopping) {
        Shopping = shopping;
    }

    public NeedToKnow getMoney() {
        return Money;
    }

    public void setMoney(NeedToKnow money) {
        Money = money;
    }

    public NeedToKnow getInternet() {
        return Internet;
    }

    public void setInternet(NeedToKnow internet) {
        Internet = internet;
    }

    public NeedToKnow getOthers() {
        return Others;
    }

    public void setOthers(NeedToKnow others) {
        Others = others;
    }
}
