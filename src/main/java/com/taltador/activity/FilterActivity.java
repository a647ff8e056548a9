/*
 * Edits a search filter held in a FilterData parcelable. The caller passes the current filter
 * under the "data" extra, and the screen mirrors it into radio buttons and text labels; user
 * changes are then written straight back into that same object. Gender and rating radios update it
 * through listeners. Facility and language picks come back from child activities through
 * onActivityResult, keyed by request codes 1000 and 419, and experience is chosen in a dialog.
 * Apply returns the object under "data" with RESULT_OK, and reset returns a fresh FilterData the
 * same way.
 */
package com.taltador.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.beans.FilterData;
import com.taltador.customview.Methods;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;

public class FilterActivity extends Methods implements View.OnClickListener {

    private Context context;
    private TextView txtFacility;
    private TextView txtLanguage;
    private TextView txtExperience;
    private RadioButton radioMale;
    private RadioButton radioFemale;
    private RadioButton radioBoth;
    private RadioButton radioAscending;
    private RadioButton radioDecending;
    /**
     * Gender code stored in FilterData: 0 both, 1 male, 2 female.
     */
    private int gender = 0;
    /**
     * Rating sort code stored in FilterData: 0 none, 1 ascending, 2 descending.
     */
    private int rating = 0;
    /**
     * Language values from the language picker: Languange holds its "data" extra, LanguageData the
     * "LanguageData" extra that is sent back on the next launch, and languageString the
     * comma-joined text shown in the label.
     */
    private String Languange = "";
    private String LanguageData = "";
    private String languageString="";
    /**
     * Facility values mirror the language trio: facility is the comma-joined selected ids,
     * facilityData the JSON list handed back to FilterFacilityActivity, and facilityString the
     * comma-joined names.
     */
    private String facility = "";
    private String facilityData = "";
    private String facilityString="";
    /**
     * Index of the chosen experience item, used to preselect it when the dialog reopens and stored
     * in FilterData.
     */
    private int flag;

    /**
     * Filter being edited; the radio listeners and result callbacks write into it, so it must be
     * non-null before any radio is checked.
     */
    private FilterData filterData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utility.setContentView(context, R.layout.activity_filter);

        /*Set up Toolbar */
        Utility.setUpToolbarWithColor(this, getString(R.string.filter), 0, false);

