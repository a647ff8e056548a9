/*
 * Shows the user's gallery in a two-column grid loaded from the server, lets the user add JPEG or
 * PNG pictures through the Matisse picker up to a total of ten, and deletes items on request.
 * getImages posts to the view endpoint, and setImages appends the parsed Gallery entries to
 * mImageGalleryList before refreshing GalleryAdapter. The floating button goes through
 * checkPermission to the picker. onActivityResult turns each chosen Uri into JPEG bytes in
 * mByteArray, and sendData uploads them and feeds the reply back through setImages. removeItem
 * deletes by id, then drops the row at the given position. The progress dialog opened by each
 * request is closed by the callback that handles its reply.
 */
package com.taltador.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Utility.ConvetBitmap;
import com.taltador.Utility.PathUtils;
import com.taltador.Utility.PermissionsUtils;
import com.taltador.Utility.Utility;
import com.taltador.adapter.GalleryAdapter;
import com.taltador.beans.Gallery;
import com.taltador.beans.ImageData;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.helper.Glide4Engine;
import com.taltador.interfaces.RequestCallbackWithAddon;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Methods and is its own click listener for the floating add button and the retry button.
 */
public class GalleryForBuddyActivity extends Methods implements View.OnClickListener {
    private Context mContext;
    private RecyclerView mRcGallery;
    private GalleryAdapter mGalleryAdapter;
    /**
     * Handed to GalleryAdapter at construction and changed in place before each adapter
     * notification. Its size drives the ten-image limit checked in hideFab, checkPermission and
     * the scroll listener.
     */
    private ArrayList<Gallery> mImageGalleryList = new ArrayList<>();
    /**
     * Pending upload payloads, one per picked Uri, consumed by the next sendData call. Entries
     * whose byte array is null are skipped when the request is built.
     */
    private ArrayList<ImageData> mByteArray = new ArrayList<>();
    private ImageView mUploadImage;
    private LinearLayout llInternet;
    private FloatingActionButton fab;
    private TextView txtConnection;
    private Button btnRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utility.setContentView(mContext, R.layout.activity_gallery_for_buddy_new);
        Utility.setUpToolbarWithColor(this, getString(R.string.label_gallery), 0, false);

