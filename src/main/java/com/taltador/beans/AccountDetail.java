/*
 * Holds a person's name, bank account number, sort code and Stripe customer id, and lets the
 * record travel between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel form a pair: each handles the five strings in one fixed order, and the
 * two must agree on it. Sort code, last name and account number are returned through
 * Utility.checkNull, while the first name and Stripe id come back exactly as stored.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltador.Utility.Utility;

public class AccountDetail implements Parcelable {
    private String FirstName;
    private String LastName;
    private String AccountNumber;
    private String StripeCustomerId;
    private String SortCode;

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getStripeCustomerId() {
        return StripeCustomerId;
    }

    public void setStripeCustomerId(String stripeCustomerId) {
        StripeCustomerId = stripeCustomerId;
    }

    public String getSortCode() {
        return Utility.checkNull(SortCode);
    }

    public void setSortCode(String sortCode) {
        SortCode = sortCode;
    }

    public String getLastName() {
        return Utility.checkNull(LastName);
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getAccountNumber() {
        return Utility.checkNull( AccountNumber);
    }

    public void setAccountNumber(String accountNumber) {
        AccountNumber = accountNumber;
    }

    public static final Creator<AccountDetail> CREATOR = new Creator<AccountDetail>() {
        @Override
        public AccountDetail createFromParcel(Parcel in) {
            // Built through the setters, so each field takes the next string in the order
            // writeToParcel used: first name, Stripe id, sort code, last name, account number.
            // Swapping two lines here but not there would put, for example, the sort code into the
            // last-name field.
            AccountDetail account = new AccountDetail();
            account.setFirstName(in.readString());
            account.setStripeCustomerId(in.readString());
            account.setSortCode(in.readString());
            account.setLastName(in.readString());
            account.setAccountNumber(in.readString());

            return account;
        }

        @Override
        public AccountDetail[] newArray(int size) {
            return new AccountDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // A null field is written as a null string and read back as null, so a round trip keeps
        // nulls for the getters to deal with.
        dest.writeString(FirstName);
        dest.writeString(StripeCustomerId);
        dest.writeString(SortCode);
        dest.writeString(LastName);
        dest.writeString(AccountNumber);

    }
}
