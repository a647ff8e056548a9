package com.taltador.beans;

/**
 * One entry of the bundled country_currency list: a country's two-letter code (name_code), its
 * currency code as used in the exchange rates (currency_code) and the symbol shown before an
 * amount (currency_symbol). Filled by Gson, so the field names are the JSON keys.
 */
public class CountryCurrency {
    private String name_code;
    private String currency_code;
    private String currency_symbol;

    public String getName_code() {
        return name_code;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }
}
