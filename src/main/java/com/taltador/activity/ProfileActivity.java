/*
 * Shows the user's profile from values cached in shared preferences, then refreshes that cache
 * from the server and draws the screen again. onCreate runs initView, which binds the views, sets
 * up the gallery list, fills the screen from preferences with setDataInView and then calls
 * getProfile. A successful response goes to saveProfileData, which writes each field back to
 * preferences and calls setDataInView again, so preferences are the one store both paths read.
 * Icons open separate screens for city, facility, gallery and language. The description is edited
 * in a dialog, and the rating and review rows open a list screen.
 */
package com.taltador.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.adapter.GalleryAdapter;
import com.taltador.beans.Gallery;
import com.taltador.beans.GalleryData;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.taltador.interfaces.UpdateUniversal;
import com.taltador.tripplanner.activity.BuddyCityActivity;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProfileActivity extends Methods implements View.OnClickListener {
    private Toolbar mToolbar;
    private ImageView imvFacility, imvLanguage, imvGallery, imvDescription, imvCity;
    private Button btnBookNow;
    private ImageView imvProfile;
    private TextView txtProfileName, txtProfileLocation,
            txtRating, txtReview, txtEmail, txtCity, txtExp, txtBiography,
            txtAvailability, txtFacility, txtLanguage, txtDescription;
    private TextView txtReviewLoad;

    private RecyclerView mRcGallery;
    private ImageView ivNoImage;
    /**
     * Backing list owned by the GalleryAdapter built in setGalleryRecyclerview; setGallery changes
     * it in place and notifies the adapter, so reassigning the field would detach it from what the
     * adapter shows.
     */
    ArrayList<Gallery> galleryArrayList = new ArrayList<>();
    private LinearLayoutManager rGalleryLayoutManager;
    private RecyclerView.Adapter rGalleryAdapter;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utility.setContentView(context, R.layout.activity_profile);
        initView();
    }


    private void initView() {
        mToolbar = findViewById(R.id.toolbar_actionbar);
        // setSupportActionBar must come first, because getSupportActionBar returns null until a
        // toolbar has been installed.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.back);
        mToolbar.setTitle("");

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imvFacility = (ImageView) findViewById(R.id.imv_facility);
        imvLanguage = (ImageView) findViewById(R.id.imv_language);
        imvGallery = (ImageView) findViewById(R.id.imv_gallery);
        imvDescription = (ImageView) findViewById(R.id.imv_description);
        imvCity = (ImageView) findViewById(R.id.imv_city);
        btnBookNow = (Button) findViewById(R.id.btn_book_now);
        imvProfile = (ImageView) findViewById(R.id.imv_profile);
        txtProfileName = (TextView) findViewById(R.id.txt_profile_name);
        txtProfileLocation = (TextView) findViewById(R.id.txt_profile_location);
        txtRating = (TextView) findViewById(R.id.txt_rating);
        txtReview = (TextView) findViewById(R.id.txt_review);
        txtEmail = (TextView) findViewById(R.id.txt_email);
        txtCity = (TextView) findViewById(R.id.txt_city);
        txtExp = (TextView) findViewById(R.id.txt_exp);
        txtBiography = (TextView) findViewById(R.id.txt_biography);
        txtAvailability = (TextView) findViewById(R.id.txt_availability);
        txtFacility = (TextView) findViewById(R.id.txt_facility);
        txtLanguage = (TextView) findViewById(R.id.txt_language);
        txtDescription = (TextView) findViewById(R.id.txt_description);

        // Must run before setDataInView, because setGallery calls notifyDataSetChanged on
        // rGalleryAdapter, which is only assigned here.
        setGalleryRecyclerview();

        btnBookNow.setOnClickListener(this);
        imvLanguage.setOnClickListener(this);
        imvFacility.setOnClickListener(this);
        imvGallery.setOnClickListener(this);
        imvDescription.setOnClickListener(this);
        imvCity.setOnClickListener(this);
        findViewById(R.id.ll_reviews).setOnClickListener(this);
        findViewById(R.id.ll_rating).setOnClickListener(this);

        // Cached values are shown first so the screen is filled while the request in getProfile is
        // in flight or when there is no connection.
        setDataInView();
        getProfile();
    }



    /**
     * Each text view is set only when its preference is non-empty, so a blank value leaves
     * whatever text the view already had rather than clearing it. City list and biography longer
     * than 75 characters go through addReadMoreText with a limit of 75; for example an
     * 80-character biography is collapsed, while one of exactly 75 is set as-is. Runs at startup
     * and again after every successful save.
     */
    private void setDataInView() {
        AQuery aQuery = new AQuery(context);
        // AQuery image arguments are the URL, memory cache, file cache, target width 0 and a
        // fallback drawable, so avtar_white is shown when the cached URL cannot be loaded.
        aQuery.id(imvProfile).image(Utility.getSharedPreferences(context, "UserImage"), true, true, 0, R.drawable.avtar_white);

        if (!Utility.getSharedPreferences(context, "Name").isEmpty())
            txtProfileName.setText(Utility.getSharedPreferences(context, "Name"));
        if (!Utility.getSharedPreferences(context, "Country").isEmpty())
            txtProfileLocation.setText(Utility.getSharedPreferences(context, "Country"));
        if (!Utility.getSharedPreferences(context, "Language").isEmpty())
            txtLanguage.setText(Utility.getSharedPreferences(context, "Language"));
        if (!Utility.getSharedPreferences(context, "Facility").isEmpty())
            txtFacility.setText(Utility.getSharedPreferences(context, "Facility"));
        if (!Utility.getSharedPreferences(context, "Availability").isEmpty())
            txtAvailability.setText(Utility.getSharedPreferences(context, "Availability"));
        if (!Utility.getSharedPreferences(context, "ServiceableCity").isEmpty()) {
            if (Utility.getSharedPreferences(context, "ServiceableCity").length() > 75) {
                Utility.addReadMoreText(Utility.getSharedPreferences(context, "ServiceableCity"), txtCity, context, 75);
            } else
                txtCity.setText(Utility.getSharedPreferences(context, "ServiceableCity"));
        }
        if (!Utility.getSharedPreferences(context, "ReviewCount").isEmpty())
            txtReview.setText(Utility.getSharedPreferences(context, "ReviewCount"));
        if (!Utility.getSharedPreferences(context, "AvgRating").isEmpty())
            txtRating.setText(Utility.getSharedPreferences(context, "AvgRating"));
        if (!Utility.getSharedPreferences(context, "Email").isEmpty())
            txtEmail.setText(Utility.getSharedPreferences(context, "Email"));
        if (!Utility.getSharedPreferences(context, "Experience").isEmpty())
            txtExp.setText(Utility.getSharedPreferences(context, "Experience"));
        if (!Utility.getSharedPreferences(context, "Biography").isEmpty()) {
            if (Utility.getSharedPreferences(context, "Biography").length() > 75)
                Utility.addReadMoreText(Utility.getSharedPreferences(context, "Biography"), txtBiography, context, 75);
            else
                txtBiography.setText(Utility.getSharedPreferences(context, "Biography"));

        }

        showDescription();
        setGallery();
    }

    /**
     * Unlike the other fields, an empty Description is replaced by "NA". The first else binds to
     * the length check and the second to the emptiness check. Also called from the description
     * dialog callback to redraw only this field.
     */
    private void showDescription() {
        if (!Utility.getSharedPreferences(context, "Description").isEmpty())
        if (Utility.getSharedPreferences(context, "Description").length() > 75) {
            Utility.addReadMoreText(Utility.getSharedPreferences(context, "Description"), txtDescription, context, 75);
        } else
            txtDescription.setText(Utility.getSharedPreferences(context, "Description"));
        else txtDescription.setText("NA");
    }

    @SuppressLint("WrongConstant")
    private void setGalleryRecyclerview() {
        mRcGallery = (RecyclerView) findViewById(R.id.rc_gallery);
        mRcGallery.setHasFixedSize(true);
        // Horizontal, non-reversed list, so gallery images scroll sideways in one row.
        rGalleryLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mRcGallery.setLayoutManager(rGalleryLayoutManager);
        rGalleryAdapter = new GalleryAdapter(context, galleryArrayList, false);
        mRcGallery.setAdapter(rGalleryAdapter);
    }

    /**
     * Parses the cached Gallerydata JSON with Gson, replaces the list contents with its gallery
     * entries and redraws. If the key is empty the list keeps its previous contents.
     */
    private void setGallery() {
        ivNoImage = (ImageView) findViewById(R.id.iv_no_image);
        if (!Utility.getSharedPreferences(context, "Gallerydata").isEmpty()) {
            GalleryData galleryData = new Gson().fromJson(Utility.getSharedPreferences(context, "Gallerydata"), GalleryData.class);
            if (galleryData != null) {

                galleryArrayList.clear();

                if (galleryData.getGallery() != null) {
                    if (!galleryData.getGallery().isEmpty())
                        galleryArrayList.addAll(galleryData.getGallery());
                }

                rGalleryAdapter.notifyDataSetChanged();


            }

            // The gallery's description is copied into the Description preference. setDataInView
            // calls showDescription before setGallery, so a value stored here appears on screen at
            // the next setDataInView call.
            if (galleryData.getDescription() != null)
                Utility.setSharedPreference(context, "Description", galleryData.getDescription());
        }
        // The placeholder is decided from the list size alone, so a null or empty gallery shows
        // ivNoImage.
        if (galleryArrayList.size() > 0) {
            ivNoImage.setVisibility(View.GONE);
        } else {
            ivNoImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the profile menu, whose edit item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit) {
            // The edited data reaches this screen through onResume, which fetches the profile
            // again on return.
            startActivity(new Intent(context, EditProfileActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Dispatches clicks from the views registered in initView by id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_city:
                startActivity(new Intent(context, BuddyCityActivity.class));
                break;

            case R.id.imv_facility:
                startActivity(new Intent(context, BuddyFacilityActivity.class));
                break;

            case R.id.imv_gallery:
                startActivity(new Intent(context, GalleryForBuddyActivity.class));
                break;

            case R.id.imv_language:
                startActivity(new Intent(context, BuddyLanguagesActivity.class));
                break;

            case R.id.imv_description:
                updateDescription();
                break;
            // The type strings follow the convention noted in setReviewRating, with the heading
            // text passed through for the next screen.
            case R.id.ll_reviews:
                setReviewRating("2", getString(R.string.review));
                break;
            case R.id.ll_rating:
                setReviewRating("1", getString(R.string.ratings));
                break;
        }
    }

    /**
     * When the dialog reports success, only the description view is redrawn, from the Description
     * preference.
     */
    private void updateDescription() {

        Utility.showDescriptionDialog(context, new UpdateUniversal() {
            @Override
            public void onSuccess(int requestCode, int resultCode, Object data) {
                showDescription();
            }
        });

    }


    private void setReviewRating(String type, String heading) {
        Intent intent = new Intent(context, ReviewRatingListActivity.class);
        // The Id extra is always "0" from this screen.
        intent.putExtra("Id", "0");
        intent.putExtra("type", type); //1 for rating , 2 for review
        intent.putExtra("HEADING", heading);
        startActivity(intent);
    }

    /**
     * Sends an empty JSON body to the buddy profile endpoint through the token-authenticated post.
     * When offline it returns without a request, and failures and exceptions are ignored, so in
     * both cases the screen keeps showing cached values.
     */
    private void getProfile() {
        if (!Utility.isConnectingToInternet(context))
            return;
        JSONObject obj = new JSONObject();
        new AqueryCall(this).postWithToken(ConstantUrl.PROFILE_INFO_BUDDY, obj, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response, String msg) {
                saveProfileData(response, msg);
            }

            @Override
            public void onFailed(JSONObject response, String msg) {
            }

            @Override
            public void onException(int type, String msg) {

            }
        }, false);
    }

    /**
     * Keys read with getString or getJSONObject without a has check are required. If one is
     * missing, a JSONException jumps to the catch, so later keys are not saved and setDataInView
     * is not called, while keys already written stay changed. Keys guarded by has are optional and
     * keep their old value when absent.
     */
    private void saveProfileData(JSONObject response, String msg) {
        try {
            JSONObject data = response.getJSONObject("data");
            Utility.setSharedPreference(context, "Name", data.getString("Name"));
            Utility.setSharedPreference(context, "UserImage", data.getString("UserImage"));
            Utility.setSharedPreference(context, "Country", data.getString("Country"));
            Utility.setSharedPreference(context, "CountryAlphaCode", data.getString("CountryAlphaCode"));
            Utility.setSharedPreference(context, "Language", data.getString("Language"));
            Utility.setSharedPreference(context, "Facility", data.getString("Facility"));
            Utility.setSharedPreference(context, "Availability", data.getString("Availability"));
            Utility.setSharedPreference(context, "ReviewCount", data.getString("ReviewCount"));
            Utility.setSharedPreference(context, "AvgRating", data.getString("AvgRating"));
            Utility.setSharedPreference(context, "Biography", data.getString("Biography"));
            Utility.setSharedPreference(context, "Email", data.getString("Email"));
            Utility.setSharedPreference(context, "Experience", data.getString("Experience"));
            Utility.setSharedPreference(context, "AvailabilityStatus", data.getString("AvailabilityStatus"));
            Utility.setSharedPreference(context, "AvailableFrom", data.getString("AvailableFrom"));
            Utility.setSharedPreference(context, "AvailableTo", data.getString("AvailableTo"));

            if (data.has("Description"))
                Utility.setSharedPreference(context, "Description", data.getString("Description"));
            if (data.has("ServiceableCity"))
                Utility.setSharedPreference(context, "ServiceableCity", data.getString("ServiceableCity"));

            // Stored as a JSON string so that setGallery can parse it back with Gson.
            Utility.setSharedPreference(context, "Gallerydata", data.getJSONObject("Gallerydata").toString());

            if (data.has("IDProofDocument"))
                Utility.setSharedPreference(context, "IDProofDocument", data.getString("IDProofDocument"));
            if (data.has("AddressProofDocument"))
                Utility.setSharedPreference(context, "AddressProofDocument", data.getString("AddressProofDocument"));
            if (data.has("Gender"))
                Utility.setSharedPreference(context, "Gender", data.getString("Gender"));
            if (data.has("City"))
                Utility.setSharedPreference(context, "City", data.getString("City"));
            // CityId and CountryId are read with getInt and stored as integer preferences, unlike
            // the other fields, which are stored as strings.
            if (data.has("CityId"))
                Utility.setIntegerSharedPreference(context, "CityId", data.getInt("CityId"));
            if (data.has("CountryId"))
                Utility.setIntegerSharedPreference(context, "CountryId", data.getInt("CountryId"));
            setDataInView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refetches each time the screen becomes visible, so changes made on the edit screens appear.
     * On first launch this runs right after onCreate, which also calls getProfile, so two requests
     * are sent.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getProfile();
    }
}
