package com.taltador.tripplanner.model.kiwi;

import java.util.ArrayList;

/**
 * One flight search result. Filled by Gson, so the field names are the JSON keys. route holds
 * every leg, outbound legs first and then the return legs.
 */
public class Flights {
    private String flyFrom;
    private String flyTo;
    private String local_departure;
    private String local_arrival;
    private String price;
    private Duration duration;
    private ArrayList<String> airlines;
    private ArrayList<Route> route;
    private String deep_link;

    public String getFlyFrom() {
        return flyFrom;
    }

    public String getFlyTo() {
        return flyTo;
    }

    public String getLocal_departure() {
        return local_departure;
    }

    public String getLocal_arrival() {
        return local_arrival;
    }

    public String getPrice() {
        return price;
    }

    public Duration getDuration() {
        return duration;
    }

    public ArrayList<String> getAirlines() {
        return airlines;
    }

    public ArrayList<Route> getRoute() {
        return route;
    }

    public String getDeep_link() {
        return deep_link;
    }
}
