/*
 * Activity screen that creates or edits a travel note with a title, description, link, city, an
 * optional reminder date and time, and up to three attached images or documents. It opens in one
 * of three ways: with a note parcel and its list position, with a note id that it fetches from the
 * server, or blank, and a city may be preselected through the "data" extra. mFileList is the list
 * the horizontal RecyclerView adapter shows, and every add or remove is followed by an adapter
 * notify. Saving validates the fields, builds a map that includes the local files, and posts it to
 * ADD_MY_NOTE. myNotes, isUpdate and isSaved decide what finish() hands back to the caller.
 */
package com.taltador.tripplanner.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applozic.mobicomkit.api.attachment.FileClientService;
import com.applozic.mobicommons.file.FileUtils;
import com.taltador.R;
import com.taltador.Utility.ConvetBitmap;
import com.taltador.Utility.DateTimePicker;
import com.taltador.Utility.PathUtils;
import com.taltador.Utility.PermissionsUtils;
import com.taltador.Utility.Utility;
import com.taltador.activity.SelectCountryCity;
import com.taltador.activity.SplashActivity;
import com.taltador.beans.CityCountryData;
import com.taltador.constant.Constant;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.AlertBox;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.helper.Glide4Engine;
import com.taltador.interfaces.RequestCallbackWithAddon;
import com.taltador.interfaces.UpdateChanges;
import com.taltador.tripplanner.adapter.DocumentNoteListAdapter;
import com.taltador.tripplanner.model.Notes.MyNotes;
import com.taltador.tripplanner.model.Notes.NotesDocument;
import com.google.gson.Gson;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * A single onClick routes clicks from the city, date, time, upload and save views.
 */
