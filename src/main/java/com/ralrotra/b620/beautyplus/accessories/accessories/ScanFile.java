/*
 * Wraps a single MediaScannerConnection call, which CropActivity makes after writing a creation.
 */
package com.ralrotra.b620.beautyplus.accessories.accessories;

import android.content.Context;
import android.media.MediaScannerConnection;

public class ScanFile {
    // Asks the media scanner to read the path again, so the gallery drops a deleted file and shows
    // a new one. The scanner does this the same way on every version, so sdkVersion is not needed.
    public void refreshAlbum(Context context, String path, int sdkVersion) {
        // No listener is passed, so nothing reports back when the scan ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
