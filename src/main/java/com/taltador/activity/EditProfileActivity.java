/*
 * Drives the screen where the signed-in user edits their profile. On start every field is filled
 * from shared preferences. The user then picks gender, country (with a country picker), city (with
 * a place search), availability (in a custom dialog), experience (from a list), date of birth (in
 * a calendar dialog) and three images: profile, ID proof and address proof. Each image comes from
 * the camera or the gallery and is usually cropped square. Saving runs two validation stages and
 * then posts the fields and any new JPEG bytes. On success the values the server returns are
 * written back into preferences, and the chat profile's name and image are updated on a background
 * thread.
 */
package com.taltador.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.androidquery.AQuery;
import com.applozic.mobicomkit.api.account.user.UserClientService;
import com.taltador.R;
import com.taltador.Utility.PermissionsUtils;
import com.taltador.Utility.Utility;
import com.taltador.beans.AvailablityData;
import com.taltador.beans.CityCountryData;
import com.taltador.beans.CityData;
import com.taltador.beans.CountryData;
import com.taltador.constant.Constant;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.AlertBox;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hbb20.CountryCodePicker;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch handles all the screen's clickable views, keyed by view id, because the
 * activity registers itself as their listener.
 */
public class EditProfileActivity extends Methods implements View.OnClickListener {

