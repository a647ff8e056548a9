package com.taltador.tripplanner.model.flight;

/**
 * Passenger counts of a flight search, sent as text.
 */
public class Passengers {
    private String adults;
    private String children;
    private String infants;

    public Passengers(String adults, String children, String infants) {
        this.adults = adults;
        this.children = children;
        this.infants = infants;
    }
}
