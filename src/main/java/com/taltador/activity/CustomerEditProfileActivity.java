/*
 * Lets a signed-in customer edit their name, gender, country, city and profile photo. It pre-fills
 * the form from shared preferences, validates it, and posts the changes to
 * ConstantUrl.UPDATE_PROFILE_TRAVELLER. It then writes the server's answer back to shared
 * preferences and pushes the new name and image to the Applozic chat user. A photo comes from the
 * camera or the gallery, usually passes through a square crop, and is turned into JPEG bytes held
 * in userImageBytes until the save. The activity-result codes 1, 2, 997 and the crop code pick
 * which branch handles each returned result. mImageCaptureUri and isForCamera carry state across
 * the camera round trip and permission prompts.
 */
package com.taltador.activity;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.FileProvider;

import com.androidquery.AQuery;
import com.applozic.mobicomkit.api.account.user.UserClientService;
import com.taltador.R;
import com.taltador.Utility.PermissionsUtils;
import com.taltador.Utility.Utility;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.AlertBox;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.hbb20.CountryCodePicker;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for the save button, the photo area and the country and city
 * fields.
 */
public class CustomerEditProfileActivity extends Methods implements
        View.OnClickListener {
    private static final String TAG = CustomerEditProfileActivity.class.getName();
    /**
     * Request codes are matched in imageResult, and 997 is used for the city lookup, so all of
     * them must stay distinct from each other and from CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_FILE = 2;
    /**
     * 0 means no pick has been started, 1 means camera and 2 means gallery.
     * onRequestPermissionsResult reads it to repeat the right pick once permission is granted.
     */
    public int isForCamera = 0;
    /**
     * "0" means no gender chosen and blocks saving in checkValidation. "1" is male and "2" is
     * female, matching the values stored under the "Gender" preference.
     */
    String gender = "0";
    private Context context;
    private EditText etProfileName;
    private TextView txtProfileEmail, txtProfileLocation, txtProfileCity;
    private CircleImageView imvProfile;
    private AppCompatRadioButton radioMale, radioFemale;
    private Uri mImageCaptureUri;
    private Bitmap bitmap = null;
    /**
     * Stays null until an image is processed, and updateProfile then sends an empty string in its
     * place.
     */
    private byte[] userImageBytes;
    private CountryCodePicker ccp;
    private boolean checked;
    private AlertBox alertBox;
    private String oldCountry;
    /**
     * Holds the picker's country name code. It is passed to the city search and sent as
     * CountryAlphaCode.
     */
    private String countryAplha = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The camera app can outlast this instance; the URI its photo goes to comes back with the state.
        if (savedInstanceState != null)
            mImageCaptureUri = savedInstanceState.getParcelable("captureUri");
        // The layout must be set before initView, because initView looks up every view by id.
        Utility.setContentView(context, R.layout.activity_customer_edit_profile);
        Utility.setUpToolbar(context, "");
        initView();
    }

    private void initView() {
        alertBox = new AlertBox(context);
        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        etProfileName = (EditText) findViewById(R.id.et_profile_name);
        txtProfileEmail = (TextView) findViewById(R.id.txt_profile_email);
        txtProfileLocation = (TextView) findViewById(R.id.txt_profile_location);
        imvProfile = (CircleImageView) findViewById(R.id.imv_profile);
        txtProfileCity = (TextView) findViewById(R.id.txt_profile_city);
        radioMale = (AppCompatRadioButton) findViewById(R.id.radio_male);
        radioFemale = (AppCompatRadioButton) findViewById(R.id.radio_female);

        // Acts only when a button becomes checked. Each button's state is set by comparing it with
        // the one clicked, so the other one is cleared. That nested setChecked(false) calls back
        // with b false and is ignored, so there is no loop.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    radioMale.setChecked(radioMale == compoundButton);
                    radioFemale.setChecked(radioFemale == compoundButton);
                    if (radioFemale.isChecked()) {
                        gender = "2";
                    }
                    if (radioMale.isChecked()) {
                        gender = "1";
                    }
                }
            }
        };

        radioMale.setOnCheckedChangeListener(onCheckedChangeListener);
        radioFemale.setOnCheckedChangeListener(onCheckedChangeListener);

        findViewById(R.id.btn_save_profile).setOnClickListener(this);
        findViewById(R.id.ll_select_pic).setOnClickListener(this);
        txtProfileLocation.setOnClickListener(this);
        txtProfileCity.setOnClickListener(this);

        countryPickerListener();
        setDataInView();

    }

    /**
     * Fills the form from the values that saveProfileData stores. City and country code replace
     * the defaults only when they are non-empty.
     */
    private void setDataInView() {
        etProfileName.setText(Utility.getSharedPreferences(context, "Name"));
        etProfileName.setSelection(etProfileName.getText().length());
        txtProfileEmail.setText(Utility.getSharedPreferences(context, "Email"));
        txtProfileLocation.setText(Utility.getSharedPreferences(context, "Country"));
        if (!Utility.getSharedPreferences(context, "City").isEmpty())
            txtProfileCity.setText(Utility.getSharedPreferences(context, "City"));
        if (!Utility.getSharedPreferences(context, "CountryAlphaCode").isEmpty())
            countryAplha = Utility.getSharedPreferences(context, "CountryAlphaCode");

        // Loads the stored image URL with memory and file caching, falling back to the avtar_white
        // drawable.
        new AQuery(context).id(imvProfile).image(Utility.getSharedPreferences(context, "UserImage"), true, true, 0, R.drawable.avtar_white);
        if (Utility.getSharedPreferences(context, "Gender").equalsIgnoreCase("1")) {
            // setChecked(true) also fires the listener, which sets gender. The explicit assignment
            // keeps gender right even if the button was already checked.
            radioMale.setChecked(true);
            gender = "1";
        } else if (Utility.getSharedPreferences(context, "Gender").equalsIgnoreCase("2")) {
            radioFemale.setChecked(true);
            gender = "2";
        } else {
            // With no stored gender, both buttons are cleared and gender stays "0", so the user
            // must choose before saving.
            radioFemale.setChecked(false);
            radioMale.setChecked(false);
        }

    }

    private void countryPickerListener() {
        ccp.setCcpDialogShowPhoneCode(false);
        // Compares the newly picked country with the displayed one and clears the city only on a
        // real change. For example, switching from India to Spain empties the city, while picking
        // India again keeps it.
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                try {
                    oldCountry = txtProfileLocation.getText().toString();
                    if (!oldCountry.equals(ccp.getSelectedCountryName()))
                        txtProfileCity.setText("");
                    txtProfileLocation.setText(ccp.getSelectedCountryName());
                    countryAplha = ccp.getSelectedCountryNameCode();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save_profile:
                checkValidation();
                break;

            case R.id.txt_profile_city:
                // The city search needs a country first, because countryAplha is passed to it. The
                // search opens only when Utility.buttonClickTime1() returns true, and its result
                // returns under request code 997.
                if (txtProfileLocation.getText().toString().isEmpty()) {
                    Utility.showToast(context, getString(R.string.select_country));
                } else {
                    if (Utility.buttonClickTime1())
                        Utility.startAddressActivity(context, 997, countryAplha);
                }
                break;

            case R.id.txt_profile_location:
                ccp.launchCountrySelectionDialog();
                break;

            case R.id.ll_select_pic:
                alertBox.openDialogImage();
                break;
            default:
                break;
        }
    }

    /**
     * isForCamera is set before the permission check, so if permissions are missing this method
     * can be called again from onRequestPermissionsResult.
     */
    public void pickFromCamera() {
        isForCamera = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionsUtils.getInstance(context).requiredPermissionsGranted(context))
                return;
        }
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Up to API 23 the photo goes to a file: URI at the external storage root, named after the
        // app. Newer versions must share a content URI through FileProvider, because passing file:
        // URIs to another app throws on API 24 and later.
        if (Build.VERSION.SDK_INT <= 23) {
            String fileName = "/" + getString(R.string.app_name) + ".jpg";
            mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + fileName));

        } else {
            mImageCaptureUri = FileProvider.getUriForFile(context,
                    getApplicationContext().getPackageName() + ".provider", Utility.createImageFile());
        }

        // The camera writes the full-size photo to mImageCaptureUri. imageResult reads it from
        // there rather than from the returned intent.
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        mIntent.putExtra("return-data", true);

        startActivityForResult(mIntent, PICK_FROM_CAMERA);
    }

    /**
     * Only write-external-storage permission is checked here. The picked image's URI arrives as
     * data.getData() under PICK_FROM_FILE.
     */
    public void pickFromGallery() {
        isForCamera = 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionsUtils.getInstance(context).isPermissionGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE", "Write External Storage", 0))
                return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_FROM_FILE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled here. When every permission is granted, the pick recorded
        // in isForCamera is retried; with isForCamera at 0, nothing is retried.
        switch (requestCode) {
            case 2:
                Log.d("Checking", "permissions: " + Arrays.asList(permissions) + ", grantResults:" + Arrays.asList(grantResults));
                if (PermissionsUtils.getInstance(context).areAllPermissionsGranted(grantResults)) {
                    if (isForCamera == 1)
                        pickFromCamera();
                    else if (isForCamera == 2)
                        pickFromGallery();
                } else {
                    Utility.checkIfPermissionsGranted(context);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Camera and gallery results both go to beginCrop. Only the crop result is decoded, normalised
     * with Mytransform and rotateImage, and compressed to JPEG at quality 80.
     */
    private void imageResult(int requestCode, Intent data) {
        Uri resultUri;
        switch (requestCode) {
            case PICK_FROM_CAMERA:
                beginCrop(mImageCaptureUri);
                break;
            case PICK_FROM_FILE:
                // Gallery results replace mImageCaptureUri with the picked URI before cropping.
                mImageCaptureUri = data.getData();
                beginCrop(mImageCaptureUri);
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                resultUri = result.getUri();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), resultUri);
                    bitmap = Utility.Mytransform(bitmap);
                    // rotateImage is given a File built from the URI path, so it works from the
                    // cropped file's location on disk.
                    bitmap = Utility.rotateImage(bitmap, new File(resultUri.getPath()));
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    userImageBytes = stream.toByteArray();
                    // Only the 300×300 copy is displayed. userImageBytes keeps the full-size JPEG for
                    // upload.
                    Bitmap newImage = Bitmap.createScaledBitmap(bitmap, 300, 300, false);
                    imvProfile.setImageBitmap(newImage);
                    imvProfile.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void beginCrop(Uri source) {
        try {
            // The source is decoded in full only to measure it. getByteCount is width × height ×
            // bytes per pixel, so a 4000×3000 ARGB_8888 photo is 48,000,000 bytes, below the
            // 104,857,600 limit, and is cropped. A 6000×5000 one is 120,000,000 bytes and is not.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), source);
            long size = bitmap.getByteCount();

            // Very large images skip cropping and are used directly
            if (size > 100 * 1024 * 1024) {
                setImage(source);
            } else {
                // Forces a square 1:1 crop. The result returns through onActivityResult with
                // CropImage's own request code.
                CropImage.activity(source)
                        .setAspectRatio(1, 1)
                        .start(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as the crop branch in imageResult, but starts from the uncropped
     * source and compresses at JPEG quality 100.
     */
    private void setImage(Uri source) {
        try {
            Bitmap mBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), source);
            mBitmap = Utility.Mytransform(mBitmap);

            mBitmap = Utility.rotateImage(mBitmap, new File(source.getPath()));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            userImageBytes = stream.toByteArray();
            Bitmap newImage = Bitmap.createScaledBitmap(mBitmap, 300, 300, false);
            imvProfile.setImageBitmap(newImage);
            imvProfile.requestFocus();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "captureUri" key that onCreate reads back.
        outState.putParcelable("captureUri", mImageCaptureUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so any image picked earlier in this session
        // stays in userImageBytes.
        if (resultCode == RESULT_OK) {
            // 997 is the city lookup: PlaceAutocomplete.getPlace rebuilds the chosen place from
            // the intent, and only its name is kept. Every other code goes to imageResult, which
            // ignores codes it does not know.
            if (requestCode == 997) {
                Place place;
                place = PlaceAutocomplete.getPlace(this, data);
                Log.i(TAG, "Place: " + place.getName());
                txtProfileCity.setText(place.getName().toString());
            } else {
                imageResult(requestCode, data);
            }
        }
    }

    /**
     * Checks gender, name, country and city in that order and reports only the first failure. The
     * request is sent only when all four pass.
     */
    private void checkValidation() {
        String email = txtProfileEmail.getText().toString().trim();
        String name = etProfileName.getText().toString().trim();
        String location = txtProfileLocation.getText().toString().trim();
        String city = txtProfileCity.getText().toString().trim();

        if (gender.equalsIgnoreCase("0")) {
            Utility.showToast(context, getString(R.string.select_gender));
        } else if (name.isEmpty()) {
            etProfileName.setError(getString(R.string.blank_field, getString(R.string.full_name)));
            etProfileName.requestFocus();
        } else if (location.isEmpty()) {
            Utility.showToast(context, getString(R.string.blank_field, getString(R.string.location)));
        }  else if (city.isEmpty()) {
            Utility.showToast(context, getString(R.string.blank_field, getString(R.string.city)));
        } else {
            updateProfile(email, name, location, city);
        }

    }

    private void updateProfile(String email, String name, String location, String city) {
        // The progress dialog opened here is closed in every callback; on success it is closed
        // inside saveProfileData.
        MyDialogProgress.open(context);
        Map<String, Object> params = new HashMap<>();
        params.put("Name", name);
        params.put("Country", location);
        params.put("City", city);
        // Sends the raw JPEG bytes when a new image was chosen, and an empty string otherwise.
        params.put("UserImage", userImageBytes == null ? "" : userImageBytes);
        params.put("Gender", gender);
        params.put("CountryAlphaCode", countryAplha);
        new AqueryCall(this).postWithToken(ConstantUrl.UPDATE_PROFILE_TRAVELLER, params, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject data, String message) {
                saveProfileData(data, message);
            }

            @Override
            public void onFailed(JSONObject data, String message) {
                Utility.showToast(context, message);
                MyDialogProgress.close(context);
            }

            @Override
            public void onException(int errorCode, String message) {
                MyDialogProgress.close(context);
                Utility.showToast(context, message);
            }
        }, false);

    }

    /**
     * Name, UserImage, Country and Gender use getString, which throws when a key is missing. The
     * catch then skips the remaining keys and the Applozic update, but the message dialog still
     * opens and the progress dialog closes.
     */
    private void saveProfileData(JSONObject jsonObject, String message) {
        try {
            JSONObject response = jsonObject.getJSONObject("data");
            Utility.setSharedPreference(context, "Name", response.getString("Name"));
            Utility.setSharedPreference(context, "UserImage", response.getString("UserImage"));
            Utility.setSharedPreference(context, "Country", response.getString("Country"));
            Utility.setSharedPreference(context, "Gender", response.getString("Gender"));
            if (response.has("City"))
                Utility.setSharedPreference(context, "City", response.getString("City"));
            if (response.has("CountryAlphaCode"))
                Utility.setSharedPreference(context, "CountryAlphaCode", response.getString("CountryAlphaCode"));
            // Runs after the preferences are written, because updateApplozic reads the new Name
            // and UserImage from them.
            updateApplozic();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertBox box = new AlertBox(context);
        box.openMessageWithFinish(message, getString(R.string.ok), "", false);
        MyDialogProgress.close(context);

    }

    /**
     * Sends the chat update on a new thread so it stays off the main thread. The chat username is
     * "B_" plus the stored Id when UserType is "1", otherwise "T_" plus the Id. For example,
     * UserType "1" with Id "42" gives "B_42". Failures are only logged.
     */
    public void updateApplozic() {

        try {
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        String username;
                        if (Utility.getSharedPreferences(context, "UserType").equalsIgnoreCase("1")) {
                            username = "B_" + Utility.getSharedPreferences(context, "Id");
                        } else {
                            username = "T_" + Utility.getSharedPreferences(context, "Id");
                        }

                        UserClientService userClientService = new UserClientService(context);
                        userClientService.updateDisplayNameORImageLink(Utility.getSharedPreferences(context, "Name"),
                                Utility.getSharedPreferences(context, "UserImage"),
                                "", "", "", null, username);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            };
            t.start();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