    /**
     * Request code for the camera capture intent; onActivityResult sends it to imageResult.
     */
    private final static int PICK_FROM_CAMERA = 1;
    /**
     * Request code for the gallery pick intent, also checked as the permission request code in
     * onRequestPermissionsResult. Both values reach imageResult only because they differ from 997,
     * REQUEST_FOR_CITY and REQUEST_FOR_COUNTRY, which onActivityResult tests first.
     */
    private final static int PICK_FROM_FILE = 2;
    /**
     * "0" means no gender chosen, "1" male and "2" female; checkValidation blocks saving while it
     * is "0".
     */
    String gender = "0";
    /**
     * 1 after pickFromCamera and 2 after pickFromGallery; onRequestPermissionsResult reads it to
     * resume the same source once permissions are granted.
     */
    public int isForCamera = 0;
    private Context context;
    private ImageView imvIdProof, imvAddProof;
    private TextView txtProfileEmail, txtProfileLocation, txtProfileAvaibility, txtProfileExperience
            , txtFoDate;
    private TextView txtFromDate, txtProfileCity, txtProfileDob;
    private EditText etProfileName, etProfileMobile, etProfileBiography;
    private CircleImageView imvProfile;
    private AppCompatRadioButton radioMale, radioFemale, radioAvailable, radioUnavailable;
    private Bitmap bitmap;
    /**
     * Holds the camera output URI, or the gallery result URI, until cropping starts; it is saved
     * and restored across recreation.
     */
    private Uri mImageCaptureUri;
    /**
     * Picks the slot the next image result fills: 1 profile, 2 ID proof, 3 address proof, -1 none
     * yet. It is set before the image source dialog opens and read when the crop result returns.
     */
    private int imageType = -1;
    private String TAG = EditProfileActivity.class.getName();
    private Button btnSave, btnCancel;
    /**
     * The availability dialog, built on the first open and reused after that, so its views and
     * listeners are created once.
     */
    private Dialog dd;
    /**
     * Null until the user saves the availability dialog in this session; while it is null,
     * updateProfile and the dialog fall back to the stored preference values.
     */
    private AvailablityData availablityData = null;
    private TextView txtImAvail;
    private LinearLayout llImAlwaysAvailable, llSetDate;
    private AppCompatCheckBox cbAlwaysAvailable;
    /**
     * Index into R.array.experience of the current experience; setExperience preselects it.
     */
    private int flag;
    private CountryCodePicker ccp;
    /**
     * Null while no new profile image has been chosen; validation then accepts the stored image
     * URL instead, and updateProfile sends an empty string.
     */
    private byte[] userImageBytes = null;
    private byte[] idProofBytes = null;
    private byte[] addressProofBytes = null;
    private AlertBox alertBox;
    private ArrayAdapter<CountryData> arrayAdapterCountry;
    private ArrayAdapter<CityData> arrayAdapterCity;
    private AutoCompleteTextView autoCountry, autoCity;
    private ArrayList<CityData> cityDataArrayList = new ArrayList<>();
    private ArrayList<CountryData> countryDataArrayList = new ArrayList<>();
    private CityCountryData cityData, countryData;
    /**
     * 0 means no known id; a city chosen from the place search resets cityId to 0, while one
     * chosen from the city list supplies a real id.
     */
    private int countryId = 0, cityId = 0;
    /**
     * Country code taken from the picker or from preferences; it is passed to the address activity
     * and sent with the profile.
     */
    private String countryAplha;
    private String mCountry = "", mCity = "";
    /**
     * Location text as it was just before a picker selection, used to detect a real country
     * change.
     */
    private String oldCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = EditProfileActivity.this;
        // The camera app can outlast this instance; the photo's URI and slot come back with the state.
        if (savedInstanceState != null) {
            // Without the restored URI, a camera result arriving after recreation would have
            // nothing to crop.
            mImageCaptureUri = savedInstanceState.getParcelable("captureUri");
            imageType = savedInstanceState.getInt("imageType");
        }
        Utility.setContentView(context, R.layout.activity_edit_profile);
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here; only the navigation icon is shown, and it closes the screen.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Runs after the content view is set, so every findViewById in initView can resolve.
        initView();

    }


    /**
     * Binds the views, wires the click and check listeners, sets up the country picker and finally
     * loads the stored values into the fields.
     */
    private void initView() {

        alertBox = new AlertBox(context);
        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        txtProfileEmail = (TextView) findViewById(R.id.txt_profile_email);
        txtProfileLocation = (TextView) findViewById(R.id.txt_profile_location);
        txtProfileAvaibility = (TextView) findViewById(R.id.txt_profile_avaibility);
        txtProfileExperience = (TextView) findViewById(R.id.txt_profile_experience);
        txtProfileCity = (TextView) findViewById(R.id.txt_profile_city);
        txtProfileDob = findViewById(R.id.txt_profile_dob);
        autoCountry = (AutoCompleteTextView) findViewById(R.id.auto_country);
        autoCity = (AutoCompleteTextView) findViewById(R.id.auto_city);


        etProfileBiography = (EditText) findViewById(R.id.et_profile_biography);
        etProfileName = (EditText) findViewById(R.id.et_profile_name);
        etProfileMobile = (EditText) findViewById(R.id.et_profile_mobile);


        imvAddProof = (ImageView) findViewById(R.id.imv_add_proof);
        imvIdProof = (ImageView) findViewById(R.id.imv_id_proof);
        imvProfile = (CircleImageView) findViewById(R.id.imv_profile);

        radioMale = (AppCompatRadioButton) findViewById(R.id.radio_male);
        radioFemale = (AppCompatRadioButton) findViewById(R.id.radio_female);

        // Keeps the two gender buttons exclusive in code: checking one sets it true and the other
        // false, and gender follows whichever is now checked.
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Unchecking the other button fires this listener again with isChecked false, and
                // that call is ignored, so the two buttons never bounce back and forth.
                if (isChecked) {
                    radioMale.setChecked(radioMale == buttonView);
                    radioFemale.setChecked(radioFemale == buttonView);
                    if (radioFemale.isChecked())
                        gender = "2";
                    if (radioMale.isChecked())
                        gender = "1";
                }
            }
        };


        radioMale.setOnCheckedChangeListener(checkedChangeListener);
        radioFemale.setOnCheckedChangeListener(checkedChangeListener);

        findViewById(R.id.btn_save_profile).setOnClickListener(this);
        findViewById(R.id.ll_select_pic).setOnClickListener(this);
        findViewById(R.id.ll_id_proof).setOnClickListener(this);
        findViewById(R.id.ll_add_proof).setOnClickListener(this);
        txtProfileLocation.setOnClickListener(this);
        txtProfileCity.setOnClickListener(this);
        txtProfileAvaibility.setOnClickListener(this);
        txtProfileExperience.setOnClickListener(this);

        findViewById(R.id.btn_upload_id).setOnClickListener(this);
        findViewById(R.id.btn_upload_add).setOnClickListener(this);
        findViewById(R.id.btn_save_profile).setOnClickListener(this);
        findViewById(R.id.imv_id_proof).setOnClickListener(this);
        findViewById(R.id.imv_add_proof).setOnClickListener(this);
        findViewById(R.id.txt_profile_dob).setOnClickListener(this);

        // The picker listener is attached before stored values load; setDataInView writes the
        // location text directly, so the listener does not fire at start.
        countryPickerListener();

        setDataInView();
    }

    /**
     * Copies each stored preference into its field. An empty preference means not set, so the
     * field keeps its layout default; the gender buttons are the exception, being cleared
     * explicitly.
     */
    private void setDataInView() {


        // A stored "1" checks male and a stored "2" checks female; any other value clears both and
        // leaves gender at "0", so saving asks for a gender.
        if (Utility.getSharedPreferences(context, "Gender").equalsIgnoreCase("1")) {
            radioMale.setChecked(true);
            gender = "1";
        } else if (Utility.getSharedPreferences(context, "Gender").equalsIgnoreCase("2")) {
            radioFemale.setChecked(true);
            gender = "2";
        } else {
            radioFemale.setChecked(false);
            radioMale.setChecked(false);
            gender = "0";
        }

        // AQuery loads each stored image URL with memory and file caching on and target width 0
        // (no downsampling), falling back to the given drawable when the URL is empty or fails.
        new AQuery(context).id(imvProfile)
                .image(Utility.getSharedPreferences(context, "UserImage"), true, true, 0, R.drawable.avtar_white);

        new AQuery(context).id(imvIdProof)
                .image(Utility.getSharedPreferences(context, "IDProofDocument"), true, true, 0, R.drawable.id_card);

        new AQuery(context).id(imvAddProof)
                .image(Utility.getSharedPreferences(context, "AddressProofDocument"), true, true, 0, R.drawable.id_card);

        if (!Utility.getSharedPreferences(context, "Name").isEmpty()) {
            etProfileName.setText(Utility.getSharedPreferences(context, "Name"));
        }

        if (!Utility.getSharedPreferences(context, "Country").isEmpty()) {
            txtProfileLocation.setText(Utility.getSharedPreferences(context, "Country"));
            autoCountry.setText(Utility.getSharedPreferences(context, "Country"));
            // mCountry and mCity remember the stored names; the country-list result compares
            // against mCountry to decide whether to clear the city.
            mCountry = Utility.getSharedPreferences(context, "Country");
        }
        if (!Utility.getSharedPreferences(context, "City").isEmpty()) {
            txtProfileCity.setText(Utility.getSharedPreferences(context, "City"));
            autoCity.setText(Utility.getSharedPreferences(context, "City"));
            mCity = Utility.getSharedPreferences(context, "City");
        }

        if (!Utility.getSharedPreferences(context, "Availability").isEmpty()) {
            txtProfileAvaibility.setText(Utility.getSharedPreferences(context, "Availability"));
        }
        if (!Utility.getSharedPreferences(context, "Biography").isEmpty()) {
            etProfileBiography.setText(Utility.getSharedPreferences(context, "Biography"));
        }

        if (!Utility.getSharedPreferences(context, "Email").isEmpty()) {
            txtProfileEmail.setText(Utility.getSharedPreferences(context, "Email"));
        }

        if (!Utility.getSharedPreferences(context, "Experience").isEmpty()) {
            txtProfileExperience.setText(Utility.getSharedPreferences(context, "Experience"));
            String[] s = getResources().getStringArray(R.array.experience);
            List<String> experienceList = Arrays.asList(s);
            // indexOf returns -1 when the stored text is not one of the array entries; that value
            // then becomes the preselected index the next time the experience dialog opens.
            flag = experienceList.indexOf(Utility.getSharedPreferences(context, "Experience"));
        }

        if (!Utility.getSharedPreferences(context, "CountryAlphaCode").isEmpty()) {
            countryAplha = Utility.getSharedPreferences(context, "CountryAlphaCode");
        }

        if (!Utility.getSharedPreferences(context, "DOB").isEmpty()) {
            txtProfileDob.setText(Utility.getSharedPreferences(context, "DOB"));
        }

        if (!Utility.getSharedPreferences(context, "MobileNumber").isEmpty()) {
            etProfileMobile.setText(Utility.getSharedPreferences(context, "MobileNumber"));
        }


        // A stored id of 0 counts as absent, and the field keeps its initial 0.
        if (Utility.getIngerSharedPreferences(context, "CountryId") != 0) {
            countryId = Utility.getIngerSharedPreferences(context, "CountryId");
        }
        if (Utility.getIngerSharedPreferences(context, "CityId") != 0) {
            cityId = Utility.getIngerSharedPreferences(context, "CityId");
        }


    }


    private void countryPickerListener() {
        // Phone codes are hidden in the picker dialog; only the country name and code are used.
        ccp.setCcpDialogShowPhoneCode(false);
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {

            @Override
            public void onCountrySelected() {
                try {
                    oldCountry = txtProfileLocation.getText().toString();

                    // A change of country name clears the city so it has to be picked again, and
                    // unsets the old country's id. countryAplha is what the city field passes to
                    // the address activity.
                    if (!oldCountry.equals(ccp.getSelectedCountryName())) {
                        txtProfileCity.setText("");
                        countryId = 0;
                    }

                    txtProfileLocation.setText(ccp.getSelectedCountryName());
                    // For example, picking the same country again leaves the city text and
                    // countryId alone and only refreshes the name and code.
                    countryAplha = ccp.getSelectedCountryNameCode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The three upload cases set imageType first and then open the source dialog; the value
        // must be set first, because the crop result later uses it to decide which image slot it
        // fills.
        switch (v.getId()) {
            case R.id.btn_save_profile:
                checkValidation();
                break;
            case R.id.ll_select_pic:
                imageType = 1;
                alertBox.openDialogImage();
                break;
            case R.id.btn_upload_id:
                imageType = 2;
                alertBox.openDialogImage();
                break;
            case R.id.imv_id_proof: {
                viewIdProof();
            }
            break;
            case R.id.imv_add_proof: {
                viewAddressProof();
            }
            break;
            case R.id.btn_upload_add:
                imageType = 3;
                alertBox.openDialogImage();
                break;
            case R.id.txt_profile_location:
                ccp.launchCountrySelectionDialog();
                break;
            case R.id.txt_profile_city:
                // The city search needs the country code from the chosen country, so an empty
                // location only shows a toast.
                if (txtProfileLocation.getText().toString().isEmpty()) {
                    Utility.showToast(context, getString(R.string.select_country));
                } else {
                    if (Utility.buttonClickTime()) {
                        // Opens the place search with request code 997; onActivityResult turns the
                        // chosen place into the city text.
                        Utility.startAddressActivity(context, 997, countryAplha);
                    }
                }
                break;
            case R.id.txt_profile_avaibility:
                // Each dialog opens only when Utility.buttonClickTime1 returns true for this tap.
                if (Utility.buttonClickTime1()) {
                    openAvailablityDialog();
                }
                break;
            case R.id.txt_profile_experience:
                if (Utility.buttonClickTime1()) {
                    setExperience();
                }
                break;
            case R.id.txt_profile_dob:
                if (Utility.buttonClickTime1()) {
                    Utility.openCalendarDOBDialog(context, txtProfileDob);
                }
                break;
            default:
                break;
        }
    }

    /**
     * With no stored ID proof URL, this behaves like the upload button (slot 2). Otherwise it
     * shows the stored URL full-screen in ZoomActivity; a new image picked but not yet saved is
     * not what is shown.
     */
    private void viewIdProof() {
        if (Utility.getSharedPreferences(context, "IDProofDocument").isEmpty()) {
            imageType = 2;
            alertBox.openDialogImage();
        } else {
            Intent intent = new Intent(context, ZoomActivity.class);
            intent.putExtra("IMAGE", Utility.getSharedPreferences(context, "IDProofDocument"));
            startActivity(intent);
        }
    }

    /**
     * Same rule as viewIdProof for the address proof: upload into slot 3 when nothing is stored,
     * otherwise zoom the stored URL.
     */
    private void viewAddressProof() {
        if (Utility.getSharedPreferences(context, "AddressProofDocument").isEmpty()) {
            imageType = 3;
            alertBox.openDialogImage();
        } else {
            Intent intent = new Intent(context, ZoomActivity.class);
            intent.putExtra("IMAGE", Utility.getSharedPreferences(context, "AddressProofDocument"));
            startActivity(intent);
        }
    }


    /**
     * Builds the dialog once, then on every open re-attaches the always-available listener and
     * loads the dialog state. The state comes from the session's saved availability if there is
     * one, otherwise from preferences. Any exception during setup is printed and the dialog is not
     * shown.
     */
    private void openAvailablityDialog() {

        try {
            if (dd == null) {
                dd = new Dialog(context);
                // The no-title window feature is requested before setContentView, the order the
                // platform requires for requestFeature.
                dd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dd.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                dd.setContentView(R.layout.item_buddy_availablity);
                dd.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dd.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dd.setCancelable(true);

                radioAvailable = (AppCompatRadioButton) dd.findViewById(R.id.radio_available);
                radioUnavailable = (AppCompatRadioButton) dd.findViewById(R.id.radio_unavailable);
                llImAlwaysAvailable = (LinearLayout) dd.findViewById(R.id.ll_im_always_available);
                cbAlwaysAvailable = (AppCompatCheckBox) dd.findViewById(R.id.cb_always_available);
                llSetDate = (LinearLayout) dd.findViewById(R.id.ll_set_date);
                txtFromDate = (TextView) dd.findViewById(R.id.txt_from_date);
                txtFoDate = (TextView) dd.findViewById(R.id.txt_to_date);
                btnCancel = (Button) dd.findViewById(R.id.btn_cancel);
                btnSave = (Button) dd.findViewById(R.id.btn_save);
                txtImAvail = (TextView) dd.findViewById(R.id.txt_im_avail);
                // Fills the new views from preferences before any check listener exists, so the
                // helpers set the row visibility themselves.
                setAvailablityDataFromPreference();
                // Tapping the label toggles the checkbox, and the checkbox listener then shows or
                // hides the date row.
                txtImAvail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (cbAlwaysAvailable.isChecked()) {
                            cbAlwaysAvailable.setChecked(false);
                        } else {
                            cbAlwaysAvailable.setChecked(true);
                        }
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dd.dismiss();
                    }
                });
                txtFoDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utility.buttonClickTime1()) {
                            Utility.openCalendarDialog(context, txtFoDate);
                        }
                    }
                });
                txtFromDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utility.buttonClickTime1()) {
                            Utility.openCalendarDialog(context, txtFromDate);
                        }
                    }
                });
                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dates are required only for a plain "available" choice. Both must be
                        // filled, and Utility.checkDate must accept the from/to pair, before the
                        // choice is kept. Unavailable or always-available choices are kept at
                        // once.
                        if (radioAvailable.isChecked() && !cbAlwaysAvailable.isChecked()) {


                            if (txtFromDate.getText().toString().isEmpty()) {
                                Utility.showToast(context, "From Date can't be blank");
                            } else if (txtFoDate.getText().toString().isEmpty()) {
                                Utility.showToast(context, "To Date can't be blank");
                            } else if (!Utility.checkDate(txtFromDate.getText().toString().trim(), txtFoDate.getText().toString().trim())) {
                                Utility.showToast(context, getString(R.string.date_validation));
                            } else {
                                setDataInAvailablityObject();
                            }
                        } else {
                            setDataInAvailablityObject();
                        }
                    }
                });
                // Same exclusive-pair pattern as the gender buttons. Choosing "available" shows
                // the always-available row, and shows the date row unless always-available is
                // ticked; choosing "unavailable" hides both rows.
                CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            radioAvailable.setChecked(radioAvailable == buttonView);
                            radioUnavailable.setChecked(radioUnavailable == buttonView);
                            if (radioAvailable.isChecked()) {
                                llImAlwaysAvailable.setVisibility(View.VISIBLE);
                                if (cbAlwaysAvailable.isChecked()) {
                                    llSetDate.setVisibility(View.GONE);
                                } else {
                                    llSetDate.setVisibility(View.VISIBLE);
                                }
                            }
                            if (radioUnavailable.isChecked()) {
                                llImAlwaysAvailable.setVisibility(View.GONE);
                                llSetDate.setVisibility(View.GONE);
                            }
                        }
                    }
                };


                radioAvailable.setOnCheckedChangeListener(checkedChangeListener);
                radioUnavailable.setOnCheckedChangeListener(checkedChangeListener);
            }
            // Set outside the build block, so each open replaces the previous listener with an
            // equal one.
            cbAlwaysAvailable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (cbAlwaysAvailable.isChecked()) {
                        llSetDate.setVisibility(View.GONE);
                    } else {
                        llSetDate.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Values saved earlier in this session take priority over preferences, so reopening
            // shows the last choice even before the profile is saved.
            if (availablityData != null) {
                setAvailablityData();
            } else {
                setAvailablityDataFromPreference();
            }

            dd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns the dialog state into a new AvailablityData and the summary text. Status "0" is
     * unavailable, "2" always available and "1" a date range; for a range from A to B the text is
     * "A to B".
     */
    private void setDataInAvailablityObject() {
        availablityData = new AvailablityData();

        if (radioUnavailable.isChecked()) {
            availablityData.setAvailabilityStatus("0");
            txtProfileAvaibility.setText("Not " + getString(R.string.available));
        } else if (cbAlwaysAvailable.isChecked()) {
            availablityData.setAvailabilityStatus("2");
            txtProfileAvaibility.setText("Always " + getString(R.string.available));

        } else {
            availablityData.setAvailabilityStatus("1");
            txtProfileAvaibility.setText(txtFromDate.getText().toString() + " to " + txtFoDate.getText().toString());
        }
        // Both date fields are copied for every status, so unavailable or always-available choices
        // still carry whatever dates the fields hold.
        availablityData.setAvailableFrom(txtFromDate.getText().toString());
        availablityData.setAvailableTo(txtFoDate.getText().toString());

        dd.dismiss();
    }

    /**
     * An empty stored status means nothing has been saved yet, and the dialog keeps its layout
     * defaults. A status other than "0", "1" or "2" also changes nothing.
     */
    private void setAvailablityDataFromPreference() {
        if (!Utility.getSharedPreferences(context, "AvailabilityStatus").isEmpty()) {
            String status = Utility.getSharedPreferences(context, "AvailabilityStatus");
            String dateFrom = Utility.getSharedPreferences(context, "AvailableFrom");
            String dateTo = Utility.getSharedPreferences(context, "AvailableTo");
            // "0000-00-00" is treated as no date and shown as a blank field.
            if (dateFrom.equalsIgnoreCase("0000-00-00")) {
                dateFrom = "";
            }

            if (dateTo.equalsIgnoreCase("0000-00-00")) {
                dateTo = "";
            }

            if (status.equalsIgnoreCase("0")) {
                notAvailable(dateFrom, dateTo);
            } else if (status.equalsIgnoreCase("1")) {
                available(status, dateFrom, dateTo);
            } else if (status.equalsIgnoreCase("2")) {
                alwaysAvailable(dateFrom, dateTo);
            }

        }
    }

    /**
     * Visibility is set here directly because setChecked on a button that is already checked fires
     * no change event, so the radio listener cannot be relied on to update the rows.
     */
    private void alwaysAvailable(String dateFrom, String dateTo) {
        llImAlwaysAvailable.setVisibility(View.VISIBLE);
        llSetDate.setVisibility(View.GONE);
        radioAvailable.setChecked(true);
        cbAlwaysAvailable.setChecked(true);
        txtFromDate.setText(dateFrom);
        txtFoDate.setText(dateTo);
    }

    /**
     * Shows both rows and unticks always-available, so the from and to dates can be edited.
     */
    private void available(String status, String dateFrom, String dateTo) {
        llImAlwaysAvailable.setVisibility(View.VISIBLE);
        llSetDate.setVisibility(View.VISIBLE);
        radioAvailable.setChecked(true);
        cbAlwaysAvailable.setChecked(false);
        txtFromDate.setText(dateFrom);
        txtFoDate.setText(dateTo);
    }

    /**
     * Hides both rows; the checkbox is left as it was.
     */
    private void notAvailable(String dateFrom, String dateTo) {
        llImAlwaysAvailable.setVisibility(View.GONE);
        llSetDate.setVisibility(View.GONE);
        radioUnavailable.setChecked(true);
        txtFromDate.setText(dateFrom);
        txtFoDate.setText(dateTo);

    }

    /**
     * Same mapping as setAvailablityDataFromPreference, but it reads the availability saved in
     * this session. Its dates come from text view contents, so they are never null here.
     */
    private void setAvailablityData() {
        String status = availablityData.getAvailabilityStatus();
        String dateFrom = availablityData.getAvailableFrom();
        String dateTo = availablityData.getAvailableTo();

        if (dateFrom.equalsIgnoreCase("0000-00-00")) {
            dateFrom = "";
        }

        if (dateTo.equalsIgnoreCase("0000-00-00")) {
            dateTo = "";
        }
        if (status.equalsIgnoreCase("0")) {
            notAvailable(dateFrom, dateTo);
        } else if (status.equalsIgnoreCase("1")) {
            available(status, dateFrom, dateTo);
        } else if (status.equalsIgnoreCase("2")) {
            alwaysAvailable(dateFrom, dateTo);
        }
    }


    /**
     * First validation stage: gender, then name, then the optional mobile number. The first
     * failure shows its message and stops; only when all pass does checkMoreValidation run.
     */
    private void checkValidation() {
        String name = etProfileName.getText().toString().trim();
        String country = txtProfileLocation.getText().toString().trim();
        String city = txtProfileCity.getText().toString().trim();
        String biography = etProfileBiography.getText().toString().trim();
        String experience = txtProfileExperience.getText().toString().trim();
        String availibility = txtProfileAvaibility.getText().toString().trim();
        String dob = txtProfileDob.getText().toString().trim();
        String mobileNumber = etProfileMobile.getText().toString().trim();


        // Clears errors left from an earlier attempt, so only the current failure is flagged.
        etProfileName.setError(null);
        etProfileBiography.setError(null);
        if (gender.equalsIgnoreCase("0")) {
            Utility.showToast(context, getString(R.string.select_gender));
        } else if (name.isEmpty()) {
            etProfileName.setError(getString(R.string.blank_field, getString(R.string.full_name)));
            etProfileName.requestFocus();
        } else if (!mobileNumber.isEmpty()) {
            // A number entered must be at least 3 characters: "12" is rejected, while an empty
            // field or "123" moves on.
            if (mobileNumber.length() < 3 && mobileNumber.length() > 0) {
                etProfileMobile.setError(getString(R.string.invalid, getString(R.string.mobile_number_caps)));
                etProfileMobile.requestFocus();
            } else {
                checkMoreValidation(city, experience, availibility, country, dob, biography);
            }
        } else {
            checkMoreValidation(city, experience, availibility, country, dob, biography);
        }


    }

    /**
     * Second stage, in order: date of birth, availability, experience, country, city, biography
     * and then the three images. An image passes if a new one was picked in this session or a URL
     * is already stored.
     */
    private void checkMoreValidation(String city, String experience, String availibility, String country, String dob, String biography) {
        if (dob.isEmpty()) {
            Utility.showToast(context, getString(R.string.blank_field, getString(R.string.dob)));

        } else if (availibility.isEmpty()) {
            Utility.showToast(context, getString(R.string.blank_field, getString(R.string.availability1)));
        } else if (experience.isEmpty()) {
            Utility.showToast(context, getString(R.string.blank_field, getString(R.string.experience)));
        } else if (country.isEmpty()) {
            Utility.showToast(context, getString(R.string.blank_field, getString(R.string.country)));
        } else if (city.isEmpty()) {
            Utility.showToast(context, getString(R.string.blank_field, getString(R.string.city)));
        } else if (biography.isEmpty()) {
            etProfileBiography.setError(getString(R.string.blank_field, getString(R.string.biography)));
            etProfileBiography.requestFocus();

        } else if (userImageBytes == null && Utility.getSharedPreferences(context, "UserImage").isEmpty()) {

            Utility.showToast(context, getString(R.string.profile_pic));
        } else if (idProofBytes == null && Utility.getSharedPreferences(context, "IDProofDocument").isEmpty()) {
            Utility.showToast(context, getString(R.string.id_proof));
        } else if (addressProofBytes == null && Utility.getSharedPreferences(context, "AddressProofDocument").isEmpty()) {
            Utility.showToast(context, getString(R.string.address_proof));
        } else {
            updateProfile();
        }
    }

    /**
     * Re-reads the fields and posts them with the session token. The progress dialog opened here
     * is closed on every callback path; for success, saveProfileData closes it.
     */
    private void updateProfile() {
        String name = etProfileName.getText().toString().trim();
        String country = txtProfileLocation.getText().toString().trim();
        String city = txtProfileCity.getText().toString().trim();
        String biography = etProfileBiography.getText().toString().trim();
        String experience = txtProfileExperience.getText().toString().trim();
        String availibility = txtProfileAvaibility.getText().toString().trim();
        String dob = txtProfileDob.getText().toString().trim();
        String mobileNumber = etProfileMobile.getText().toString().trim();

        MyDialogProgress.open(context);
        Map<String, Object> map = new HashMap<>();
        map.put("Name", name);
        map.put("Gender", gender);
        map.put("Experience", experience);
        map.put("Biography", biography);
        map.put("CountryId", countryId);
        map.put("CityId", cityId);
        map.put("Country", country);
        map.put("City", city);
        map.put("CountryAlphaCode", countryAplha);
        map.put("Availability", availibility);
        map.put("DOB", dob);
        map.put("MobileNumber", mobileNumber);

        // An empty string stands for no new image, so the server keeps the stored one.
        map.put("UserImage", userImageBytes == null ? "" : userImageBytes);
        map.put("AddressProofDocument", addressProofBytes == null ? "" : addressProofBytes);
        map.put("IDProofDocument", idProofBytes == null ? "" : idProofBytes);

        // Without a session edit, the stored availability is sent as stored, including any
        // "0000-00-00" dates.
        if (availablityData != null) {
            map.put("AvailabilityStatus", availablityData.getAvailabilityStatus());
            map.put("AvailableFrom", availablityData.getAvailableFrom());
            map.put("AvailableTo", availablityData.getAvailableTo());
        } else {
            String status = Utility.getSharedPreferences(context, "AvailabilityStatus");
            String dateFrom = Utility.getSharedPreferences(context, "AvailableFrom");
            String dateTo = Utility.getSharedPreferences(context, "AvailableTo");
            map.put("AvailabilityStatus", status);
            map.put("AvailableFrom", dateFrom);
            map.put("AvailableTo", dateTo);
        }
        new AqueryCall(this).postWithToken(ConstantUrl.UPDATEPROFILE, map, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject json, String message) {
                saveProfileData(json, message);
            }

            @Override
            public void onFailed(JSONObject json, String message) {
                Utility.showToast(context, message);
                MyDialogProgress.close(context);
            }

            @Override
            public void onException(int code, String message) {
                MyDialogProgress.close(context);
                Utility.showToast(context, message);
            }
        }, false);

    }

    /**
     * Copies the server's returned values into preferences. The getString calls throw if their key
     * is absent, which skips the rest of the writes and the chat update. The has()-guarded keys
     * are optional. The message box and progress close run after the catch either way.
     */
    private void saveProfileData(JSONObject json, String message) {
        try {
            JSONObject dataObject = json.getJSONObject("data");
            Utility.setSharedPreference(context, "Name", dataObject.getString("Name"));
            Utility.setSharedPreference(context, "UserImage", dataObject.getString("UserImage"));
            Utility.setSharedPreference(context, "Country", dataObject.getString("Country"));
            Utility.setSharedPreference(context, "CountryAlphaCode", dataObject.getString("CountryAlphaCode"));
            if (dataObject.has("Availability"))
                Utility.setSharedPreference(context, "Availability", dataObject.getString("Availability"));
            Utility.setSharedPreference(context, "Biography", dataObject.getString("Biography"));
            Utility.setSharedPreference(context, "Experience", dataObject.getString("Experience"));
            Utility.setSharedPreference(context, "AvailabilityStatus", dataObject.getString("AvailabilityStatus"));
            Utility.setSharedPreference(context, "AvailableFrom", dataObject.getString("AvailableFrom"));
            Utility.setSharedPreference(context, "AvailableTo", dataObject.getString("AvailableTo"));
            Utility.setSharedPreference(context, "IDProofDocument", dataObject.getString("IDProofDocument"));
            Utility.setSharedPreference(context, "AddressProofDocument", dataObject.getString("AddressProofDocument"));


            if (dataObject.has("CityId"))
                Utility.setIntegerSharedPreference(context, "CityId", dataObject.getInt("CityId"));

            if (dataObject.has("CountryId"))
                Utility.setIntegerSharedPreference(context, "CountryId", dataObject.getInt("CountryId"));

            if (dataObject.has("Gender"))
                Utility.setSharedPreference(context, "Gender", dataObject.getString("Gender"));


            if (dataObject.has("City"))
                Utility.setSharedPreference(context, "City", dataObject.getString("City"));
            if (dataObject.has("DOB"))
                Utility.setSharedPreference(context, "DOB", dataObject.getString("DOB"));

            if (dataObject.has("MobileNumber"))
                Utility.setSharedPreference(context, "MobileNumber", dataObject.getString("MobileNumber"));

            // Runs after the writes, because the background thread reads the new Name and
            // UserImage from preferences.
            updateApplozic();

        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertBox alertBox = new AlertBox(context);
        alertBox.openMessageWithFinish(message, getString(R.string.ok), "", false);
        MyDialogProgress.close(context);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only PICK_FROM_FILE is handled here; any other code goes to the superclass.
        switch (requestCode) {
            case PICK_FROM_FILE:
                Log.d("Checking", "permissions: " + Arrays.asList(permissions) + ", grantResults:" + Arrays.asList(grantResults));
                // When every permission is granted, the source recorded in isForCamera is started
                // again; if isForCamera is neither 1 nor 2, nothing starts.
                if (PermissionsUtils.getInstance(context).areAllPermissionsGranted(grantResults)) {
                    if (isForCamera == 1) {
                        pickFromCamera();
                    } else if (isForCamera == 2) {
                        pickFromGallery();
                    }
                } else {
                    // A denied permission leaves the pick undone and hands over to
                    // Utility.checkIfPermissionsGranted.
                    Utility.checkIfPermissionsGranted(context);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Handles three steps of the image flow. A camera result crops the saved capture URI. A
     * gallery result takes the URI from the intent and crops it. A crop result is decoded,
     * transformed, rotated and stored as JPEG bytes in the slot chosen by imageType.
     */
    private void imageResult(int requestCodeTemp, Intent data) {
        Uri resultUri = null;
        switch (requestCodeTemp) {
            case PICK_FROM_CAMERA: {
                // Relies on mImageCaptureUri still holding the capture target, restored in
                // onCreate if the activity was recreated.
                beginCrop(mImageCaptureUri);
            }
            break;
            case PICK_FROM_FILE: {
                mImageCaptureUri = data.getData();

                beginCrop(mImageCaptureUri);
            }
            break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {

                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                resultUri = result.getUri();
                try {
                    // Decodes the cropped file from its result URI; any failure along this path is
                    // printed and no slot changes.
                    Bitmap b = MediaStore.Images.Media.getBitmap(
                            context.getContentResolver(), resultUri);


                    b = Utility.Mytransform(b);

                    b = Utility.rotateImage(b, new File(resultUri.getPath()));

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Quality 80 trades size for detail on the cropped upload; setImage uses 100
                    // for uncropped images.
                    b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    if (b != null) {
                        if (imageType == 1) {
                            userImageBytes = bos.toByteArray();
                            // The crop is fixed at 1:1, so the 300x300 preview keeps its
                            // proportions; the full JPEG bytes, not the preview, are what get
                            // uploaded.
                            Bitmap resize = Bitmap.createScaledBitmap(b, 300, 300, false);
                            imvProfile.setImageBitmap(resize);
                            imvProfile.requestFocus();

                        } else if (imageType == 2) {
                            idProofBytes = bos.toByteArray();
                            Bitmap resize = Bitmap.createScaledBitmap(b, 300, 300, false);
                            imvIdProof.setImageBitmap(resize);
                            imvIdProof.requestFocus();

                        } else if (imageType == 3) {
                            addressProofBytes = bos.toByteArray();
                            Bitmap resize = Bitmap.createScaledBitmap(b, 300, 300, false);
                            imvAddProof.setImageBitmap(resize);
                            imvAddProof.requestFocus();

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }


    }

    /**
     * Decodes the whole image only to measure it. getByteCount is width x height x bytes per
     * pixel, compared against 100 x 1024 x 1024 = 104,857,600. For example, 6000x4000 at 4 bytes
     * is 96,000,000, so it goes to the 1:1 cropper; 7000x4000 is 112,000,000, so it skips cropping
     * and goes to setImage.
     */
    private void beginCrop(Uri source) {
        try {
            Bitmap b = MediaStore.Images.Media.getBitmap(context.getContentResolver(), source);
            int byteCount = b.getByteCount();
            if (byteCount > 100 * 1024 * 1024) {
                setImage(source);
            } else {
                // The cropper returns with CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, which
                // onActivityResult sends to imageResult.
                CropImage.activity(source).setAspectRatio(1, 1).start(EditProfileActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pipeline as the crop result but with no crop and JPEG quality 100. An image that is not
     * square is stretched in the 300x300 preview, while the bytes keep its real shape.
     */
    private void setImage(Uri uri) {
        try {
            Bitmap b = MediaStore.Images.Media.getBitmap(
                    context.getContentResolver(), uri);
            b = Utility.Mytransform(b);
            b = Utility.rotateImage(b, new File(uri.getPath()));

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            if (imageType == 1) {
                userImageBytes = bos.toByteArray();
                Bitmap resize = Bitmap.createScaledBitmap(b, 300, 300, false);
                imvProfile.setImageBitmap(resize);
                imvProfile.requestFocus();

            } else if (imageType == 2) {
                idProofBytes = bos.toByteArray();
                Bitmap resize = Bitmap.createScaledBitmap(b, 300, 300, false);
                imvIdProof.setImageBitmap(resize);
                imvIdProof.requestFocus();

            } else if (imageType == 3) {
                addressProofBytes = bos.toByteArray();
                Bitmap resize = Bitmap.createScaledBitmap(b, 300, 300, false);
                imvAddProof.setImageBitmap(resize);
                imvAddProof.requestFocus();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void pickFromCamera() {
        // Recorded before the permission check, so a grant arriving in onRequestPermissionsResult
        // can restart the camera.
        isForCamera = 1;
        // On Android 6 and later, missing permissions end the call here without opening the
        // camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !PermissionsUtils.getInstance(context).requiredPermissionsGranted(context)) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Up to Android 6 a file URI in the external storage root named after the app is used.
        // Later versions use a FileProvider content URI, whose authority (package name plus
        // ".provider") must match the provider declared in the manifest.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            String fileName = "/" + getString(R.string.app_name) + ".jpg";
            mImageCaptureUri = Uri.fromFile(new File(Environment
                    .getExternalStorageDirectory(), fileName));
        } else {
            mImageCaptureUri = FileProvider.getUriForFile(context,
                    getApplicationContext().getPackageName() + ".provider", Utility.createImageFile());
        }
        // The camera writes the full image to this URI, and onActivityResult crops from it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PICK_FROM_CAMERA);

    }

    public void pickFromGallery() {
        // Create an intent to "pick" the gallery app.
        isForCamera = 2;

        // On Android 6 and later the pick stops unless write access to external storage is
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionWriteExternalStorage = PermissionsUtils.getInstance(context).isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Write External Storage", 0);
            if (!permissionWriteExternalStorage) {
                return;
            }
        }
        // Picks from the shared image collection; the chosen item's URI comes back in the result
        // intent's data.
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_FROM_FILE);

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreate; without it a recreated activity would lose the
        // capture target and the slot being filled.
        outState.putParcelable("captureUri", mImageCaptureUri);
        outState.putInt("imageType", imageType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving imageType and every field unchanged.
        if (resultCode == Activity.RESULT_OK) {

            // 997 is the request code passed to Utility.startAddressActivity from the city field.
            // The returned place name becomes the city text; a place has no city id, so the old
            // one is unset.
            if (requestCode == 997) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                Log.i(TAG, "Place: " + place.getName());
                txtProfileCity.setText(place.getName().toString());
                cityId = 0;

            } else if (requestCode == Constant.REQUEST_FOR_CITY) {
                // The city list returns a CityCountryData parcelable under "data"; a missing extra
                // or a null value leaves the city untouched.
                if (data != null) {
                    if (data.hasExtra("data")) {
                        CityCountryData cityCountryData = data.getExtras().getParcelable("data");
                        if (cityCountryData != null) {
                            cityData = cityCountryData;
                            mCity = cityData.getCityName();
                            cityId = cityData.getCityId();
                            txtProfileCity.setText(mCity);
                        }

                    }
                }
            } else if (requestCode == Constant.REQUEST_FOR_COUNTRY) {
                if (data != null) {
                    if (data.hasExtra("data")) {
                        CityCountryData cityCountryData = data.getExtras().getParcelable("data");
                        if (cityCountryData != null) {
                            countryId = cityCountryData.getCountryId();
                            // A country whose name differs from mCountry (ignoring case) clears
                            // the city text, so a city from another country is not kept.
                            if (!mCountry.equalsIgnoreCase(cityCountryData.getCountry())) {
                                txtProfileCity.setText("");
                            }
                            mCountry = cityCountryData.getCountry();
                            txtProfileLocation.setText(mCountry);

                        }

                    }
                }
            } else {
                // Every other code, including the camera, gallery and crop codes, goes to the
                // image flow.
                imageResult(requestCode, data);
            }
        }

    }

    /**
     * Opens a single-choice list of R.array.experience themed for the current theme (0 is light).
     * OK writes the chosen text and its index into flag; Cancel changes nothing.
     */
    public void setExperience() {
        int currentTheme = ThemeManager.getInstance().getCurrentTheme();
        boolean isLightTheme = currentTheme == 0;

        SimpleDialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                txtProfileExperience.setText(getSelectedValue());
                flag = getSelectedIndex();
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };


        // An empty field preselects the first entry; otherwise the last known index in flag is
        // used.
        if (txtProfileExperience.getText().toString().trim().isEmpty()) {
            builder.items(getResources().getStringArray(R.array.experience), 0);
        } else {
            builder.items(getResources().getStringArray(R.array.experience), flag);
        }
        builder.title("Select Experience")
                .positiveAction("OK")
                .negativeAction("CANCEL");

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Pushes the stored name and image URL to the chat user profile on a new thread, so the
     * network call stays off the main thread. Failures are only printed.
     */
    public void updateApplozic() {
        try {
            Thread updateThread = new Thread() {
                public void run() {
                    try {
                        // The chat user id is "B_" plus the stored Id when UserType is "1",
                        // otherwise "T_" plus it; for example Id "42" with UserType "1" gives
                        // "B_42".
                        String userType = (Utility.getSharedPreferences(context, "UserType").equalsIgnoreCase("1")) ? "B_" + Utility.getSharedPreferences(context, "Id") : "T_" + Utility.getSharedPreferences(context, "Id");
                        UserClientService userClientService = new UserClientService(context);
                        userClientService.updateDisplayNameORImageLink(Utility.getSharedPreferences(context, "Name"), Utility.getSharedPreferences(context, "UserImage"), "", "", "", null, userType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            updateThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the country id to fetch its cities. The progress dialog opens only if it is not
     * already open, so calls that overlap share one dialog; every callback closes it.
     */
    private void callCityApi(int countryId) {
        try {

            JSONObject json = new JSONObject();
            json.put("CountryId", countryId);
            if (!MyDialogProgress.isOpen(context)) {
                MyDialogProgress.open(context);
            }

            new AqueryCall(this).postWithToken(ConstantUrl.GETCITY_BUDDY, json, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject json, String message) {
                    setData(json, message);

                }

                @Override
                public void onFailed(JSONObject json, String message) {
                    Utility.showToast(context, message);
                    MyDialogProgress.close(context);

                }

                @Override
                public void onException(int code, String message) {
                    Utility.showToast(context, message);
                    MyDialogProgress.close(context);
                }
            }, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the cities under CityData.CityDetail and maps them with Gson into CityData objects.
     * They are appended after any already in the list, so each call adds to it; an empty array
     * shows the no-city message instead.
     */
    private void setData(JSONObject json, String message) {
        try {

            JSONObject countryJSON = json.getJSONObject("CityData");
            JSONArray countryDetailArray = countryJSON.getJSONArray("CityDetail");


            if (countryDetailArray.length() > 0) {
                Type listType = new TypeToken<List<CityData>>() {
                }.getType();
                List<CityData> cityDataList = new Gson().fromJson(countryDetailArray.toString(), listType);
                cityDataArrayList.addAll(cityDataArrayList.size(), cityDataList);


            } else {
                Utility.showToast(context, getString(R.string.error_no_city));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the try block, so the progress dialog also closes when the JSON does not have
        // the expected shape.
        MyDialogProgress.close(context);


    }

    /**
     * Posts an empty body to fetch the country list, with the same shared progress dialog handling
     * as callCityApi.
     */
    private void callCountryApi() {
        try {

            if (!MyDialogProgress.isOpen(context)) {
                MyDialogProgress.open(context);
            }

            new AqueryCall(this).postWithToken(ConstantUrl.GETCOUNTRY, new HashMap<>(), new RequestCallback() {
                @Override
                public void onSuccess(JSONObject json, String message) {
                    setCountryData(json, message);

                }

                @Override
                public void onFailed(JSONObject json, String message) {
                    Utility.showToast(context, message);
                    MyDialogProgress.close(context);

                }

                @Override
                public void onException(int code, String message) {
                    Utility.showToast(context, message);
                    MyDialogProgress.close(context);
                }
            }, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same parsing as setData, but for CountryData.CountryDetail into countryDataArrayList; an
     * empty array shows the server's message, and progress closes in every case that reaches the
     * end.
     */
    private void setCountryData(JSONObject json, String message) {
        try {

            JSONObject countryJSON = json.getJSONObject("CountryData");
            JSONArray countryDetailArray = countryJSON.getJSONArray("CountryDetail");


            if (countryDetailArray.length() > 0) {
                Type listType = new TypeToken<List<CountryData>>() {
                }.getType();
                List<CountryData> countryDataList = new Gson().fromJson(countryDetailArray.toString(), listType);
                countryDataArrayList.addAll(countryDataArrayList.size(), countryDataList);


            } else {

                Utility.showToast(context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyDialogProgress.close(context);


    }


}