public class AddEditNoteActivity extends Methods implements View.OnClickListener {
    private Context mContext;
    private TextView tvSelectDate, tvSelectTime, tvSelectCity, tvUploadDoc;
    private EditText etTitle, etDesc, etLink;
    private Button btnSave;
    private CityCountryData cityCountryData;
    /**
     * Name of the chosen city, sent as "City" and compared with the picker's result in
     * onActivityResult.
     */
    private String mCity = "";
    /**
     * Sent as "CityId" and passed to the city picker as its "data" extra.
     */
    private int cityId;
    /**
     * Null while creating a note. It is set from the intent parcel, from the REMINDER_DETAIL
     * response, or from the ADD_MY_NOTE response. When it is set, its Id goes into the save map.
     */
    private MyNotes myNotes;
    private RecyclerView mRcDocument;
    private DocumentNoteListAdapter mDocumentAdapter;
    private LinearLayoutManager rLlmDocument;
    /**
     * Request code for the system document picker, checked in onActivityResult after the 1411 and
     * REQUEST_CODE_CHOOSE branches.
     */
    private int PICK_FROM_DOC = 1;
    /**
     * This same list instance is handed to the adapter. The three-item cap is checked at the
     * upload click and again in pickImage.
     */
    private ArrayList<NotesDocument> mFileList = new ArrayList<>();
    /**
     * Stays -1 unless the caller passed one, and is returned unchanged in the result.
     */
    private int position = -1;
    /**
     * Set true after a successful save or document delete. finish() sets a result only when this
     * is true and myNotes is non-null.
     */
    private boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout must be set before initView, because initView looks up the views.
        Utility.setContentView(mContext, R.layout.activity_add_edit_note);
        Utility.setUpToolbarWithColor(this, getString(R.string.label_add_note),
                0, false);
        initView();
    }

    private void initView() {
        // A "MyNote" extra means an edit with local data. An "Id" extra means the note must be
        // fetched first. With neither, the screen creates a new note.
        if (getIntent() != null) {
            if (getIntent().hasExtra("MyNote")) {
                position = getIntent().getIntExtra("position", -1);
                myNotes = getIntent().getParcelableExtra("MyNote");
                ((TextView) findViewById(R.id.toolbar_title)).
                        setText(Html.fromHtml(getString(R.string.label_edit_note)));
            } else if (getIntent().hasExtra("Id")) {
                // The request is asynchronous, so its callback fills the fields only after the
                // views below have been bound.
                getNotes();
            }
        }

        tvSelectCity = findViewById(R.id.tv_select_city);
        tvSelectDate = findViewById(R.id.tv_select_date);
        tvSelectTime = findViewById(R.id.tv_select_time);
        mRcDocument = findViewById(R.id.rc_doc);
        btnSave = findViewById(R.id.btn_save);
        tvSelectCity.setOnClickListener(this);
        tvSelectDate.setOnClickListener(this);
        tvSelectTime.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        findViewById(R.id.tv_upload_doc).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        etTitle = findViewById(R.id.et_title);
        etDesc = findViewById(R.id.et_desc);
        etLink = findViewById(R.id.et_link);

        // The adapter shares mFileList, so there is no separate copy to keep in sync.
        mDocumentAdapter = new DocumentNoteListAdapter(mContext, mFileList, true);
        rLlmDocument = new LinearLayoutManager(mContext);
        rLlmDocument.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRcDocument.setLayoutManager(rLlmDocument);
        mRcDocument.setAdapter(mDocumentAdapter);
        mRcDocument.setNestedScrollingEnabled(false);
        mRcDocument.setHasFixedSize(true);

        // A preselected city is applied first, and setValues then overwrites it with the note's
        // own city when editing.
        cityCountryData = getIntent().getParcelableExtra("data");
        if (cityCountryData != null) {
            mCity = cityCountryData.getCityName();
            cityId = cityCountryData.getCityId();
            tvSelectCity.setText(cityCountryData.getCityName());
        }
        if (myNotes != null) {
            setValues();
        }
    }

    /**
     * Copies myNotes into the form and appends its server documents to mFileList.
     */
    private void setValues() {
        if (myNotes != null) {
            mCity = myNotes.getCity();
            cityId = myNotes.getCityId();
            tvSelectCity.setText(myNotes.getCity());
            Utility.isEmptyDate(mContext, myNotes.getRemindDate(),
                    tvSelectDate, "");
            // The time is shown only when the date resolved to visible text. Otherwise the time is
            // cleared, which keeps the pair consistent with the both-or-neither rule in
            // checkValidation.
            if (!tvSelectDate.getText().toString().isEmpty()) {
                Utility.isEmptyTime(mContext, myNotes.getRemindTime(), tvSelectTime);
            } else {
                tvSelectTime.setText("");
            }
            etDesc.setText(myNotes.getDescription());
            etLink.setText(myNotes.getLink());
            etTitle.setText(myNotes.getTitle());
            // Puts the cursor at the end of the prefilled title.
            etTitle.setSelection(etTitle.getText().length());
            if (myNotes.getDoc() != null && !myNotes.getDoc().isEmpty()) {
                mFileList.addAll(myNotes.getDoc());
                mDocumentAdapter.notifyDataSetChanged();
                if (mFileList.size() > 0) {
                    mRcDocument.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // When Utility.buttonClickTime1 returns false, the click is dropped entirely.
        if (!Utility.buttonClickTime1()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_select_city:
                // Request code 1411 is handled first in onActivityResult.
                startActivityForResult(new Intent(mContext, SelectCountryCity.class)
                                .putExtra("type", 6).putExtra("data", cityId),
                        1411);
                break;
            case R.id.tv_select_date:
                // After a new date is picked, DateTimePicker.setDate is called with both views
                // only if a time is already shown.
                Utility.openCalendarDialog(mContext, tvSelectDate, new UpdateChanges() {
                    @Override
                    public void onSuccess() {
                        if (!tvSelectTime.getText().toString().isEmpty()) {
                            DateTimePicker.setDate(tvSelectDate, tvSelectTime);
                        }
                    }
                });
                break;
            case R.id.tv_select_time:
                // Null-pointer and illegal-argument failures from the time picker are only logged.
                try {
                    new DateTimePicker(mContext).setTime(tvSelectTime,
                            tvSelectDate, new UpdateChanges() {
                                @Override
                                public void onSuccess() {
                                }
                            });
                } catch (NullPointerException n) {
                    n.printStackTrace();
                } catch (IllegalArgumentException l) {
                    l.printStackTrace();
                }
                break;
            case R.id.tv_upload_doc:
                // The count includes documents already on the server, so a note with three
                // attachments accepts no more until one is removed.
                if (mFileList.size() >= 3) {
                    Utility.showToast(mContext, "You can not upload more than 3 documents.");
                    break;
                }
                // On API 23 and later without the permissions, nothing opens here.
                // onRequestPermissionsResult opens the dialog for request code 2 once every
                // permission is granted.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !PermissionsUtils.getInstance(mContext)
                        .requiredPermissionsGranted(mContext)) {
                    break;
                } else {
                    openDialog();
                }
                break;
            case R.id.btn_save:
                checkValidation();
                break;
        }
    }

    /**
     * Checks run in this order: city required, reminder date and time both set or both empty,
     * title required, then the link is normalized and checked. The first failure shows a toast and
     * stops.
     */
    private void checkValidation() {
        String title, desc, city, date, time, link;
        link = etLink.getText().toString().trim();
        desc = etDesc.getText().toString().trim();
        title = etTitle.getText().toString().trim();
        city = tvSelectCity.getText().toString().trim();
        date = tvSelectDate.getText().toString().trim();
        time = tvSelectTime.getText().toString().trim();

        if (city.isEmpty()) {
            Utility.showToast(mContext, getString(R.string.select_city));
            return;
        } else if (!date.isEmpty() && time.isEmpty()) {
            Utility.showToast(mContext, getString(R.string.please,
                    getString(R.string.label_select_r_time).toLowerCase()));
            return;
        } else if (date.isEmpty() && !time.isEmpty()) {
            Utility.showToast(mContext, getString(R.string.please,
                    getString(R.string.label_select_r_date).toLowerCase()));
            return;
        }

        // From here on, time holds the server format. That value is sent as RemindTime and also
        // used to build UTCtime.
        if (!time.isEmpty()) {
            time = DateTimePicker.convertFormat(time, DateTimePicker.mDfAppTime,
                    DateTimePicker.mDfServerTime);
        }
        if (title.isEmpty()) {
            Utility.showToast(mContext, getString(R.string.blank_field,
                    getString(R.string.label_title)));
            return;
        } else if (!link.isEmpty()) {
            if (!link.startsWith("http://") && !link.startsWith("https://")) {
                link = "http://" + link;
            }
            if (!Utility.isValidUrl(link)) {
                Utility.showToast(mContext, "Please enter valid link");
                return;
            }
        }

        Map<String, Object> mMap = new HashMap<>();
        mMap.put(Constant.TITLE_CAP, title);
        mMap.put("Description", desc);
        mMap.put("Link", link);
        // The date is sent exactly as shown in the view, with no format conversion.
        mMap.put("RemindDate", tvSelectDate.getText().toString().trim());
        mMap.put("RemindTime", time);
        mMap.put("City", mCity);
        mMap.put("CityId", cityId);
        if (!time.isEmpty()) {
            try {
                String dateToStr = tvSelectDate.getText().toString().trim() + " " + time;
                // The pattern has no zone, so parsing uses the device's default time zone. Putting
                // the Date into a UTC Calendar does not change the instant, so UTCtime is the
                // epoch milliseconds of that local wall time. For example, 10:00:00 on a device at
                // UTC+2 yields the instant 08:00 UTC. A text that does not match the pattern sends
                // an empty UTCtime instead.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date1 = format.parse(dateToStr);
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTime(date1);
                mMap.put("UTCtime", calendar.getTime().getTime());
            } catch (ParseException e) {
                e.printStackTrace();
                mMap.put("UTCtime", "");
            }
        } else {
            mMap.put("UTCtime", "");
        }

        // Only the first three documents that have a local file are sent
        int pos = 0;
        for (int i = 0; i < mFileList.size(); i++) {
            if (mFileList.get(i).getFile() == null || i >= 3) {
                continue;
            }
            mMap.put("Doc[" + pos + "]", mFileList.get(i).getFile());
            pos++;

        }
        // The same endpoint is used with or without Id. Id is added only when a note object is
        // held.
        if (myNotes != null) {
            mMap.put("Id", myNotes.getId());
        }
        callAPI(mMap);
    }

    /**
     * Opens the progress dialog, and every callback and the catch close it again.
     */
    private void callAPI(Map<String, Object> mMap) {
        MyDialogProgress.open(mContext);
        try {
            new AqueryCall(this).postWithToken(ConstantUrl.ADD_MY_NOTE, mMap,
                    new RequestCallbackWithAddon() {
                        @Override
                        public void onSuccess(JSONObject object, String status) {
                            // isUpdate is set before anything else so that the later finish()
                            // returns a result.
                            isUpdate = true;
                            new AlertBox(mContext).openMessageWithFinish(status,
                                    getString(R.string.ok), "", false);
                            closeProgress();
                            // Replaces myNotes with the note the server returns under "data".
                            saveData(object);
                        }

                        @Override
                        public void onFailed(JSONObject object, String status) {
                            closeProgress();
                            Utility.showToast(mContext, status);
                        }

                        @Override
                        public void onAddOn(JSONObject object, String status) {
                            closeProgress();
                            Utility.showToast(mContext, status);
                        }

                        @Override
                        public void onException(int code, String msg) {
                            Utility.showToast(mContext, msg);
                            closeProgress();
                        }
                    }, false);
        } catch (Exception e) {
            e.printStackTrace();
            closeProgress();
        }
    }


    /**
     * isSaved is set before parsing, so finish() skips rebuilding the document list even if
     * parsing fails. A parse error is ignored and leaves myNotes as it was, which is null for a
     * new note, so no result is set.
     */
    private void saveData(JSONObject object) {
        try {
            isSaved = true;
            JSONObject jo = object.getJSONObject("data");
            Gson gson = new Gson();
            myNotes = gson.fromJson(jo.toString(), MyNotes.class);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The city picker's result is handled here and returns early, so the branches below never
        // see code 1411.
        if (requestCode == 1411) {
            try {
                if (data != null && data.hasExtra("data")) {
                    CityCountryData city = data.getExtras()
                            .getParcelable("data");
                    if (city != null) {
                        // The picked city replaces the stored object, the id and the displayed
                        // name together.
                        cityCountryData = city;
                        cityId = city.getCityId();
                        if (!mCity.equalsIgnoreCase(city.getCityName())) {
                            tvSelectCity.setText("");
                        }
                        mCity = city.getCityName();
                        tvSelectCity.setText(mCity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            // Each URI from the image picker goes through setImage. Images that fail or are too
            // large come back as null and are skipped.
            if (requestCode == Constant.REQUEST_CODE_CHOOSE) {
                List<Uri> val = Matisse.obtainResult(data);
                if (val != null && val.size() > 0) {
                    for (Uri ob : val) {
                        NotesDocument doc = setImage(ob);
                        if (doc != null) {
                            mFileList.add(doc);
                        }
                    }
                }
                mDocumentAdapter.notifyDataSetChanged();
                if (mFileList.size() > 0) {
                    mRcDocument.setVisibility(View.VISIBLE);
                }
                return;
            } else if (requestCode != PICK_FROM_DOC) {
                return;
            }
            try {
                // A null data intent throws here, and the inner catch only logs it.
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                // Without a resolvable mime type the pick is dropped silently.
                String mimeType = FileUtils.getMimeTypeByContentUriOrOther(mContext, uri);
                if (TextUtils.isEmpty(mimeType)) {
                    return;
                }
                String name = FileUtils.getFileName(mContext, uri);
                String format = FileUtils.getFileFormat(name);
                if (TextUtils.isEmpty(format)) {
                    // No extension in the name: derive it from the mime type
                    String extension = mimeType.substring(mimeType.lastIndexOf("/") + 1);
                    if (extension.equalsIgnoreCase("pdf")
                            || extension.equalsIgnoreCase("doc")
                            || extension.equalsIgnoreCase("docx")
                            || extension.equalsIgnoreCase("txt")
                            || extension.equalsIgnoreCase("ppt")
                            || extension.equalsIgnoreCase("pptx")
                            || extension.equalsIgnoreCase("xls")
                            || extension.equalsIgnoreCase("xlsx")) {

                    } else {
                        return;
                    }
                    // The derived extension is appended to the name, so "report" with
                    // "application/pdf" becomes "report.pdf".
                    File file = FileClientService.getFilePath(name + "." + extension,
                            mContext, mimeType);
                    // The copy runs on a background thread, and the list is updated only in
                    // onPostExecute.
                    new FileTaskAsync(file, uri, mContext).execute();
                } else {
                    // A name that already has an extension is checked against the same eight
                    // formats, and a rejection here shows a toast.
                    if (format.equalsIgnoreCase("pdf")
                            || format.equalsIgnoreCase("doc")
                            || format.equalsIgnoreCase("docx")
                            || format.equalsIgnoreCase("txt")
                            || format.equalsIgnoreCase("ppt")
                            || format.equalsIgnoreCase("pptx")
                            || format.equalsIgnoreCase("xls")
                            || format.equalsIgnoreCase("xlsx")) {

                    } else {
                        Utility.showToast(mContext, "Please select valid document");
                        return;
                    }

                    File file = FileClientService.getFilePath(name, mContext,
                            mimeType);
                    new FileTaskAsync(file, uri, mContext).execute();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the image cannot be read or the file is over the size limit. The bitmap
     * is recompressed as JPEG at quality 100, but those bytes are written out only when no file
     * path can be resolved for the URI.
     */
    private NotesDocument setImage(Uri data) {
        // The returned note carries both the file used for upload and the bitmap for display.
        NotesDocument note = new NotesDocument();
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), data);
            bitmap = ConvetBitmap.Mytransform(bitmap);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            String path = null;
            try {
                path = PathUtils.getPath(mContext, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When no path resolves, the recompressed JPEG bytes are written to a new timestamped
            // file in the root of external storage.
            if (path == null || path.isEmpty()) {
                File file = new File(Environment.getExternalStorageDirectory()
                        + File.separator + "buddyApp+" + System.currentTimeMillis() + ".jpeg");
                try (FileOutputStream f = new FileOutputStream(file)) {
                    f.write(baos.toByteArray());
                }
                note.setFile(file);
                note.setBitmap(bitmap);
            } else {
                // The rotated bitmap is used only when it is non-null and has pixels. The file
                // referenced is still the original at that path.
                Bitmap myBitmap = Utility.rotateImage(bitmap, new File(path));
                if (myBitmap != null && myBitmap.getByteCount() > 0) {
                    bitmap = myBitmap;
                }
                note.setFile(new File(path));
                note.setBitmap(bitmap);
            }
            Log.d("Bitmap", bitmap.getHeight() + " " + bitmap.getWidth());
            // The size comes from the file on disk, in whole kilobytes. A file of 10,486,000 bytes
            // gives 10240 KB, which is not greater than 10 * 1024, so it is accepted.
            int size = Integer.parseInt(String.valueOf(note.getFile().length() / 1024));
            if (size > 10 * 1024) {
                Utility.showToast(mContext, "File size can not be more than 10 MB.");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return note;
    }

    /**
     * The positive button opens the image picker and the negative button opens the document
     * picker.
     */
    public void openDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Chain together various setter methods to set the dialog characteristics
        builder.setMessage("Please select an option.");
        builder.setPositiveButton("Upload Image", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                pickImage();
            }
        });
        builder.setNegativeButton("Upload File", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                pickDocument();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // AlertDialog buttons can only be fetched after show(), so they are restyled afterwards.
        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancel.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        cancel.setAllCaps(false);
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ok.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        ok.setAllCaps(false);
    }

    private void pickImage() {
        // The picker's selection limit is the space left. With one attachment, up to two images
        // can be picked.
        int remaining = 3 - mFileList.size();
        if (remaining <= 0) return;
        Matisse.from(this)
                .choose(ofImage(), false)
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true,
                        mContext.getApplicationContext().getPackageName() + ".provider"))
                .maxSelectable(remaining)
                .gridExpectedSize(getResources()
                        .getDimensionPixelSize(R.dimen._120sdp))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())
                .originalEnable(false)
                .autoHideToolbarOnSingleTap(true)
                .forResult(Constant.REQUEST_CODE_CHOOSE);
    }

    /**
     * Limits the image picker to JPEG and PNG.
     */
    public static Set<MimeType> ofImage() {
        return EnumSet.of(MimeType.JPEG, MimeType.PNG);
    }

    private void pickDocument() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any application mime type can be picked here, and the extension filter is applied later
        // in onActivityResult.
        intent.setType("application/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, PICK_FROM_DOC);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 2 reopens the upload choice once permissions are granted. Otherwise
            // Utility.checkIfPermissionsGranted handles the refusal.
            case 2: {
                Log.d("Checking", "permissions: " + Arrays.asList(permissions) + ", grantResults:" + Arrays.asList(grantResults));
                if (PermissionsUtils.getInstance(mContext).areAllPermissionsGranted(grantResults)) {
                    openDialog();
                } else {
                    Utility.checkIfPermissionsGranted(mContext);
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Takes a document's server id and its index in mFileList. The item is removed locally only
     * after the server confirms, through updateImageList.
     */
    public void removeItem(String id, final int position) {
        MyDialogProgress.open(mContext);
        try {
            JSONObject mObj = new JSONObject();
            mObj.put("Id", id);
            new AqueryCall(this).postWithToken(ConstantUrl.DELETE_IMAGE, mObj,
                    new RequestCallbackWithAddon() {
                        @Override
                        public void onSuccess(JSONObject object, String status) {
                            updateImageList(position, status);
                            isUpdate = true;
                        }

                        @Override
                        public void onFailed(JSONObject object, String status) {
                            Utility.showToast(mContext, status);
                            closeProgress();
                        }

                        @Override
                        public void onAddOn(JSONObject object, String status) {
                            Utility.showToast(mContext, status);
                            closeProgress();
                        }

                        @Override
                        public void onException(int code, String msg) {
                            Utility.showToast(mContext, msg);
                            closeProgress();
                        }
                    }, false);
        } catch (Exception e) {
            e.printStackTrace();
            closeProgress();
        }
    }

    private void closeProgress() {
        MyDialogProgress.close(mContext);
    }

    /**
     * Closes the progress dialog and hides the strip once the last attachment is gone.
     */
    private void updateImageList(int pos, String status) {
        closeProgress();
        Utility.showToast(mContext, status);
        mFileList.remove(pos);
        mDocumentAdapter.notifyItemRemoved(pos);
        mDocumentAdapter.notifyDataSetChanged();
        if (mFileList.size() == 0) {
            mRcDocument.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the picked content URI into the given file on a background thread, then adds it to
     * mFileList on the main thread if it is under the size limit.
     */
    class FileTaskAsync extends AsyncTask<Void, Integer, Boolean> {
        FileClientService fileClientService;
        Context context;
        File file;
        Uri uri;

        public FileTaskAsync(File file, Uri uri, Context context) {
            this.context = context;
            this.file = file;
            this.uri = uri;
            fileClientService = new FileClientService(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Always reports true, and onPostExecute does not read the value.
            fileClientService.writeFile(uri, file);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean messages) {
            super.onPostExecute(messages);
            // The limit is in whole kilobytes, and a file is rejected at 10 * 1024 KB or more. For
            // example, 10,486,000 bytes gives 10240 KB and is rejected here, whereas setImage
            // accepts that size.
            int size = Integer.parseInt(String.valueOf(file.length() / 1024));
            if (size < 10 * 1024) {
                NotesDocument doc = new NotesDocument();
                doc.setFile(file);
                mFileList.add(doc);
                mDocumentAdapter.notifyDataSetChanged();
                if (mFileList.size() > 0) {
                    mRcDocument.setVisibility(View.VISIBLE);
                }
            } else {
                Utility.showToast(mContext, "File size can not be more than 10 MB.");
            }
        }
    }

    /**
     * Hides the attachment strip without changing mFileList.
     */
    public void hideRc() {
        mRcDocument.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        // A result is returned only for a note that was saved or had a document removed.
        if (myNotes != null && isUpdate) {
            // If the note was not saved on this screen, its document list is rebuilt from
            // mFileList entries with a non-empty getDoc(). This reflects removals without adding
            // unsent local files.
            if (myNotes.getDoc() != null && !isSaved) {
                myNotes.getDoc().clear();
                for (NotesDocument s : mFileList) {
                    if (s.getDoc() != null && !s.getDoc().isEmpty()) {
                        myNotes.getDoc().add(s);
                    }
                }
            }
            Intent intent = new Intent();
            // The caller is asked to refresh whenever the screen was not opened with a note
            // parcel.
            if (!getIntent().hasExtra("MyNote")) {
                intent.putExtra("isRefresh", true);
            }
            if (getIntent().hasExtra("Id")) {
                intent.putExtra("isRefresh", true);
            }
            intent.putExtra("data", myNotes);
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
        }
        // When this is the task's only activity, the splash screen is started so closing does not
        // leave the app with nothing open.
        if (isTaskRoot()) {
            startActivity(new Intent(mContext, SplashActivity.class));
        }
        super.finish();
        // The slide animation is applied after super.finish().
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Set once ADD_MY_NOTE succeeds, and tells finish() to return the server's note as is.
     */
    private boolean isSaved = false;

    /**
     * Fetches the note named by the "Id" string extra. Failure or add-on responses close the
     * screen, while an exception only shows a toast and leaves the form empty.
     */
    private void getNotes() {
        MyDialogProgress.open(mContext);
        try {
            JSONObject mObj = new JSONObject();
            mObj.put("note_id", getIntent().getStringExtra("Id"));
            new AqueryCall(this).postWithToken(ConstantUrl.REMINDER_DETAIL, mObj,
                    new RequestCallbackWithAddon() {
                        @Override
                        public void onSuccess(JSONObject object, String status) {
                            closeProgress();
                            saveNotesData(object);
                        }

                        @Override
                        public void onFailed(JSONObject object, String status) {
                            closeProgress();
                            finish();
                            Utility.showToast(mContext, status);
                        }

                        @Override
                        public void onAddOn(JSONObject object, String status) {
                            closeProgress();
                            finish();
                            Utility.showToast(mContext, status);
                        }

                        @Override
                        public void onException(int code, String msg) {
                            Utility.showToast(mContext, msg);
                            closeProgress();
                        }
                    }, false);
        } catch (Exception e) {
            e.printStackTrace();
            closeProgress();
        }
    }

    /**
     * Reads the note from MyNoteList.MyNote and fills the form. A null note closes the screen, a
     * parse error is ignored, and position stays -1 on this path.
     */
    private void saveNotesData(JSONObject object) {
        try {
            JSONObject obj = object.getJSONObject("MyNoteList");
            JSONObject jo = obj.getJSONObject("MyNote");
            Gson gson = new Gson();
            myNotes = gson.fromJson(jo.toString(), MyNotes.class);
            if (myNotes != null) {
                setValues();
            } else {
                finish();
            }
            closeProgress();
        } catch (Exception e) {

        }
    }
}
