/*
 * Drives CustomerEditProfileActivity through each editable field and the photo path. It then
 * checks the outcome in shared preferences, on the server and in the chat user preferences. The
 * answer helper runs whichever screen was started for a result, lets the test act in it, taps a
 * named button and feeds that screen's result back to the profile screen. The place picker and the
 * cropper are both handled that way. The second test takes a camera photo, recreates the screen
 * before the result arrives, and checks that the cropped image still reaches the profile image
 * view.
 */
package com.taltador.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.google.android.libraries.places.compat.ui.PlaceAutocompleteActivity;
import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.Utility.Utility;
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
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The traveller's own profile: name, gender, country, city, photo; the chat user follows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerEditProfileTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** Runs the screen a picker was started for, then hands its result back. */
    private static void answer(Activity screen, Class<? extends Activity> picker, String button, Consumer<Activity> use) {
        // Takes the profile screen's next start-for-result, so the helper must be called right
        // after the tap that starts the picker.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(picker, started.intent).setup().get();
        use.accept(opened);
        Screens.find(opened.getWindow().getDecorView(), Button.class, button).performClick();
        // The result is delivered against the original intent, which lets the profile screen match
        // it to its own request.
        shadowOf(screen).receiveResult(started.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    @Test
    public void savesNameGenderCountryCityAndPhotoAndTellsTheChat() throws Exception {
        JSONObject traveller = Fixtures.traveller("ep-trav@example.com", "Eve Edit", "");
        // The chat user id is set so the save has a chat user whose name and image can be checked
        // at the end.
        MobiComUserPreference.getInstance(RuntimeEnvironment.getApplication()).setUserId(traveller.getString("UniqueId"));
        // Granting storage permission first keeps a permission prompt from stopping the gallery
        // step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CustomerEditProfileActivity screen = Robolectric.buildActivity(CustomerEditProfileActivity.class).setup().get();

        ((EditText) screen.findViewById(R.id.et_profile_name)).setText("Eve Edited");
        screen.findViewById(R.id.radio_female).performClick();

        screen.findViewById(R.id.txt_profile_location).performClick();
        Dialog countries = ShadowDialog.getLatestDialog();
        ((EditText) countries.findViewById(com.hbb20.R.id.editText_search)).setText("France");
        RecyclerView countryList = countries.findViewById(com.hbb20.R.id.recycler_countryDialog);
        // The dialog's list is measured and laid out by hand; without that a RecyclerView has no
        // child views, and getChildAt(0) would return null.
        countryList.measure(0, 0);
        countryList.layout(0, 0, 1000, 1000);
        countryList.getChildAt(0).performClick();
        assertEquals("France", ((TextView) screen.findViewById(R.id.txt_profile_location)).getText().toString());

        screen.findViewById(R.id.txt_profile_city).performClick();
        answer(screen, PlaceAutocompleteActivity.class, "OK",
                places -> Screens.find(places.getWindow().getDecorView(), EditText.class, "City in FR").setText("Lyon"));

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        // The picture is 400 by 300, not square, so the later square check on the upload shows
        // that the crop step ran.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1E78C8);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Lets delayed main-thread work run for a second before the photo control is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.ll_select_pic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The picked picture is returned as a file Uri in the result's data, as a gallery app
        // returns its choice.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        answer(screen, CropImageActivity.class, "Crop", crop -> { });

        screen.findViewById(R.id.btn_save_profile).performClick();
        TestServer.await(() -> TestServer.dialogText().contains("Your profile has been updated."));
        assertEquals("Eve Edited", Utility.getSharedPreferences(screen, "Name"));
        assertEquals("Lyon", Utility.getSharedPreferences(screen, "City"));
        assertEquals("FR", Utility.getSharedPreferences(screen, "CountryAlphaCode"));
        // Gender 2 follows from the female radio button tapped earlier.
        assertEquals("2", Utility.getSharedPreferences(screen, "Gender"));
        String image = Utility.getSharedPreferences(screen, "UserImage");
        // The image link must lie under the server's /files/ path; it is fetched from there below.
        assertTrue(image.startsWith(TestServer.url + "/files/"));

        JSONObject login = TestServer.call("/buddyapp/buddy/login", new JSONObject().put("Email", "ep-trav@example.com")
                .put("Password", "secret1").put("UserType", "2"), null).getJSONObject("data");
        assertEquals("Eve Edited", login.getString("Name"));
        assertEquals("France", login.getString("Country"));
        assertEquals(image, login.getString("UserImage"));
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(image).openStream());
        // Equal width and height show that the 400 by 300 picture went through the crop before the
        // upload.
        assertEquals(uploaded.getWidth(), uploaded.getHeight());

        MobiComUserPreference chat = MobiComUserPreference.getInstance(screen);
        // The chat user changes after the save, so the test waits for its image link to match
        // before checking the name.
        TestServer.await(() -> image.equals(chat.getImageLink()));
        assertEquals("Eve Edited", chat.getDisplayName());
    }

    @Test
    public void aCameraPhotoTakenWhileTheScreenWasRecreatedIsCropped() throws Exception {
        Fixtures.traveller("ep-cam@example.com", "Cam Era", "GB");
        Fixtures.camera();
        org.robolectric.android.controller.ActivityController<CustomerEditProfileActivity> controller =
                Robolectric.buildActivity(CustomerEditProfileActivity.class).setup();
        Screens.tap(controller.get().findViewById(R.id.ll_select_pic));
        // The positive button of the source dialog takes the camera path.
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The camera intent carries the output Uri where the photo must be written, and the test
        // writes a PNG there as a camera app would.
        Uri photo = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = controller.get().getContentResolver().openOutputStream(photo)) {
            out.write(java.nio.file.Files.readAllBytes(Fixtures.png("snap", 0x2277dd).toPath()));
        }
        // the system recreates the screen while the camera app is in front
        CustomerEditProfileActivity screen = controller.recreate().get();
        // A camera result carries no data Intent; the photo is read from the output Uri given
        // earlier.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        answer(screen, CropImageActivity.class, "Crop", crop -> { });
        android.graphics.drawable.Drawable shown = ((android.widget.ImageView) screen.findViewById(R.id.imv_profile)).getDrawable();
        // After the crop the image view must hold a bitmap that is 300 pixels wide.
        assertEquals(300, ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getWidth());
    }
}
