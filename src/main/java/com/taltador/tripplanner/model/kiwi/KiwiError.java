/*
 * Wraps a list of KiwiErrorMessage entries under the field name message; unlike its sibling models
 * it is not Parcelable.
 */
package com.taltador.tripplanner.model.kiwi;

import java.util.ArrayList;

public class KiwiError {
    private ArrayList<KiwiErrorMessage> message;

    public ArrayList<KiwiErrorMessage> getMessage() {
        return message;
    }

    public void setMessage(ArrayList<KiwiErrorMessage> message) {
        this.message = message;
    }
}
