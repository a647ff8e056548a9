package com.taltador.tripplanner.model.kiwi;

import java.util.ArrayList;

/**
 * One message of a flight search error body, with the error texts it carries.
 */
public class KiwiErrorMessage {
    private ArrayList<String> errors;

    public ArrayList<String> getErrors() {
        return errors;
    }
}
