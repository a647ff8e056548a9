// Stand-in for the Applozic chat library's FileClientService: where attachment files are kept on the device
// and copying a picked file there.
package com.applozic.mobicomkit.api.attachment;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileClientService {
    private final Context context;

    public FileClientService(Context context) {
        this.context = context;
    }

    /** A file of that name in the app's chat folder for its kind (image, video, audio or other). */
    public static File getFilePath(String fileName, Context context, String contentType) {
        String folder = "other";
        if (contentType != null) {
            if (contentType.startsWith("image")) {
                folder = "image";
            } else if (contentType.startsWith("video")) {
                folder = "video";
            } else if (contentType.startsWith("audio")) {
                folder = "audio";
            }
        }
        File dir = new File(new File(context.getFilesDir(), "applozic"), folder);
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /** Copies the content behind uri into file. */
    public void writeFile(Uri uri, File file) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
