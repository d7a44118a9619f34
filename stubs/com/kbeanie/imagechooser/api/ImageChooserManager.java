// Small working replacement for the image chooser library: opens the system's image picker and
// copies the picked image into the chooser's folder.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private final Activity activity;
    private final int type;
    private ImageChooserListener listener;
    private String folder = FileUtils.getDirectory("bichooser");

    /**
     * shouldCreateThumbnails is ignored in this stub, so no thumbnails are made, unlike the image
     * chooser library, which makes them when the flag is true.
     */
    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    // Removes the plain files left in the chooser's folder.
    public void clearOldFiles() {
        for (File file : new File(folder).listFiles()) {
            if (file.isFile())
                file.delete();
        }
    }

    // The picker answers under the request code `type`. Returns the folder, for reinitialize.
    public String choose() {
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), type);
        return folder;
    }

    public void reinitialize(String path) {
        folder = path;
    }

    // Copies the picked image into the folder, keeping its extension so that its format is seen.
    public void submit(int requestCode, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            listener.onError("No image was picked");
            return;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (extension.isEmpty())
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        File file = new File(folder, System.currentTimeMillis() + "." + extension);
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) > 0; )
                out.write(buffer, 0, count);
        } catch (Exception e) {
            listener.onError(e.getMessage());
            return;
        }
        listener.onImageChosen(new ChosenImage(file.getPath()));
    }
}
