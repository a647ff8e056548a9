package com.taltador.Utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.taltador.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks for the camera and storage. A missing permission is asked for at
 * once under request code 2, which every screen handles in onRequestPermissionsResult (and then
 * calls Utility.checkIfPermissionsGranted when something was refused).
 */
public class PermissionsUtils {

    public static final int REQUEST_CODE = 2;

    private static final String[] REQUIRED = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static PermissionsUtils instance;

    private PermissionsUtils() {
    }

    public static synchronized PermissionsUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionsUtils();
        }
        return instance;
    }

    /**
     * True when the camera and storage permissions are all granted. Otherwise the missing ones are
     * requested from the screen and false is returned; the answer arrives in the screen's
     * onRequestPermissionsResult.
     */
    public boolean requiredPermissionsGranted(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : REQUIRED) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }

    /**
     * True when the one permission is granted. Otherwise, with mode 0, it is requested (after a
     * toast naming label when the user refused it before); any other mode only checks.
     */
    public boolean isPermissionGranted(Context context, String permission, String label, int mode) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (mode == 0) {
            Activity activity = (Activity) context;
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                Utility.showToast(context, context.getString(R.string.utility_permission_needed, label));
            }
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }
        return false;
    }

    /**
     * True when an answer came back and every permission in it was granted.
     */
    public boolean areAllPermissionsGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