        initView();
    }

    private void initView() {
        mRcGallery = findViewById(R.id.rc_gallery);
        mGalleryAdapter = new GalleryAdapter(mContext, mImageGalleryList, true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRcGallery.setLayoutManager(gridLayoutManager);

        mRcGallery.setAdapter(mGalleryAdapter);
        mRcGallery.setNestedScrollingEnabled(false);
        mRcGallery.setHasFixedSize(true);
        mUploadImage = findViewById(R.id.iv_no_image);
        llInternet = findViewById(R.id.ll_internet);
        txtConnection = findViewById(R.id.no_internet_available);
        btnRetry = findViewById(R.id.btn_retry);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        // Fetches only when online. Otherwise it shows the connection layout and hides the add
        // button, and the retry button calls getImages later.
        if (Utility.isConnectingToInternet(mContext)) {
            getImages();
        } else {
            netWorkOff();
        }


        mRcGallery.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Evaluates as dy > 0 || (dy < 0 && fab.isShown()). Any downward scroll hides the
                // button, and an upward scroll hides it only while it is visible.
                if (dy > 0 || dy < 0 && fab.isShown()) {
                    fab.hide();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // When scrolling stops, the button reappears only while fewer than ten images are
                // listed, the same limit hideFab applies.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mImageGalleryList.size() < 10) {
                        fab.show();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Hides the empty-gallery image and shows the connection layout, and hides the add button so
     * the picker cannot be opened while offline.
     */
    private void netWorkOff() {
        mUploadImage.setVisibility(View.GONE);
        llInternet.setVisibility(View.VISIBLE);
        fab.hide();
    }

    private void hideFab() {
        // Ten is the gallery cap: with 10 or more entries the add button is hidden, and with 9 it
        // is shown.
        if (mImageGalleryList.size() >= 10) {
            fab.hide();
        } else {
            fab.show();
        }
    }


    /**
     * This method is used for open the gallery or show dailog to open the camera
     */
    private void checkPermission() {

        // On API 23 and above, returns without opening the picker unless PermissionsUtils reports
        // the required permissions as granted. A grant for request code 2 in
        // onRequestPermissionsResult calls this method again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionsUtils.getInstance(mContext).requiredPermissionsGranted(mContext)) {

                return;
            }
        }
        // Counts the slots left under the ten-image cap. For example, 7 images leave 3, which
        // becomes maxSelectable, and 10 or more images return without opening the picker.
        int remainingData = 10 - mImageGalleryList.size();

        if (remainingData <= 0) {
            return;
        }

        // Request code 23 must match the check in onActivityResult. Camera capture uses the
        // authority formed from the application package name plus ".provider".
        Matisse.from(this)
                .choose(ofImage(), false)
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, mContext.getApplicationContext().getPackageName() + ".provider"))
                .maxSelectable(remainingData)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen._120sdp))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())
                .originalEnable(false)
                .autoHideToolbarOnSingleTap(true)
                .forResult(23);

    }


    /**
     * This method is used for show images in gallery or any images in phone
     *
     * @return image mime types
     */
    public static Set<MimeType> ofImage() {
        // Limits the picker to JPEG and PNG files and builds a new EnumSet on each call.
        return EnumSet.of(MimeType.JPEG, MimeType.PNG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only confirmed picker results for request code 23. A cancelled picker leaves
        // mByteArray and the list untouched.
        if (requestCode == 23 && resultCode == RESULT_OK) {
            int remaining_data = 10;
            if (mImageGalleryList != null && mImageGalleryList.size() > 0) {
                remaining_data = 10 - mImageGalleryList.size();
            }
            List<Uri> mSelected = Matisse.obtainResult(data);

            if (mSelected != null && mSelected.size() > 0) {

                // Each Uri yields one ImageData even when decoding fails, so a failed image adds
                // an entry that sendData then skips.
                for (Uri uri : mSelected) {
                    ImageData imageData = setImage(uri);
                    mByteArray.add(imageData);
                }
            }
            // Runs even when the selection is empty, in which case only the description field is
            // posted.
            sendData();
        }
    }

    /**
     * This methos is used for converting the picked image to JPEG bytes for sending the request to server
     *
     * @param uri
     * @return ImageData
     */
    private ImageData setImage(Uri uri) {
        ImageData imageData = new ImageData();
        try {
            // Decodes the full-size bitmap and passes it through ConvetBitmap.Mytransform. When
            // PathUtils resolves a file path, the bitmap is replaced by Utility.rotateImage's
            // result if that result is non-null and has a non-zero byte count.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
            bitmap = ConvetBitmap.Mytransform(bitmap);
            String path = null;
            // A failed path lookup is tolerated, and the bitmap is then encoded without the
            // rotation step.
            try {
                path = PathUtils.getPath(mContext, uri);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (path != null && !path.isEmpty()) {
                File file = new File(path);
                Bitmap orientBitmap = Utility.rotateImage(bitmap, file);
                if (orientBitmap != null && orientBitmap.getByteCount() > 0) {
                    bitmap = orientBitmap;
                }
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();


            // Quality 100 JPEG encoding also re-encodes PNG picks, so every uploaded part is JPEG
            // bytes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            Log.d("Bitmap", bitmap.getHeight() + " " + bitmap.getWidth());

            imageData.setByteArray(baos.toByteArray());
        } catch (Exception ex) {
            // Any failure to load, transform or encode is logged, and an ImageData without bytes
            // is returned instead of an exception propagating to onActivityResult.
            ex.printStackTrace();
        }
        return imageData;
    }

    @Override
    public void onClick(View view) {
        // When Utility.buttonClickTime returns false, the click is ignored for every button.
        if (!Utility.buttonClickTime()) {
            return;
        }
        switch (view.getId()) {
            case R.id.fab:
                checkPermission();
                break;
            case R.id.btn_retry:
                // Retry fetches again. Because setImages appends, the results are added after
                // whatever mImageGalleryList already holds.
                getImages();
                break;
            case R.id.btn_save:
                break;

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only request code 2. If every permission was granted the picker flow restarts,
        // otherwise Utility.checkIfPermissionsGranted takes over. Other codes go to the
        // superclass.
        switch (requestCode) {
            case 2:
                Log.d("Checking", "permissions: " + Arrays.asList(permissions) + ", grantResults:" + Arrays.asList(grantResults));
                if (PermissionsUtils.getInstance(mContext).areAllPermissionsGranted(grantResults)) {
                    checkPermission();

                } else {
                    Utility.checkIfPermissionsGranted(mContext);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * this method is used for call a get Image API
     */
    private void getImages() {
        // The dialog opened here is closed by whichever callback handles the reply, or by the
        // catch block when the request cannot be started.
        MyDialogProgress.open(mContext);
        try {
            // Posts an empty JSON object. The reply arrives through one of four callbacks:
            // success, failure, add-on or exception.
            new AqueryCall(this).postWithToken(ConstantUrl.VIEWGALLERY, new JSONObject(), new RequestCallbackWithAddon() {
                @Override
                public void onSuccess(JSONObject data, String message) {
                    llInternet.setVisibility(View.GONE);
                    setImages(data, message);
                }

                @Override
                public void onFailed(JSONObject data, String message) {
                    failed(data, message);
                }

                @Override
                public void onAddOn(JSONObject data, String message) {
                    // An add-on reply puts its message into the connection layout through
                    // Utility.setMsg and leaves the list unchanged.
                    Utility.setMsg(mContext, llInternet, txtConnection, message, 1, btnRetry);
                    closeProgress();
                }

                @Override
                public void onException(int code, String message) {
                    failed(code, message);
                    closeProgress();
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
            this.closeProgress();
        }
    }

    /**
     * this method is used to sync response ata to Gallery Arraylist
     *
     * @param data JsonObject response
     */
    private void setImages(JSONObject data, String msg) {
        try {
            // Reads data.Gallerydata.Gallery. A missing key throws JSONException, which is logged
            // and skips hideFab and the adapter refresh, but the dialog still closes below. An
            // empty object or empty array goes to failed instead.
            JSONObject jdata = data.getJSONObject("Gallerydata");
            if (jdata.length() != 0) {
                JSONArray jMatchesArray = jdata.getJSONArray("Gallery");

                if (jMatchesArray.length() > 0) {
                    Type type = new TypeToken<List<Gallery>>() {
                    }.getType();
                    List<Gallery> gallery = new Gson().fromJson(jMatchesArray.toString(), type);

                    // New entries go after the current ones, so the initial load and the upload
                    // reply share this method without clearing the list.
                    mImageGalleryList.addAll(mImageGalleryList.size(), gallery);


                } else {
                    failed(data, msg);
                }
            } else {
                failed(data, msg);
            }

            // Runs in the empty-reply cases as well, so the add button matches the current count
            // after every reply that parses.
            hideFab();
            mGalleryAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        closeProgress();
    }

    /**
     * this method is used to showing the error msg in to toast or ideally
     *
     * @param ErrorCode
     * @param ErrorMessage
     */
    private void failed(int ErrorCode, String ErrorMessage) {
        // With nothing listed yet, the error fills the screen layout with the default gallery icon
        // and retry button. Otherwise the grid stays and a toast carries the message.
        if (mImageGalleryList.size() == 0) {
            Utility.setErrorMsg(mContext, llInternet, txtConnection, ErrorMessage, R.drawable.ic_gallery_round_default, btnRetry);
        } else {
            Utility.showToast(mContext, ErrorMessage);
        }

        this.closeProgress();
    }

    /**
     * this methos is used to making visible errorLayout when request failed
     *
     * @param data otherDetails response from api
     * @param msg  server error message
     */
    private void failed(JSONObject data, String msg) {
        // Unlike the overload that takes an error code, this one shows no message when the list
        // already has items.
        if (mImageGalleryList.size() == 0) {
            Utility.setErrorMsg(mContext, llInternet, txtConnection, msg, R.drawable.ic_gallery_round_default, btnRetry);
        }
        this.closeProgress();
    }


    /**
     * this methos is used for closing the progress layout
     */
    private void closeProgress() {
        // Exceptions from closing are logged and swallowed. Some replies reach this method twice;
        // for example, onException calls failed, which closes the dialog, and then calls
        // closeProgress again.
        try {
            MyDialogProgress.close(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendData() {
        MyDialogProgress.open(mContext);
        Map<String, Object> mMap = new HashMap<>();

        // The description field is posted as an empty string.
        mMap.put("Description", "");

        // position counts only entries that have bytes, so part keys stay contiguous. For example,
        // bytes at list indices 0, 2 and 3 produce Gallery[0], Gallery[1] and Gallery[2]. Only
        // list indices below 10 are considered.
        int position = 0;
        for (int i = 0; i < mByteArray.size(); i++) {
            if (mByteArray.get(i).getByteArray() != null) {
                if (i < 10) {
                    mMap.put("Gallery[" + position + "]", mByteArray.get(i).getByteArray());
                    position++;
                }
            }
        }
        try {
            new AqueryCall(this).postWithToken(ConstantUrl.ADDGALLERY, mMap, new RequestCallbackWithAddon() {
                @Override
                public void onSuccess(JSONObject data, String message) {
                    llInternet.setVisibility(View.GONE);
                    // mByteArray is cleared after each outcome, so only the next selection is sent
                    // with the next upload.
                    mByteArray.clear();
                    setImages(data, message);

                }

                @Override
                public void onFailed(JSONObject data, String message) {
                    // A failure reply also discards the pending payloads, so the images must be
                    // picked again before another upload.
                    failed(data, message);
                    mByteArray.clear();
                }

                @Override
                public void onAddOn(JSONObject data, String message) {
                    // An add-on reply is shown as a toast here, not in the connection layout that
                    // getImages uses.
                    closeProgress();
                    Utility.showToast(mContext, message);
                    mByteArray.clear();
                }

                @Override
                public void onException(int code, String message) {
                    failed(code, message);
                    closeProgress();
                    mByteArray.clear();
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
            this.closeProgress();
            mByteArray.clear();
        }
    }

    /**
     * Deletes on the server by Id. The local row is removed only after success, so position must
     * still point at the same item when the reply arrives.
     */
    public void removeItem(int id, int position) {
        MyDialogProgress.open(mContext);
        try {
            JSONObject object = new JSONObject();
            object.put("Id", id);
            new AqueryCall(this).postWithToken(ConstantUrl.DELETEGALLERY, object, new RequestCallbackWithAddon() {
                @Override
                public void onSuccess(JSONObject data, String message) {
                    updateImageList(position, message);
                }

                @Override
                public void onFailed(JSONObject data, String message) {
                    Utility.showToast(mContext, message);
                    closeProgress();
                }

                @Override
                public void onAddOn(JSONObject data, String message) {
                    Utility.showToast(mContext, message);
                    closeProgress();
                }

                @Override
                public void onException(int code, String message) {
                    Utility.showToast(mContext, message);
                    closeProgress();
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
            this.closeProgress();
        }
    }

    private void updateImageList(int position, String msg) {
        this.closeProgress();
        Utility.showToast(mContext, msg);
        // Removes by index and then sends both a removal notification and a full refresh.
        this.mImageGalleryList.remove(position);
        mGalleryAdapter.notifyItemRemoved(position);
        mGalleryAdapter.notifyDataSetChanged();
        // Removing the last image reloads the gallery, and an empty reply then shows the error
        // layout through failed.
        if (mImageGalleryList.size() == 0) {
            getImages();
        }
        hideFab();
    }
}
