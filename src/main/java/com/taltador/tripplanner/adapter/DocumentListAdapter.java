/*
 * Lists note or reservation documents and, outside the gallery screen, lets the user download each
 * one. The constructor flag fixes the view type of every row: 1 on the gallery screen and 2
 * elsewhere. Both types inflate the same layout, but only type 2 rows are bound, so type 1 rows
 * show the layout as inflated. A download tap checks the storage permission on Android 6.0 and
 * later; without it the path is stored in a static field of the host activity, and with it the
 * file goes straight to Utility.downloadFile.
 */
package com.taltador.tripplanner.adapter;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.taltador.R;
import com.taltador.Utility.PermissionsUtils;
import com.taltador.Utility.Utility;
import com.taltador.activity.GalleryForBuddyActivity;
import com.taltador.helper.RoundCornersImageView;
import com.taltador.tripplanner.activity.MyNotesListActivity;
import com.taltador.tripplanner.activity.ReservationListActivity;
import com.taltador.tripplanner.model.Notes.NotesDocument;

import java.util.ArrayList;

/*
 * Here we are handling the code for Showing List of Document and downloading them
 * */

public class DocumentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    private boolean isGalleryScreen;
    /**
     * Replaced by the constructor's list, so the adapter shows and reads the caller's own list.
     */
    ArrayList<NotesDocument> AL = new ArrayList<>();

    public DocumentListAdapter(Context mContext, ArrayList<NotesDocument> AL, Boolean isGalleryScreen) {
        this.mContext = mContext;
        this.AL = AL;
        this.isGalleryScreen = isGalleryScreen;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType comes from getItemViewType, which depends only on isGalleryScreen, so one
        // adapter only ever creates one kind of holder.
        switch (viewType) {
            case 1:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc_images, parent, false);
                return new ViewHolder(v1);
            default:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc_images, parent, false);
                return new ViewHolderSmall(v2);

        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final NotesDocument doc = AL.get(position);
        // Only type 2 rows are filled in here; type 1 rows get no text, image or listener.
        if (holder.getItemViewType() == 2) {

            // A null path, or one without a slash, counts as no file: the thumbnail is cleared and
            // no download listener is needed to show a name.
            if (doc.getDoc() != null && doc.getDoc().contains("/")) {
                // The shown name is the last slash-separated part, e.g. "uploads/notes/ticket.pdf"
                // gives "ticket.pdf".
                String[] splited = doc.getDoc().split("/");
                ((ViewHolderSmall) holder).tvFile.setText(splited[splited.length - 1]);
                AQuery aquery = new AQuery(mContext);

                // AQuery caches the thumbnail in memory and on file and downsamples it to a width
                // of 150 pixels.
                aquery.id(((ViewHolderSmall) holder).galleryImage).image(doc.getDoc(), true, true, 150, 0);
            } else {
                ((ViewHolderSmall) holder).galleryImage.setImageResource(0);
            }

            ((ViewHolderSmall) holder).ivDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps for which Utility.buttonClickTime1() returns false are dropped before
                    // any permission check.
                    if (!Utility.buttonClickTime1())
                        return;
                    // Without the storage permission the file is remembered for download after it is granted
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && !PermissionsUtils.getInstance(mContext).isPermissionGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Write External Storage", 0)) {
                        // MyNotesListActivity's field is set whatever the host is;
                        // ReservationListActivity's field is set as well only when that activity
                        // is the host.
                        MyNotesListActivity.downloadFile = doc.getDoc();
                        if (mContext instanceof MyNotesListActivity) {
                            MyNotesListActivity.downloadFile = doc.getDoc();
                        }
                        if (mContext instanceof ReservationListActivity) {
                            ReservationListActivity.downloadReservationFile = doc.getDoc();
                        }
                        return;
                    }
                    // Reached only when the permission is already granted or the device runs below
                    // Android 6.0.
                    Utility.downloadFile(mContext, doc.getDoc());
                }
            });

        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvFile;
        private RoundCornersImageView galleryImage;
        private ImageView ivDelete;
        private ImageView ivDownload;

        public ViewHolder(View itemView) {
            super(itemView);
            tvFile = itemView.findViewById(R.id.tv_file);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            ivDownload = itemView.findViewById(R.id.iv_download);
            galleryImage = itemView.findViewById(R.id.gallery_image);
        }
    }

    private void removeData(int position, int docItrator) {
        if (!Utility.buttonClickTime1())
            return;
        if (!Utility.isConnectingToInternet(mContext)) {
            Utility.noInternetToast(mContext);
            return;
        }
        if (mContext instanceof GalleryForBuddyActivity) {
            ((GalleryForBuddyActivity) mContext).removeItem(docItrator, position);
        }


    }


    @Override
    public int getItemCount() {
        return AL.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isGalleryScreen) {
            return 1;
        } else
            return 2;
    }

    /**
     * Type 2 rows use this holder; it looks up the same view ids as ViewHolder in the same layout.
     */
    public class ViewHolderSmall extends RecyclerView.ViewHolder {

        private TextView tvFile;
        private ImageView ivDelete;
        private ImageView ivDownload;
        private RoundCornersImageView galleryImage;

        public ViewHolderSmall(View itemView) {
            super(itemView);
            tvFile = itemView.findViewById(R.id.tv_file);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            ivDownload = itemView.findViewById(R.id.iv_download);
            galleryImage = itemView.findViewById(R.id.gallery_image);
        }
    }
}
