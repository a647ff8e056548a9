/*
 * Covers the buddy's EditProfileActivity end to end. The name, gender, mobile number, date of
 * birth, availability, experience, country, city and biography are filled in. A photo and an ID
 * proof are picked from the gallery and an address proof is taken with the camera, and each one
 * passes through the cropper. The save is checked against profileinfo and the chat preferences.
 * The crop and pickFromGallery helpers share the start-for-result flow, and waitPastGuards is
 * called before each tap that opens a dialog or picker. A second screen then checks that the
 * stored ID proof opens in ZoomActivity showing the downloaded image.
 */
package com.taltador.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.google.android.libraries.places.compat.ui.PlaceAutocompleteActivity;
import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import static com.taltador.Fixtures.BUDDY;
import static com.taltador.TestServer.json;
import static com.taltador.Screens.waitPastGuards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        // Fixtures.camera runs in setup, before any screen is built, ahead of the address proof's
        // camera step.
        Fixtures.camera();
    }

    /** Crops the picked image in the cropper stand-in and hands its result back to the screen. */
    private static void crop(EditProfileActivity edit) {
        // Takes the screen's next start-for-result, so this must follow right after the picker
        // result that starts the crop.
        ShadowActivity.IntentForResult cropRequest = shadowOf(edit).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
        // The cropper is finished by tapping the text Crop, and its result code and Intent are
        // passed back unchanged.
        Screens.find(cropper.getWindow().getDecorView(), TextView.class, "Crop").performClick();
        shadowOf(edit).receiveResult(cropRequest.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Picks a picture from the gallery (the picker's "Gallery" choice) for the control, then crops it. */
    private static void pickFromGallery(EditProfileActivity edit, int control, File picture) {
        waitPastGuards();
        edit.findViewById(control).performClick();
        // The negative button chooses the gallery, which the ACTION_PICK check right below
        // confirms.
        Screens.press(DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(edit);
    }

    @Test
    public void editsTheProfileWithPhotoAndProofsAndShowsASavedProof() throws Exception {
        JSONObject buddy = TestServer.user("1", Fixtures.email("Ravi"), "Ravi");
        TestServer.logIn(buddy);
        // ids of an earlier country and city, which a newly picked country and place unset
        com.taltador.Utility.Utility.setIntegerSharedPreference(RuntimeEnvironment.getApplication(), "CountryId", 75);
        com.taltador.Utility.Utility.setIntegerSharedPreference(RuntimeEnvironment.getApplication(), "CityId", 40);
        MobiComUserPreference chat = MobiComUserPreference.getInstance(RuntimeEnvironment.getApplication());
        // The chat user id is the buddy id with the B_ prefix, so the save has this chat user to
        // update with the new name and image.
        chat.setUserId("B_" + buddy.getString("Id"));
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The email comes from the logged-in buddy and is shown as soon as the screen opens.
        assertEquals(buddy.getString("Email"), ((TextView) edit.findViewById(R.id.txt_profile_email)).getText().toString());

        ((TextView) edit.findViewById(R.id.et_profile_name)).setText("Ravi Sharma");
        edit.findViewById(R.id.radio_male).performClick();
        ((TextView) edit.findViewById(R.id.et_profile_mobile)).setText("9812345678");
        waitPastGuards();
        edit.findViewById(R.id.txt_profile_dob).performClick();
        // pickDate answers the date dialog the tap opened; the saved DOB then comes back as
        // 1990-05-04.
        Screens.pickDate(java.time.LocalDate.of(1990, 5, 4));

        // available between two dates
        waitPastGuards();
        edit.findViewById(R.id.txt_profile_avaibility).performClick();
        android.app.Dialog availability = ShadowDialog.getLatestDialog();
        // The available choice is followed by the from and to dates; the field then shows both,
        // joined by to.
        availability.findViewById(R.id.radio_available).performClick();
        waitPastGuards();
        availability.findViewById(R.id.txt_from_date).performClick();
        Screens.pickDate(java.time.LocalDate.of(2030, 1, 10));
        waitPastGuards();
        availability.findViewById(R.id.txt_to_date).performClick();
        Screens.pickDate(java.time.LocalDate.of(2030, 2, 20));
        availability.findViewById(R.id.btn_save).performClick();
        assertEquals("2030-01-10 to 2030-02-20", ((TextView) edit.findViewById(R.id.txt_profile_avaibility)).getText().toString());

        waitPastGuards();
        edit.findViewById(R.id.txt_profile_experience).performClick();
        // The experience picker is a DialogFragment, so the looper is idled to add it and the
        // newest fragment's dialog is taken.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog experience = ((androidx.fragment.app.DialogFragment) edit.getSupportFragmentManager().getFragments()
                .get(edit.getSupportFragmentManager().getFragments().size() - 1)).getDialog();
        Screens.find(experience.getWindow().getDecorView(), TextView.class, "3-5 Years").performClick();
        Screens.find(experience.getWindow().getDecorView(), TextView.class, "OK").performClick();
        assertEquals("3-5 Years", ((TextView) edit.findViewById(R.id.txt_profile_experience)).getText().toString());

        // the country from the country picker, then the city from the place picker
        com.hbb20.CountryCodePicker ccp = edit.findViewById(R.id.ccp);
        // Setting the country on the picker directly must put the country's name, India, in the
        // location field.
        ccp.setCountryForNameCode("IN");
        assertEquals("India", ((TextView) edit.findViewById(R.id.txt_profile_location)).getText().toString());
        waitPastGuards();
        edit.findViewById(R.id.txt_profile_city).performClick();
        ShadowActivity.IntentForResult place = shadowOf(edit).getNextStartedActivityForResult();
        PlaceAutocompleteActivity picker = Robolectric.buildActivity(PlaceAutocompleteActivity.class, place.intent).setup().get();
        // The city is typed in the place picker's first field, and OK returns it as the place
        // result.
        Screens.typeFirstField(picker.getWindow().getDecorView(), "Agra");
        Screens.find(picker.getWindow().getDecorView(), TextView.class, "OK").performClick();
        shadowOf(edit).receiveResult(place.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Agra", ((TextView) edit.findViewById(R.id.txt_profile_city)).getText().toString());
        ((TextView) edit.findViewById(R.id.et_profile_biography)).setText("Walks in Agra and around the Taj.");

        // photo and ID proof from the gallery, the address proof from the camera
        pickFromGallery(edit, R.id.ll_select_pic, Fixtures.png("face", 0x8844aa));
        pickFromGallery(edit, R.id.btn_upload_id, Fixtures.png("idcard", 0x448844));
        waitPastGuards();
        edit.findViewById(R.id.btn_upload_add).performClick();
        // The positive button chooses the camera, so this proof takes the ACTION_IMAGE_CAPTURE
        // path checked below.
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes a PNG to the output Uri itself, then returns RESULT_OK with no data, as
        // a camera result has.
        try (OutputStream out = edit.getContentResolver().openOutputStream(photo)) {
            out.write(Files.readAllBytes(Fixtures.png("bill", 0xaa4444).toPath()));
        }
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(edit);

        edit.findViewById(R.id.btn_save_profile).performClick();
        TestServer.await(() -> TestServer.dialogText().contains("Your profile has been updated."));
        JSONObject saved = TestServer.call(BUDDY + "profileinfo", json(), buddy.getString("Token")).getJSONObject("data");
        assertEquals("Ravi Sharma", saved.getString("Name"));
        // Gender 1 follows the male radio button; AvailabilityStatus 1 and AvailableTo follow the
        // available choice and its to date.
        assertEquals("1", saved.getString("Gender"));
        assertEquals("9812345678", saved.getString("MobileNumber"));
        assertEquals("1990-05-04", saved.getString("DOB"));
        assertEquals("1", saved.getString("AvailabilityStatus"));
        assertEquals("2030-02-20", saved.getString("AvailableTo"));
        assertEquals("3-5 Years", saved.getString("Experience"));
        assertEquals("India", saved.getString("Country"));
        assertEquals("IN", saved.getString("CountryAlphaCode"));
        assertEquals("Agra", saved.getString("City"));
        // Both ids were preset to 75 and 40 before the screen opened; a saved 0 shows that the new
        // country and place cleared them.
        assertEquals(0, saved.getInt("CountryId"));
        assertEquals(0, saved.getInt("CityId"));
        // Each stored image path must download to a non-empty body, which shows all three uploads
        // arrived.
        for (String image : new String[]{"UserImage", "IDProofDocument", "AddressProofDocument"}) {
            assertTrue(TestServer.get(saved.getString(image)).length() > 0);
        }
        // The chat user changes after the save, so the name is awaited first and the image link is
        // compared after it.
        TestServer.await(() -> "Ravi Sharma".equals(chat.getDisplayName()));
        assertEquals(saved.getString("UserImage"), chat.getImageLink());

        // the saved ID proof opens full screen
        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        again.findViewById(R.id.imv_id_proof).performClick();
        Intent zoomIntent = shadowOf(again).getNextStartedActivity();
        assertEquals(saved.getString("IDProofDocument"), zoomIntent.getStringExtra("IMAGE"));
        ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, zoomIntent).setup().get();
        ImageView shown = zoom.findViewById(R.id.iv_zoom);
        // The wait ends once the view holds a bitmap that was not made from the id_card drawable
        // resource, that is, once the downloaded image has replaced it.
        TestServer.await(() -> shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && shadowOf(shown.getDrawable()).getCreatedFromResId() != R.drawable.id_card);
    }
}
