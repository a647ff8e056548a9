package com.taltador.tripplanner.model.kiwi;

import com.google.gson.annotations.SerializedName;

/**
 * Flight times of one result, in whole seconds as text: the outbound trip and the return trip.
 */
public class Duration {
    private String departure;

    @SerializedName("return")
    private String returnTime;

    public String getDeparture() {
        return departure;
    }

    public String getReturnTime() {
        return returnTime;
    }
}