        initView();
    }

    private void initView() {

        findViewById(R.id.imv_facility).setOnClickListener(this);
        findViewById(R.id.imv_language).setOnClickListener(this);
        findViewById(R.id.imv_experience).setOnClickListener(this);
        findViewById(R.id.btn_apply_filter).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);

        txtFacility = (TextView) findViewById(R.id.txt_facility);
        txtLanguage = (TextView) findViewById(R.id.txt_language);
        txtExperience = (TextView) findViewById(R.id.txt_experience);

        radioMale = (RadioButton) findViewById(R.id.radio_male);
        radioFemale = (RadioButton) findViewById(R.id.radio_female);
        radioBoth = (RadioButton) findViewById(R.id.radio_both);

        radioAscending = (RadioButton) findViewById(R.id.radio_ascending);
        radioDecending = (RadioButton) findViewById(R.id.radio_decending);

        // Makes the three gender buttons behave as one group. When one turns on, the others are
        // set off, and those nested calls re-enter here with b false and are ignored. The checked
        // button then decides the code: tapping Female leaves only radioFemale checked, so gender
        // becomes 2 and is stored in filterData.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    radioMale.setChecked(radioMale == compoundButton);
                    radioFemale.setChecked(radioFemale == compoundButton);
                    radioBoth.setChecked(radioBoth == compoundButton);
                    if (radioFemale.isChecked())

                    {
                        gender = 2;
                    }
                    if (radioMale.isChecked()) {
                        gender = 1;
                    }
                    if (radioBoth.isChecked())

                    {
                        gender = 0;
                    }
                    filterData.setGender(gender);
                }
            }
        };
        radioMale.setOnCheckedChangeListener(listener);
        radioFemale.setOnCheckedChangeListener(listener);
        radioBoth.setOnCheckedChangeListener(listener);

        // Same exclusivity for the two rating buttons; ascending maps to 1 and descending to 2
        // before being stored in filterData.
        CompoundButton.OnCheckedChangeListener ratingListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    radioAscending.setChecked(radioAscending == compoundButton);
                    radioDecending.setChecked(radioDecending == compoundButton);

                    if (radioAscending.isChecked()) {
                        rating = 1;
                    }
                    else if (radioDecending.isChecked()) {
                        rating = 2;
                    }
                    else {
                        rating = 0;
                    }
                    filterData.setRating(rating);
                }
            }
        };
        radioAscending.setOnCheckedChangeListener(ratingListener);
        radioDecending.setOnCheckedChangeListener(ratingListener);

        // Runs last because checking radios fires the listeners above, which need the views and
        // filterData in place.
        setOldData();

    }

    private void setOldData() {

        // Reads the filter passed by the caller; this expects the launching intent to carry
        // extras.
        filterData = getIntent().getExtras().getParcelable("data");
        if (filterData != null) {
            gender = filterData.getGender();
            rating = filterData.getRating();
            flag = filterData.getFlag();
            Languange = filterData.getLanguange();
            LanguageData = filterData.getLanguageData();
            languageString = filterData.getLanguageString();
            facility = filterData.getFacility();
            facilityData = filterData.getFacilityData();
            facilityString = filterData.getFacilityString();
            // Restores gender: 2 checks Female, any other non-zero value checks Male, and 0 checks
            // Both.
            if (gender != 0) {
                if (gender == 2) {
                    radioFemale.setChecked(true);
                } else {
                    radioMale.setChecked(true);
                }
            } else {
                radioBoth.setChecked(true);
            }
            // Rating 0 clears both sort buttons instead of checking one.
            if (rating != 0) {
                if (rating == 2) {
                    radioDecending.setChecked(true);
                } else {
                    radioAscending.setChecked(true);
                }
            } else {
                radioAscending.setChecked(false);
                radioDecending.setChecked(false);
            }
            // The test uses the id string while the text shown is the names string, with a space
            // added after each comma, so "A,B" becomes "A, B".
            if (!Languange.isEmpty()) {
                txtLanguage.setText(languageString.replaceAll(",", ", "));
            }
            if (!facility.isEmpty()) {
                txtFacility.setText(facilityString.replaceAll(",", ", "));
            }
            if (!filterData.getExperience().isEmpty()) {
                txtExperience.setText(filterData.getExperience());
            }
        } else {
            // No filter supplied, so start from an empty one before checking Both; the gender
            // listener then has an object to write into.
            filterData = new FilterData();

            filterData.setRating(0);
            radioBoth.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imv_facility:
                Intent intent = new Intent(context, FilterFacilityActivity.class);
                // Passes the facility JSON from the previous pick; an empty string makes
                // FilterFacilityActivity fetch the list from the server instead.
                intent.putExtra("facilitydata", facilityData);
                startActivityForResult(intent, 1000);
                break;
            case R.id.imv_language:
                intent = new Intent(context, LangagesForCustomerActivity.class);
                intent.putExtra("LanguageData", LanguageData);
                startActivityForResult(intent, 419);
                break;
            case R.id.imv_experience:
                setExperience();
                break;
            case R.id.btn_apply_filter:
                saveFilterData();
                break;
            case R.id.btn_reset:
                resetFilter();

                break;
        }
    }


    /**
     * Replaces the filter with a new FilterData, clears the labels and cached strings, then
     * returns the empty filter through saveFilterData, which also finishes the activity.
     */
    private void resetFilter() {
        filterData = new FilterData();
        radioBoth.setChecked(true);
        txtFacility.setText("NA");
        txtLanguage.setText("NA");
        txtExperience.setText("NA");
        radioAscending.setChecked(false);
        radioDecending.setChecked(false);
        filterData.setRating(0);
        Languange = "";
        LanguageData = "";
        languageString = "";

        facility = "";
        facilityData = "";
        facilityString="";
        flag = 0;
        saveFilterData();
        Utility.showToast(context, "Your filter reset successfully");


    }


    /**
     * Hands the current filterData back to the caller under "data" with RESULT_OK and closes this
     * screen.
     */
    private void saveFilterData() {
        Intent intent = new Intent();
        intent.putExtra("data", filterData);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results are read, so a cancelled child leaves the filter unchanged.
        if (resultCode == RESULT_OK) {
            // 419 is the language picker; its values are copied into both the fields and
            // filterData so that apply returns them.
            if (requestCode == 419) {
                if (data.getExtras() != null) {
                    Languange = data.getExtras().getString("data");
                    LanguageData = data.getExtras().getString("LanguageData");
                    languageString=data.getExtras().getString("languagesString");

                    // A null or empty names string shows the NA placeholder instead.
                    if (languageString != null && !languageString.isEmpty()) {
                        txtLanguage.setText(languageString.replaceAll(",",", "));
                    }
                    else
                    {
                        txtLanguage.setText(getString(R.string.NA));
                    }
                    filterData.setLanguange(Languange);
                    filterData.setLanguageData(LanguageData);
                    filterData.setLanguageString(languageString);
                    Utility.printLog("Language is " + Languange + " LanguageData is " + LanguageData);
                }

            } else if (requestCode == 1000) {
                // 1000 is FilterFacilityActivity, whose finish() supplies the "data",
                // "facilitydata" and "facilityString" extras read here.
                facility = data.getExtras().getString("data");
                facilityData = data.getExtras().getString("facilitydata");
                facilityString=data.getExtras().getString("facilityString");
                if (facilityString!= null && !facilityString.isEmpty()) {
                    txtFacility.setText(facilityString.replaceAll(",", ", "));
                }
                else
                {
                    txtFacility.setText(getString(R.string.NA));
                }
                filterData.setFacility(facility);
                filterData.setFacilityData(facilityData);
                filterData.setFacilityString(facilityString);
                Utility.printLog("Facility is " + facility + " facilityData is " + facilityData);
            }
        }
    }


    /**
     * Shows a single-choice dialog built from the experience string array. OK copies the selected
     * text and index into the label, flag and filterData; Cancel changes nothing.
     */
    public void setExperience() {
        final String items[] = getResources().getStringArray(R.array.experience);
        // Theme 0 selects the light dialog style; any other theme gets the default style.
        int currentDialog = ThemeManager.getInstance().getCurrentTheme() == 0 ? R.style.SimpleDialogLight : R.style.SimpleDialog;

        SimpleDialog.Builder builder = new SimpleDialog.Builder(currentDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                txtExperience.setText(getSelectedValue());
                flag = getSelectedIndex();
                filterData.setExperience(getSelectedValue() + "");
                filterData.setFlag(flag);
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {

                super.onNegativeActionClicked(fragment);
            }
        };

        // A blank label preselects the first item; otherwise the last saved index in flag is
        // preselected.
        if (txtExperience.getText().toString().trim().isEmpty())
            (builder).items(items, 0);
        else
            (builder).items(items, flag);
        (builder).title("Select Experience").positiveAction("OK").negativeAction("CANCEL");

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
        return;
    }
}
