/*
 * Runs the app's screens under Robolectric: launch, the permission request, a gallery pick through
 * the image chooser, crop and save, the creation list, and the share, more, saved and back cards.
 * setUp points external storage at one folder and starts StartActivity fresh for each test.
 * pickFromGallery and answerPicker play the user and the system picker, and cropAndSave replays a
 * touch path on the crop screen and reads back what was saved. Expected sizes follow from the
 * screen in use: the default one, or w360dp-h640dp-xxhdpi where a test asks for it.
 */
package com.ralrotra.b620.beautyplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.ralrotra.b620.beautyplus.accessories.Crop.CropActivity;
import com.ralrotra.b620.beautyplus.accessories.My_Creation.MyCreationActivity;
import com.ralrotra.b620.beautyplus.activity.StartActivity;
import com.ralrotra.b620.beautyplus.base.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * This is the text the share card must send.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.ralrotra.b620.beautyplus";
    private final Application application = RuntimeEnvironment.getApplication();
    private ActivityController<StartActivity> controller;
    private StartActivity activity;

    @Before
    public void setUp() {
        // Global keeps its folders for the whole run, as on a device, so all tests share one
        // external storage.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/external-storage").toAbsolutePath());
        // Launching through the manifest's launcher intent also checks that StartActivity is the
        // entry point.
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        // setup runs create, start, resume and visible, so the views are laid out and can take
        // clicks.
        controller = Robolectric.buildActivity(StartActivity.class, launcher).setup();
        activity = controller.get();
    }

    private File writeImage(String name, int width, int height) throws IOException {
        File file = new File(application.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private ShadowActivity.IntentForResult pickFromGallery() {
        // Granting all three permissions first makes the gallery click go straight to the picker
        // instead of asking.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        activity.findViewById(R.id.lout_gallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Clearing the queue means later getNextStartedActivity calls see only what follows the
        // answer.
        shadowOf(activity).clearNextStartedActivities();
        return picker;
    }

    private void answerPicker(ShadowActivity.IntentForResult picker, Intent answer) {
        // receiveResult pairs the picker's intent with its request and delivers the answer to
        // onActivityResult, as the system would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, answer);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void launchShowsCardsAndRecordsBitmapSize() {
        assertTrue(activity.findViewById(R.id.lout_more).isShown());
        // xxhdpi is density 3, so the 360 x 640 dp screen is 1080 x 1920 px, and the expected
        // values are written against those totals.
        assertEquals(1080 - 12, StartActivity.bitmapWidth);
        assertEquals(1920 - 327, StartActivity.bitmapHeight);
    }

    @Test
    public void galleryPickOpensCropWithCopyOfImage() throws IOException {
        // A file left by an earlier pick must be gone once the picker opens.
        File old = new File(Global.BICHOOSER_FOLDER, "old.jpg");
        assertTrue(old.createNewFile());
        ShadowActivity.IntentForResult picker = pickFromGallery();
        assertFalse(old.exists());
        // 291 is the request code the picker must be started with.
        assertEquals(291, picker.requestCode);

        File picked = writeImage("picked.png", 40, 30);
        answerPicker(picker, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        File copy = new File(crop.getStringExtra("imagePath"));
        assertEquals(Global.BICHOOSER_FOLDER, copy.getParent());
        // Equal lengths show the picked file was copied byte for byte into the chooser folder.
        assertEquals(picked.length(), copy.length());
        // A dialog must have been shown during the pick and closed again by the time the crop
        // screen opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The screen is recreated while the picker is open; the answer still reaches the folder.
        activity = controller.recreate().get();
        picker = pickFromGallery();
        // The instance that opened the picker is dropped here, and the answer goes to a new one
        // that never called choose.
        activity = controller.recreate().get();
        answerPicker(picker, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Global.BICHOOSER_FOLDER, new File(shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath")).getParent());
    }

    @Test
    public void pickWithoutImageOrOfGifIsRefused() throws IOException {
        ShadowActivity.IntentForResult picker = pickFromGallery();
        // An answer without data carries no uri, and it must end in the select-image toast.
        answerPicker(picker, new Intent());
        assertEquals("Please select the image", ShadowToast.getTextOfLatestToast());
        // The copy keeps its .gif extension, and that extension is what must make the pick
        // refused.
        answerPicker(picker, new Intent().setData(Uri.fromFile(writeImage("moving.gif", 40, 30))));
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
        // Neither answer may open the crop screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Opens the crop screen as StartActivity does for a picked 100 x 50 image, touches it at the
    // given points and saves; returns the bounds of the one creation saved.
    private BitmapFactory.Options cropAndSave(float... points) throws IOException {
        // Storage is shared across tests, so emptying the folder makes listFiles()[0] the creation
        // saved by this call.
        for (File creation : new File(Global.CREATION_FOLDER).listFiles())
            creation.delete();
        Intent intent = new Intent(activity, CropActivity.class).putExtra("imagePath", writeImage("picked.png", 100, 50).getPath());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        View image = crop.findViewById(R.id.img_crop);
        for (int i = 0; i < points.length; i += 2) {
            // Points come as x, y pairs: the first pair is a down, the last an up, and any between
            // are moves, so two pairs make a down and an up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i + 2 < points.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, points[i], points[i + 1], 0));
        }
        crop.findViewById(R.id.btn_save).performClick();
        // Save must finish the crop screen, open the list and pass the new file to the media
        // scanner.
        assertTrue(crop.isFinishing());
        assertEquals(MyCreationActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        File creation = new File(Global.CREATION_FOLDER).listFiles()[0];
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(creation.getPath()));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the size is read, so no pixels are decoded.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(creation.getPath(), bounds);
        return bounds;
    }

    @Test
    public void markedRectangleIsSavedAndListed() throws IOException {
        // The down is at (60, 50) and the up at (10, 20). The move at (30, 40) is overtaken by the
        // last point, leaving 10 to 60 across and 20 to 50 down, which is 50 x 30.
        BitmapFactory.Options bounds = cropAndSave(60, 50, 30, 40, 10, 20);
        assertEquals(50, bounds.outWidth);
        assertEquals(30, bounds.outHeight);
        GridView grid = Robolectric.buildActivity(MyCreationActivity.class).setup().get().findViewById(R.id.grid_creation);
        // The grid must hold exactly the one file just saved.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void tapWithoutAreaSavesWholeScaledImage() throws IOException {
        // A down and an up at the same point give a rectangle with no area.
        BitmapFactory.Options bounds = cropAndSave(10, 20, 10, 20);
        // 100 x 50 scaled to fit the 316 x 361 px that StartActivity leaves on the default screen.
        assertEquals(316, bounds.outWidth);
        // 158 is 50 x 3.16 rounded.
        assertEquals(158, bounds.outHeight);
    }

    @Test
    public void savedCardOpensMyCreation() {
        // The pick grants the permissions and clears the started queue, so the next started
        // activity is the one the saved card opens.
        pickFromGallery();
        activity.findViewById(R.id.lout_saved).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareCardSendsStoreLink() {
        activity.findViewById(R.id.lout_share).performClick();
        // The share card's intent must be a send whose text is the store page.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreCardFallsBackToWebWithoutStoreApp() {
        activity.findViewById(R.id.lout_more).performClick();
        // Without activity checks, the market intent is recorded even though no app handles it.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getScheme());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Example+Studio"));
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // With checks on, an intent that nothing resolves fails to start, so the market link fails
        // and the web page made resolvable above must open instead.
        shadowOf(application).checkActivities(true);
        activity.findViewById(R.id.lout_more).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void refusedPermissionShowsDialog() {
        activity.findViewById(R.id.lout_gallery).performClick();
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(555, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A single request asks for all three permissions at once.
        assertEquals(3, requested.length);
        shadowOf(activity).clearNextStartedActivities();

        // An empty result, as when the request is cancelled, must show no dialog.
        activity.onRequestPermissionsResult(555, requested, new int[0]);
        assertNull(ShadowDialog.getLatestDialog());
        // -1 is PackageManager.PERMISSION_DENIED, once for each of the three permissions.
        int[] denied = {-1, -1, -1};
        activity.onRequestPermissionsResult(555, requested, denied);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Later only closes the dialog and starts nothing.
        dialog.findViewById(R.id.btnLater).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(555, requested, denied);
        // Done must open the app's settings page by its package uri and show the toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        assertEquals("package:com.ralrotra.b620.beautyplus", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("Please Give Permission First !!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClearsChooserFolderThenRatesOrExits() throws IOException {
        File left = new File(Global.BICHOOSER_FOLDER, "left.jpg");
        assertTrue(left.createNewFile());
        activity.onBackPressed();
        // Back removes the chooser folder itself and has each deleted file rescanned so the
        // gallery drops it.
        assertFalse(new File(Global.BICHOOSER_FOLDER).exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(left.getPath()));

        // Back also shows a dialog whose rate choice opens the store page.
        ShadowDialog.getLatestDialog().findViewById(R.id.lout_rate_us).performClick();
        assertEquals("market://details?id=com.ralrotra.b620.beautyplus", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onBackPressed();
        // A second back shows the dialog again, and exit finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.lout_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
