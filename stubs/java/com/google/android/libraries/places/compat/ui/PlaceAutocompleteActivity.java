// Stand-in for the Google Places compat library's autocomplete screen: a plain screen where the user types a
// place (one field and OK). OK returns the place (PlaceAutocomplete.getPlace), its id made from the name and the
// filter's country; Back cancels. The view is built in code.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.libraries.places.compat.AutocompleteFilter;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class PlaceAutocompleteActivity extends Activity {
    private EditText etPlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Search");
        String country = getIntent().getStringExtra(PlaceAutocomplete.EXTRA_COUNTRY);
        boolean cities = getIntent().getIntExtra(PlaceAutocomplete.EXTRA_TYPE_FILTER,
                AutocompleteFilter.TYPE_FILTER_NONE) == AutocompleteFilter.TYPE_FILTER_CITIES;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        etPlace = new EditText(this);
        String hint = cities ? "City" : "Place";
        etPlace.setHint(TextUtils.isEmpty(country) ? hint : hint + " in " + country.toUpperCase(Locale.ROOT));
        etPlace.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        layout.addView(etPlace);

        Button btnOk = new Button(this);
        btnOk.setText("OK");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick();
            }
        });
        layout.addView(btnOk);
        setContentView(layout);
    }

    private void pick() {
        String name = etPlace.getText().toString().trim();
        if (name.isEmpty()) {
            etPlace.setError("Type a place");
            return;
        }
        String country = getIntent().getStringExtra(PlaceAutocomplete.EXTRA_COUNTRY);
        String key = (country == null ? "" : country.toUpperCase(Locale.ROOT)) + "|" + name.toLowerCase(Locale.ROOT);
        // Unlike a real place id, this is a name-based UUID of the upper-cased country, a bar and
        // the lower-cased name: with country us and the name Paris the key is US|paris, so typing
        // paris there again gives the same id.
        String id = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
        setResult(RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_ID, id)
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_NAME, name));
        finish();
    }
}
