/*
 * Creates or edits a reservation record made of a type, a date, a city, a description and up to
 * three attached images or documents. A "MyNote" launch extra puts the screen in edit mode and
 * fills the form from that record. Otherwise a "data" extra may prefill the city. The city and
 * type pickers are separate activities whose results come back through onActivityResult. Images
 * come from Matisse and documents from the system content picker, and both become NotesDocument
 * entries in mFileList, shown in a horizontal list. Saving posts the fields and files as a
 * parameter map, the server's returned record replaces myNotes, and finish hands myNotes and the
 * list position back to the caller.
 */
package com.taltador.tripplanner.activity;

import android.app.Activity;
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
import com.taltador.Utility.PathUtils;
import com.taltador.Utility.PermissionsUtils;
import com.taltador.Utility.Utility;
import com.taltador.activity.SelectCountryCity;
import com.taltador.beans.CityCountryData;
import com.taltador.constant.Constant;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.AlertBox;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.helper.Glide4Engine;
import com.taltador.interfaces.RequestCallbackWithAddon;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the selectors, the upload link and the save button.
 * removeItem and hideRc are public, so code outside the class can call them.
 */
public class AddEditReservationActivity extends Methods implements View.OnClickListener {
    private Context mContext;
    private EditText etDesc;
    private TextView tvSelectType, tvSelectCity, tvSelectDate;
    private RecyclerView mRcDocument;
    private Button btnSave;
    /**
     * These are the ids sent with the save request. They stay 0 until a picker result, the launch
     * extra or the edited record sets them.
     */
    private int cityId, mRtypeId;
    private DocumentNoteListAdapter mDocumentAdapter;
    /**
     * Request code for the system document picker. onActivityResult tells it apart from the city
     * request code 1411 and from REQUEST_CODE_CHOOSE.
     */
    private int PICK_FROM_DOC = 1;
    /**
     * Holds both the stored documents of an edited record and newly picked files. The adapter is
     * given this same list instance, so every change here needs a notify call to show up. The
     * three-file cap is enforced when picking, not when adding.
     */
    private ArrayList<NotesDocument> mFileList = new ArrayList<>();
    /**
     * Null for a new reservation. It is set from the launch extra when editing and replaced by the
     * server's record after a successful save.
     */
    private MyNotes myNotes;
    /**
     * isUpdate records a server change (a save or a document delete) and is what makes finish
     * return a result. isSaved marks that myNotes already holds the server's copy.
     */
    private boolean isUpdate = false, isSaved;
    /**
     * Index of the edited record in the caller's list, passed back unchanged in finish. It is -1
     * when creating.
     */
    private int position = -1;
    /**
     * These are the values actually sent. The text views only mirror them, and empty strings mean
     * nothing has been chosen yet.
     */
    private String mCity = "", mRtypeName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // The layout and toolbar must exist before initView, which looks up views and may
        // overwrite the toolbar title for edit mode.
        Utility.setContentView(mContext, R.layout.activity_reservation_search);
        Utility.setUpToolbarWithColor(mContext, getString(R.string.label_add_reservation), 0, false);
        initView();
    }

    private void initView() {
        // The edit title replaces the add title set in onCreate, so this must run after the
        // toolbar setup.
        if (getIntent() != null && getIntent().hasExtra("MyNote")) {
            position = getIntent().getIntExtra("position", -1);
            myNotes = getIntent().getParcelableExtra("MyNote");
            TextView tvTitle = findViewById(R.id.toolbar_title);
            tvTitle.setText(Html.fromHtml(getString(R.string.label_edit_reservation)));
        }

        tvSelectCity = (TextView) findViewById(R.id.tv_select_city);
        tvSelectDate = (TextView) findViewById(R.id.tv_select_date);
        tvSelectType = (TextView) findViewById(R.id.tv_select_type);
        mRcDocument = (RecyclerView) findViewById(R.id.rc_doc);
        btnSave = (Button) findViewById(R.id.btn_save);

        tvSelectCity.setOnClickListener(this);
        tvSelectDate.setOnClickListener(this);
        tvSelectType.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        findViewById(R.id.tv_upload_doc).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        etDesc = (EditText) findViewById(R.id.et_desc);
        mDocumentAdapter = new DocumentNoteListAdapter(mContext, mFileList, true);
        LinearLayoutManager mLinearManager = new LinearLayoutManager(mContext);
        mLinearManager.setOrientation(RecyclerView.HORIZONTAL);
        mRcDocument.setLayoutManager(mLinearManager);
        mRcDocument.setAdapter(mDocumentAdapter);
        mRcDocument.setNestedScrollingEnabled(false);
        mRcDocument.setHasFixedSize(true);
        // A "data" city extra prefills the city. In edit mode setValues runs afterwards and
        // overwrites it with the record's own city.
        CityCountryData city = getIntent().getParcelableExtra("data");
        if (city != null) {
            mCity = city.getCityName();
            cityId = city.getCityId();
            tvSelectCity.setText(mCity);
        }
        if (myNotes != null)
            setValues();
    }

    /**
     * Copies the edited record into both the state fields and the views, so a save without using a
     * picker resends the original city and type ids. Existing documents are appended to mFileList
     * and count toward the three-file cap.
     */
    private void setValues() {
        if (myNotes != null) {
            mCity = myNotes.getCity();
            cityId = myNotes.getCityId();
            mRtypeId = myNotes.getReservationId();
            mRtypeName = myNotes.getReservationType();
            tvSelectCity.setText(myNotes.getCity());
            tvSelectType.setText(myNotes.getReservationType());
            Utility.isEmptyDate(mContext, myNotes.getReservationDate(), tvSelectDate, "");
            etDesc.setText(myNotes.getDescription());
            if (myNotes.getDoc() != null && !myNotes.getDoc().isEmpty()) {
                mFileList.addAll(myNotes.getDoc());
                mDocumentAdapter.notifyDataSetChanged();
                if (mFileList.size() > 0)
                    mRcDocument.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A click is dropped whenever Utility.buttonClickTime1 returns false, so none of the
        // actions below run for that tap.
        if (!Utility.buttonClickTime1())
            return;
        switch (view.getId()) {
            case R.id.tv_select_city:
                // The same SelectCountryCity activity serves both the city and type pickers. They
                // are told apart by the "type" extra (6 for city, 4 for type) and by the request
                // code the result returns with.
                startActivityForResult(new Intent(mContext, SelectCountryCity.class).putExtra("type", 6).putExtra("data", cityId), 1411);
                break;
            case R.id.tv_select_date:
                Utility.openCalendarDialog(mContext, tvSelectDate);
                break;
            case R.id.tv_select_type:
                startActivityForResult(new Intent(mContext, SelectCountryCity.class).putExtra("type", 4).putExtra("data", mRtypeName), Constant.REQUEST_FOR_TYPE);
                break;
            case R.id.btn_save:
                checkValidation();
                break;
            case R.id.tv_upload_doc:
                // The cap is checked before asking for a source. With two files already attached
                // the dialog still opens, and pickImage then allows just one more image.
                if (mFileList.size() >= 3) {
                    Utility.showToast(mContext, "You can not upload more than 3 documents.");
                    return;
                }
                // Below Android 6.0 there are no runtime permissions, so the dialog opens
                // directly. Otherwise it opens here only if the permissions are already granted;
                // onRequestPermissionsResult opens it after a grant under request code 2.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionsUtils.getInstance(mContext).requiredPermissionsGranted(mContext)) {
                    openDialog();
                }
                break;

        }
    }


    /**
     * Checks type, date, city and description in that order and stops at the first empty one with
     * a toast. The checks read the text views, but the map carries mCity and mRtypeName and the
     * date as displayed text.
     */
    private void checkValidation() {
        String desc = etDesc.getText().toString().trim();
        String city = tvSelectCity.getText().toString().trim();
        String date = tvSelectDate.getText().toString().trim();
        String type = tvSelectType.getText().toString().trim();
        if (type.isEmpty()) {
            Utility.showToast(mContext, getString(R.string.please, getString(R.string.label_select_type).toLowerCase()));
            return;
        }
        if (date.isEmpty()) {
            Utility.showToast(mContext, getString(R.string.please, getString(R.string.label_choose_date).toLowerCase()));
            return;
        }
        if (city.isEmpty()) {
            Utility.showToast(mContext, getString(R.string.select_city));
            return;
        }
        if (desc.isEmpty()) {
            Utility.showToast(mContext, getString(R.string.blank_field, getString(R.string.description)));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("Description", desc);
        params.put("ReservationDate", tvSelectDate.getText().toString().trim());
        params.put("City", mCity);
        params.put("CityId", cityId);
        params.put("ReservationType", mRtypeName);
        params.put("ReservationId", mRtypeId);
        // A separate counter i numbers the files, so entries without a File leave no gaps. For
        // example, with three entries where the second has no File, the map gets Doc[0] and
        // Doc[1]. Only the first three list positions are looked at.
        int i = 0;
        for (int k = 0; k < mFileList.size(); k++) {
            if (mFileList.get(k).getFile() != null && k < 3) {
                params.put("Doc[" + i + "]", mFileList.get(k).getFile());
                i++;
            }
        }

        // Id is added only when editing; it is the one field that marks an edit request here.
        if (myNotes != null)
            params.put("Id", myNotes.getId());
        callAPI(params);
    }


    /**
     * Shows the progress dialog, then posts with the user token. Each callback and the synchronous
     * catch close the dialog, so it is closed whatever the outcome.
     */
    private void callAPI(Map<String, Object> params) {
        MyDialogProgress.open(mContext);

        try {
            new AqueryCall(this).postWithToken(ConstantUrl.ADD_RESERVATION, params, new RequestCallbackWithAddon() {
                @Override
                public void onSuccess(JSONObject response, String message) {
                    // Setting isUpdate makes finish return a result, and saveData then swaps
                    // myNotes for the server's copy.
                    isUpdate = true;
                    AlertBox alertbox = new AlertBox(mContext);
                    alertbox.openMessageWithFinish(message, getString(R.string.ok), "", false);
                    closeProgress();
                    saveData(response);
                }

                @Override
                public void onFailed(JSONObject response, String message) {
                    closeProgress();
                    Utility.showToast(mContext, message);
                }

                @Override
                public void onAddOn(JSONObject response, String message) {
                    closeProgress();
                    Utility.showToast(mContext, message);
                }

                @Override
                public void onException(int status, String message) {
                    Utility.showToast(mContext, message);
                    closeProgress();
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
            closeProgress();
        }
    }


    /**
     * Parses the response's "data" object into a new MyNotes with Gson. isSaved is set first, so
     * even if parsing throws, finish will not rebuild the document list. In that case myNotes
     * keeps its old value, which for a new record is null and means no result is sent.
     */
    private void saveData(JSONObject response) {
        try {
            isSaved = true;
            JSONObject json = response.getJSONObject("data");
            myNotes = new Gson().fromJson(json.toString(), MyNotes.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            // The city view is cleared when the new name differs, ignoring case, and then set
            // again. mCity and cityId always take the picker's values.
            if (requestCode == 1411) {
                if (data != null && data.hasExtra("data")) {
                    CityCountryData mData = data.getExtras().getParcelable("data");
                    if (mData != null) {
                        cityId = mData.getCityId();
                        if (!mCity.equalsIgnoreCase(mData.getCityName())) {
                            tvSelectCity.setText("");
                        }
                        mCity = mData.getCityName();
                        tvSelectCity.setText(mCity);
                    }
                }
            } else if (requestCode == Constant.REQUEST_FOR_TYPE) {
                if (data != null && data.hasExtra("data")) {
                    CityCountryData mData = data.getExtras().getParcelable("data");
                    if (mData != null) {
                        // The type picker answers with a CityCountryData whose id and reservation
                        // type name become mRtypeId and mRtypeName.
                        mRtypeId = mData.getId();
                        mRtypeName = mData.getReservationType();
                        tvSelectType.setText(mRtypeName);
                    }
                }
            } else if (requestCode == PICK_FROM_DOC) {
                // A cancelled pick that delivers no intent throws on data.getData() and ends in
                // the catch below with nothing changed.
                try {
                    Uri uri = data.getData();
                    if (uri == null) return;
                    String mimeType = FileUtils.getMimeTypeByContentUriOrOther(mContext, uri);
                    // Files whose MIME type can't be resolved are dropped without a message.
                    if (TextUtils.isEmpty(mimeType)) {
                        return;
                    }
                    String fileName = FileUtils.getFileName(mContext, uri);
                    String extension = FileUtils.getFileFormat(fileName);
                    if (TextUtils.isEmpty(extension)) {
                        // No extension in the file name: derive it from the MIME type
                        extension = mimeType.substring(mimeType.lastIndexOf("/") + 1);
                        // Only PDF, Word, text, PowerPoint and Excel types pass. For example,
                        // "application/pdf" yields "pdf" and the name becomes "name.pdf". A type
                        // outside the list returns silently, unlike the branch below.
                        if (extension.equalsIgnoreCase("pdf") || extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx") ||
                                extension.equalsIgnoreCase("txt") || extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx") ||
                                extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")
                        ) {
                        } else {
                            return;
                        }
                        fileName = fileName + "." + extension;
                        // FileTaskAsync copies the content into this local file off the main
                        // thread and adds it to the list once written.
                        File outputFilePath = FileClientService.getFilePath(fileName, mContext, mimeType);
                        new FileTaskAsync(outputFilePath, uri, mContext).execute();
                    } else {
                        // When the name has an extension the same allow list applies, and a
                        // rejected file gets a toast.
                        if (extension.equalsIgnoreCase("pdf") || extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx") ||
                                extension.equalsIgnoreCase("txt") || extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx") ||
                                extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")
                        ) {
                            File outputFilePath = FileClientService.getFilePath(fileName, mContext, mimeType);
                            new FileTaskAsync(outputFilePath, uri, mContext).execute();
                        } else {
                            Utility.showToast(mContext, "Please select valid document");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == Constant.REQUEST_CODE_CHOOSE) {
                // Each picked image goes through setImage. Images it rejects come back as null and
                // are skipped without affecting the others.
                List<Uri> Suri = Matisse.obtainResult(data);
                if (Suri != null && Suri.size() > 0) {
                    for (Uri imageUri : Suri) {
                        NotesDocument doc = setImage(imageUri);
                        if (doc != null)
                            mFileList.add(doc);
                    }
                }
                mDocumentAdapter.notifyDataSetChanged();
                if (mFileList.size() > 0)
                    mRcDocument.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a NotesDocument for one picked image. It decodes the bitmap, applies
     * ConvetBitmap.Mytransform and looks for a real file path. With a path, the original file is
     * attached and the bitmap is rotated using that file when possible. Without one, the bitmap is
     * compressed as JPEG at quality 100 and written to a new timestamped file in external storage,
     * which is then attached. Returns null on any exception or when the attached file is over 10
     * MB.
     */
    private NotesDocument setImage(Uri imageUri) {
        NotesDocument doc = new NotesDocument();
        try {
            Bitmap mBitmapImage = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), imageUri);
            Bitmap myphoto = ConvetBitmap.Mytransform(mBitmapImage);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // These compressed bytes are used only in the no-path branch, where they become the
            // file's content.
            myphoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);


            String path = null;
            try {
                path = PathUtils.getPath(mContext, imageUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            File fcheck;

            if (path != null && !path.isEmpty()) {
                fcheck = new File(path);
                Bitmap rotatedBitmap = Utility.rotateImage(myphoto, fcheck);
                // A null or empty rotation result keeps the transformed bitmap.
                if (rotatedBitmap == null || rotatedBitmap.getByteCount() <= 0) {
                } else {
                    myphoto = rotatedBitmap;
                }
                doc.setFile(fcheck);
                doc.setBitmap(myphoto);
            } else {
                // No file path for the URI: write the compressed image to external storage
                String selectedImagePath = Environment.getExternalStorageDirectory() + File.separator + "buddyApp+" + System.currentTimeMillis() + ".jpeg";
                fcheck = new File(selectedImagePath);
                try (FileOutputStream fos = new FileOutputStream(fcheck)) {
                    fos.write(stream.toByteArray());
                }

                doc.setFile(fcheck);
                doc.setBitmap(myphoto);
            }
            Log.d("Bitmap", myphoto.getHeight() + " " + myphoto.getWidth());
            // The size is counted in whole KB and compared with 10 * 1024. A 10,485,760-byte file
            // gives 10240 and passes; 10,486,784 bytes gives 10241 and is rejected. In the path
            // branch this measures the original file, not the compressed bitmap.
            int file_size = Integer.parseInt(String.valueOf(doc.getFile().length() / 1024));
            if (file_size > 10 * 1024) {
                Utility.showToast(mContext, "File size can not be more than 10 MB.");
                return null;
            }

        } catch (Exception e) {
            // Exceptions are logged and null is returned, so the caller leaves the image out.
            e.printStackTrace();
            return null;
        }
        return doc;
    }


    /**
     * Copies a picked document from its content URI to a local file in the background. Back on the
     * main thread, it adds the file to mFileList if it is under the size limit. As an inner class
     * it updates the activity's list and adapter directly.
     */
    class FileTaskAsync extends AsyncTask<Void, Integer, Boolean> {
        Uri uri;
        File file;
        Context context;
        FileClientService fileClientService;

        public FileTaskAsync(File file, Uri uri, Context context) {
            this.context = context;
            this.file = file;
            this.uri = uri;
            this.fileClientService = new FileClientService(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... nothing) {
            // The writeFile outcome isn't inspected; onPostExecute judges the result only by the
            // written file's length.
            fileClientService.writeFile(uri, file);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            super.onPostExecute(response);
            NotesDocument doc;
            int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
            // The comparison is strict, so a file of exactly 10240 KB is rejected here, while
            // setImage accepts that size.
            if (file_size < 10 * 1024) {
                doc = new NotesDocument();
                doc.setFile(file);
                mFileList.add(doc);
                mDocumentAdapter.notifyDataSetChanged();
                if (mFileList.size() > 0)
                    mRcDocument.setVisibility(View.VISIBLE);
            } else {
                Utility.showToast(mContext, "File size can not be more than 10 MB.");
            }
        }
    }

    /**
     * The positive button leads to the Matisse image picker and the negative button to the
     * document picker.
     */
    public void openDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
        alertBuilder.setMessage("Please select an option.");
        alertBuilder.setPositiveButton("Upload Image", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickImage();
            }

        });
        alertBuilder.setNegativeButton("Upload File", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickDocument();
            }
        });


        final AlertDialog alerts = alertBuilder.create();
        alerts.show();

        // AlertDialog returns its buttons only once the dialog exists, so the styling comes after
        // show().
        Button nbutton = alerts.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        nbutton.setAllCaps(false);

        Button pButton = alerts.getButton(DialogInterface.BUTTON_POSITIVE);
        pButton.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        pButton.setAllCaps(false);
    }

    private void pickImage() {
        // Matisse is limited to the free slots. With one file already attached, up to two images
        // can be chosen.
        int remaining = 3 - mFileList.size();
        if (remaining <= 0)
            return;
        // Camera capture stores its photo through the "<package>.provider" authority. The
        // original-size option is off, the allowed types come from ofImage, and the result returns
        // under REQUEST_CODE_CHOOSE.
        Matisse.from(this)
                .choose(ofImage(), false)
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, mContext.getApplicationContext().getPackageName() + ".provider"))
                .maxSelectable(remaining)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen._120sdp))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())
                .originalEnable(false)
                .autoHideToolbarOnSingleTap(true).forResult(Constant.REQUEST_CODE_CHOOSE);
    }

    /**
     * Restricts the image picker to JPEG and PNG.
     */
    public static Set<MimeType> ofImage() {
        return EnumSet.of(MimeType.JPEG, MimeType.PNG);
    }

    private void pickDocument() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, PICK_FROM_DOC);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // For request code 2 the source dialog reopens when every permission is granted; otherwise
        // Utility.checkIfPermissionsGranted handles the refusal. Other codes go to the superclass.
        switch (requestCode) {
            case 2:
                Log.d("Checking", "permissions: " + Arrays.asList(permissions) + ", grantResults:" + Arrays.asList(grantResults));
                if (PermissionsUtils.getInstance(mContext).areAllPermissionsGranted(grantResults)) {
                    openDialog();
                } else {
                    Utility.checkIfPermissionsGranted(mContext);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Deletes a stored document on the server by its id and, on success, removes the entry at the
     * given position from mFileList. The list is indexed, not searched, so the position must still
     * point at the same entry when the response arrives. Success sets isUpdate, so finish returns
     * a result.
     */
    public void removeItem(String docId, int position) {
        MyDialogProgress.open(mContext);
        try {
            JSONObject params = new JSONObject();
            params.put("Id", docId);
            new AqueryCall(this).postWithToken(ConstantUrl.DELETE_RESERVATION_DOC, params, new RequestCallbackWithAddon() {
                @Override
                public void onSuccess(JSONObject response, String message) {
                    // updateImageList closes the progress dialog itself on this path.
                    updateImageList(position, message);
                    isUpdate = true;
                }

                @Override
                public void onFailed(JSONObject response, String message) {
                    Utility.showToast(mContext, message);
                    closeProgress();
                }

                @Override
                public void onAddOn(JSONObject response, String message) {
                    Utility.showToast(mContext, message);
                    closeProgress();
                }

                @Override
                public void onException(int status, String message) {
                    Utility.showToast(mContext, message);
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
     * Removes by index and refreshes the adapter, then hides the list once it is empty.
     */
    private void updateImageList(int position, String message) {
        closeProgress();
        Utility.showToast(mContext, message);
        mFileList.remove(position);
        mDocumentAdapter.notifyItemRemoved(position);
        mDocumentAdapter.notifyDataSetChanged();
        if (mFileList.size() == 0) {
            mRcDocument.setVisibility(View.GONE);
        }
    }

    /**
     * Hides only the document list view; mFileList is left as it is.
     */
    public void hideRc() {
        mRcDocument.setVisibility(View.GONE);
    }

    /**
     * The caller gets RESULT_OK with the record and position only when myNotes is non-null and a
     * server change happened. Without a fresh server copy, for example after deletions only, the
     * record's document list is rebuilt from the mFileList entries whose getDoc() is non-empty.
     * "isRefresh" is sent only when the screen was not opened with a record. The slide animation
     * is applied after super.finish.
     */
    @Override
    public void finish() {
        if (myNotes != null && isUpdate) {
            if (myNotes.getDoc() != null && !isSaved) {
                myNotes.getDoc().clear();
                for (NotesDocument doc : mFileList) {
                    if (doc.getDoc() != null && !doc.getDoc().isEmpty())
                        myNotes.getDoc().add(doc);
                }
            }
            Intent intent = new Intent();
            if (!getIntent().hasExtra("MyNote")) {
                intent.putExtra("isRefresh", true);
            }
            intent.putExtra("data", myNotes);
            intent.putExtra("position", position);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
