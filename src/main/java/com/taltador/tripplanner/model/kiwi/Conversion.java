/*
 * Holds twelve integer values, each named by a currency code, and passes them between components
 * as a Parcelable. The parcel constructor and writeToParcel handle the fields in the same fixed
 * order, from EUR through USD. That order is not the field declaration order, so adding a currency
 * means putting it in the same position in both methods. Every value is an int, so each one holds
 * only a whole number.
 */
package com.taltador.tripplanner.model.kiwi;

import android.os.Parcel;
import android.os.Parcelable;

public class Conversion implements Parcelable {
    /**
     * Reads twelve ints in the order EUR, INR, THB, CAD, CNY, NZD, HKD, SGD, GBP, RUB, AUD, USD. A
     * mismatch with writeToParcel would shift each value into the wrong currency.
     */
    protected Conversion(Parcel in) {
        EUR = in.readInt();
        INR = in.readInt();
        THB = in.readInt();
        CAD = in.readInt();
        CNY = in.readInt();
        NZD = in.readInt();
        HKD = in.readInt();
        SGD = in.readInt();
        GBP = in.readInt();
        RUB = in.readInt();
        AUD = in.readInt();
        USD = in.readInt();
    }

    /**
     * Rebuilds instances from a parcel by delegating to the protected constructor.
     */
    public static final Creator<Conversion> CREATOR = new Creator<Conversion>() {
        @Override
        public Conversion createFromParcel(Parcel in) {
            return new Conversion(in);
        }

        @Override
        public Conversion[] newArray(int size) {
            return new Conversion[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(EUR);
        dest.writeInt(INR);
        dest.writeInt(THB);
        dest.writeInt(CAD);
        dest.writeInt(CNY);
        dest.writeInt(NZD);
        dest.writeInt(HKD);
        dest.writeInt(SGD);
        dest.writeInt(GBP);
        dest.writeInt(RUB);
        dest.writeInt(AUD);
        dest.writeInt(USD);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private int EUR;
    private int INR;
    private int THB;
    private int CAD;
    private int CNY;
    private int NZD;
    private int HKD;
    private int SGD;
    private int GBP;
    private int RUB;
    private int AUD;
    private int USD;

    public int getEUR() {
        return EUR;
    }

    public void setEUR(int EUR) {
        this.EUR = EUR;
    }

    public int getINR() {
        return INR;
    }

    public void setINR(int INR) {
        this.INR = INR;
    }

    public int getTHB() {
        return THB;
    }

    public void setTHB(int THB) {
        this.THB = THB;
    }

    public int getCAD() {
        return CAD;
    }

    public void setCAD(int CAD) {
        this.CAD = CAD;
    }

    public int getCNY() {
        return CNY;
    }

    public void setCNY(int CNY) {
        this.CNY = CNY;
    }

    public int getNZD() {
        return NZD;
    }

    public void setNZD(int NZD) {
        this.NZD = NZD;
    }

    public int getHKD() {
        return HKD;
    }

    public void setHKD(int HKD) {
        this.HKD = HKD;
    }

    public int getSGD() {
        return SGD;
    }

    public void setSGD(int SGD) {
        this.SGD = SGD;
    }

    public int getGBP() {
        return GBP;
    }

    public void setGBP(int GBP) {
        this.GBP = GBP;
    }

    public int getRUB() {
        return RUB;
    }

    public void setRUB(int RUB) {
        this.RUB = RUB;
    }

    public int getAUD() {
        return AUD;
    }

    public void setAUD(int AUD) {
        this.AUD = AUD;
    }

    public int getUSD() {
        return USD;
    }

    public void setUSD(int USD) {
        this.USD = USD;
    }
}
