/*
 * Serves as the app's start screen, with cards for picking a photo, opening saved work, sharing
 * the app and opening the store listing. A gallery pick first checks permissions and empties the
 * chooser folder, then launches an ImageChooserManager. The result returns through
 * onActivityResult, which calls submit, and the manager then calls back onImageChosen or onError.
 * A chosen path that is not null, not a GIF and has decodable bounds opens CropActivity. Pressing
 * back deletes the chooser folder, including its MediaStore rows, and then shows a rate-or-exit
 * dialog.
 */
package com.ralrotra.b620.beautyplus.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.FileUtils;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.ralrotra.b620.beautyplus.FbInitAd;
import com.ralrotra.b620.beautyplus.R;
import com.ralrotra.b620.beautyplus.accessories.Crop.CropActivity;
import com.ralrotra.b620.beautyplus.accessories.My_Creation.MyCreationActivity;
import com.ralrotra.b620.beautyplus.accessories.accessories.ScanFile;
import com.ralrotra.b620.beautyplus.base.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StartActivity extends AppCompatActivity implements ImageChooserListener {
    public static final String name = "grand";
    /**
     * Static and set true just before CropActivity is opened for a picked image; nothing here ever
     * resets it.
     */
    public static boolean flag = false;
    public static boolean flag1 = false;
    /**
     * Static, so the last computed size is held by the class rather than by one screen instance;
     * init rewrites it on every onCreate.
     */
    public static int bitmapWidth;
    public static int bitmapHeight;
    /**
     * A single toast is held across instances so showToast can cancel the previous message before
     * showing the next one.
     */
    private static Toast toast;
    public String selectBitmapPath;
    /**
     * Selects the branch in verifyImagePath; onCardClick sets it false before each gallery pick.
     */
    public boolean boolMakeUp = false;
    /**
     * Tap latch: true for one second after a gallery tap, so repeated taps in that window start
     * only one chooser.
     */
    public boolean boolClick = false;
    float deviceHeight, deviceWidth;
    int sdkVersion;
    ProgressDialog progressDialog;
    private ImageChooserManager bitmapChooser;
    /**
     * Chooser type and working path from the most recent choose() call, also written to and read
     * back from the saved state.
     */
    private int chooserType;
    private String chooserPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // The picker's request code and folder outlive a recreation of this screen.
        if (savedInstanceState != null) {
            chooserType = savedInstanceState.getInt("chooserType");
            chooserPath = savedInstanceState.getString("chooserPath");
        }

        init();
        FbInitAd.initNativeBanner(this,findViewById(R.id.native_banner_ad_container));
        FbInitAd.initNative(this,findViewById(R.id.native_ad_container));

        CardView loutGallery = findViewById(R.id.lout_gallery);
        CardView loutSaved = findViewById(R.id.lout_saved);
        CardView loutShare = findViewById(R.id.lout_share);
        CardView loutMore = findViewById(R.id.lout_more);

        // Sends this package's store link as plain text to whatever app the user picks.
        loutShare.setOnClickListener(view -> {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
        });
        loutMore.setOnClickListener(view -> {
            try {
                // The market scheme is tried first; if no installed app handles it, the web URL is
                // opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "Example+Studio")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + "Example+Studio")));
            }
        });
        loutGallery.setOnClickListener(this::onCardClick);
        loutSaved.setOnClickListener(this::onCardClick);

        new FbInitAd(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("chooserType", chooserType);
        outState.putString("chooserPath", chooserPath);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Takes the full screen size in pixels and removes 4 dp of width and 109 dp of height,
        // converted through Global.dpToPx; the same two numbers are copied into the static bitmap
        // size fields.
        deviceWidth = metrics.widthPixels - Global.dpToPx(StartActivity.this, 4);
        deviceHeight = metrics.heightPixels - Global.dpToPx(StartActivity.this, 109);

        bitmapWidth = metrics.widthPixels - Global.dpToPx(StartActivity.this, 4);
        bitmapHeight = metrics.heightPixels - Global.dpToPx(StartActivity.this, 109);
    }

    /**
     * Runs three checks in order: null path, then GIF suffix, then a bounds decode. Every UI
     * effect goes through runOnUiThread, so the chooser callback can call this from any thread. A
     * file that fails the bounds check gets no message at all.
     */
    private void verifyImagePath(final String imagePath) {
        if (imagePath == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("Image format not supported..");
                }
            });
        } else if (isGif(imagePath)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("Image format not supported..");
                }
            });
        } else if (verifyImageHeightAndWidth(imagePath)) {
            runOnUiThread(() -> {
                if (boolMakeUp) {
                    flag1 = true;
                    Intent intent = new Intent(this, CropActivity.class);
                    intent.putExtra("imagePath", imagePath);
                } else {
                    // Sets the static flag and opens CropActivity, passing the path in the
                    // "imagePath" extra.
                    flag = true;
                    Intent intent = new Intent(this, CropActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Matches by suffix in only the all-lower and all-upper spellings, so "a.gif" gives true and
     * "a.jpg" gives false; the caller rules out null beforehand.
     */
    public boolean isGif(String imagePath) {
        return imagePath.endsWith(".GIF") || imagePath.endsWith(".gif");
    }

    // Decodes only the bounds; an undecodable file reports a zero width or height.
    private boolean verifyImageHeightAndWidth(final String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The stream closes automatically. A missing or unreadable file throws an IOException,
        // which leaves outWidth at 0, so the method returns false.
        try (FileInputStream fis = new FileInputStream(imagePath)) {
            BitmapFactory.decodeStream(fis, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return options.outWidth != 0 && options.outHeight != 0;
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        dismissDialog();
        selectBitmapPath = image.getFilePathOriginal();
        verifyImagePath(selectBitmapPath);
    }

    @Override
    public void onError(String s) {
        // The message depends on whether this instance has already recorded a path from an earlier
        // pick.
        runOnUiThread(() -> {
            dismissDialog();
            if (selectBitmapPath == null)
                showToast("Please select the image");
            else
                showToast("Image not supported");
        });
    }

    public void dismissDialog() {
        // Any exception is caught, so calling this before showDialog has ever run, while
        // progressDialog is still null, only logs a stack trace.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reinitializeImageChooser() {
        bitmapChooser = new ImageChooserManager(this, chooserType, true);
        bitmapChooser.setImageChooserListener(this);
        bitmapChooser.reinitialize(chooserPath);
    }

    private void showDialog() {
        // A new dialog replaces the field on every call. It cannot be cancelled, so the user waits
        // until onImageChosen or onError dismisses it.
        progressDialog = new ProgressDialog(this, android.R.style.Theme_Holo_Light_Dialog);
        progressDialog.setTitle("Photo Selection");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void selectImage() {
        // The value 291 is passed to the manager as its type, and onActivityResult handles only
        // request code 291.
        this.chooserType = 291;
        bitmapChooser = new ImageChooserManager(this, 291, true);
        bitmapChooser.setImageChooserListener(this);
        // Clears the chooser's old files before a new pick. chooserPath is kept for
        // reinitializeImageChooser. If choose() throws, nothing is picked, no result follows and a
        // toast tells the user.
        bitmapChooser.clearOldFiles();
        try {
            this.chooserPath = bitmapChooser.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            showToast("Could not open the gallery");
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Could not open the gallery");
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, so no progress dialog appears for
        // them.
        if (resultCode == RESULT_OK) {
            if (requestCode == 291) {
                // If the chooser field is gone by the time the result arrives, it is rebuilt from
                // chooserType and chooserPath, both recorded when choose() ran.
                if (bitmapChooser == null) {
                    reinitializeImageChooser();
                }
                showDialog();
                bitmapChooser.submit(requestCode, data);
            }
        }
    }

    @Override
    public void onImagesChosen(ChosenImages chosenimage) {

    }

    public void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry is inspected. If the first requested permission is denied, the
        // settings dialog appears even when the others were granted. An empty result array, as
        // from an interrupted request, shows nothing.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog();
        }
    }

    private void showPermissionDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        // Later only closes the dialog; Done opens this app's system details page so permissions
        // can be granted there.
        dialog.findViewById(R.id.btnLater).setOnClickListener(view -> dialog.dismiss());
        dialog.findViewById(R.id.btnDone).setOnClickListener(view -> {
            dialog.dismiss();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            Toast.makeText(getApplicationContext(), "Please Give Permission First !!!", Toast.LENGTH_SHORT).show();
        });

        dialog.show();
    }

    /**
     * Below API 23 it returns true straight away. Otherwise it collects every missing permission
     * among write storage, read storage and camera, requests them in one call with code 555 and
     * returns false. For example, if only the camera is missing, the request is just [CAMERA]. The
     * tapped action does not resume after a grant; the user must tap again.
     */
    public boolean getCheckPermission() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int writePermission = ContextCompat.checkSelfPermission(StartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readpermission = ContextCompat.checkSelfPermission(StartActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int camerapermission = ContextCompat.checkSelfPermission(StartActivity.this, Manifest.permission.CAMERA);

        List<String> permissionList = new ArrayList<>();
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readpermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (camerapermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }

        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(StartActivity.this, permissionList.toArray(new String[permissionList.size()]), 555);
            return false;
        }
        return true;
    }

    /**
     * Looks for the MediaStore image row whose DATA column equals the path. If a row is found, it
     * deletes through that row's content URI. Otherwise it deletes the file directly and has
     * ScanFile refresh the album using sdkVersion.
     */
    private void deleteFromGallery(String path) {

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?", new String[]{path}, null);

        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        } else {
            File file = new File(path);
            file.delete();
            new ScanFile().refreshAlbum(this, path, sdkVersion);
        }

        cursor.close();
    }

    public void deleteRecursive(File fileOrDirectory) {
        // sdkVersion must be set before deleteFromGallery runs, because that method passes it to
        // ScanFile.
        sdkVersion = Build.VERSION.SDK_INT;
        // Depth first: each child is emptied and deleted before deleteFromGallery runs on its
        // path. The top folder itself is deleted last, with no gallery lookup for it.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
                deleteFromGallery(child.getPath());
            }
        fileOrDirectory.delete();
    }

    public void onCardClick(View view) {

        switch (view.getId()) {
            case R.id.lout_gallery: {
                // Deletes only the regular files in the chooser folder and leaves subfolders in
                // place; listFiles returns null when the folder is missing, and that case is
                // skipped.
                File chooserFolder = new File(FileUtils.getDirectory("bichooser"));
                File[] files = chooserFolder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile())
                            file.delete();
                    }
                }
                // The folder is emptied before the permission check, so it is cleared even when
                // the pick is blocked by a permission request.
                if (getCheckPermission()) {
                    boolMakeUp = false;
                    if (!boolClick) {
                        boolClick = true;
                        // Clears the latch one second later through the tapped view's message
                        // queue.
                        view.postDelayed(() -> boolClick = false, 1000);
                        selectImage();
                    }
                }
            }
            break;

            case R.id.lout_saved: {
                // Opens the saved-work screen only once every permission is already granted;
                // otherwise the request is shown and this tap does nothing more.
                if (getCheckPermission()) {
                    Intent intent = new Intent(this, MyCreationActivity.class);
                    startActivity(intent);
                }
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // This runs on every back press, before the dialog appears, so the chooser folder is
        // removed even if the user then stays in the app.
        deleteRecursive(new File(Global.BICHOOSER_FOLDER));
        Dialog dialogDismissPopup = new Dialog(this);
        dialogDismissPopup.setCancelable(true);
        dialogDismissPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDismissPopup.setContentView(R.layout.rate_dialoge);
        LinearLayout lout_rateus = dialogDismissPopup.findViewById(R.id.lout_rate_us);
        LinearLayout lout_closeapp = dialogDismissPopup.findViewById(R.id.lout_exit);
        lout_rateus.setOnClickListener(view -> {
            try {
                // Same market-then-web fallback as the More card, but aimed at this app's own
                // details page; the dialog closes afterwards in either case.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            dialogDismissPopup.cancel();
        });
        lout_closeapp.setOnClickListener(view -> {
            // Finishes this activity and every activity below it in the same task.
            finishAffinity();
            dialogDismissPopup.cancel();
        });
        // Set after setContentView so the dialog spans the full screen width and wraps its height.
        dialogDismissPopup.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogDismissPopup.show();
    }
}
