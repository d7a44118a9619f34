/*
 * Holds the app-wide folder paths, which are resolved once when the class loads, and a dp-to-pixel
 * conversion.
 */
package com.ralrotra.b620.beautyplus.base;

import android.content.Context;

import com.kbeanie.imagechooser.api.FileUtils;

public class Global {
    // The folder the image chooser copies picked images into.
    public static final String BICHOOSER_FOLDER = FileUtils.getDirectory("bichooser");
    // The folder CropActivity saves creations into and MyCreationActivity lists.
    public static final String CREATION_FOLDER = FileUtils.getDirectory("My Creation");

    public static int dpToPx(Context context, int dp) {
        // Multiplies by the screen density and rounds, so 10 dp at density 3 gives 30 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
