/*
 * Decodes the file named by the "imagePath" extra, scales it to fit the size StartActivity
 * recorded, and crops it to a rectangle that the user drags. Each touch updates rect in bitmap
 * pixels and repaints a marked copy. saveCrop later reads rect, so a save before any drag keeps
 * the whole image. After a successful write, the file goes to ScanFile and MyCreationActivity
 * replaces this screen.
 */
package com.ralrotra.b620.beautyplus.accessories.Crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrotra.b620.beautyplus.R;
import com.ralrotra.b620.beautyplus.accessories.My_Creation.MyCreationActivity;
import com.ralrotra.b620.beautyplus.accessories.accessories.ScanFile;
import com.ralrotra.b620.beautyplus.activity.StartActivity;
import com.ralrotra.b620.beautyplus.base.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picked image; a drag marks the part to keep and Save writes it as a new creation.
 */
public class CropActivity extends AppCompatActivity {
    /**
     * Kept in bitmap pixels, not view pixels. It stays empty until a touch with some extent, and
     * saveCrop reads empty as keeping the whole image.
     */
    private final Rect rect = new Rect();
    private Bitmap bitmap;
    /**
     * Only ACTION_DOWN sets these, so every later event of the gesture is measured from the point
     * where the finger went down.
     */
    private int startX, startY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // Scaled to fit the size StartActivity recorded, with the aspect kept.
        Bitmap source = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        // Math.min picks the tighter side so the whole image fits: a 100 x 50 image in a 316 x 361
        // area gives min(3.16, 7.22) = 3.16, which makes it 316 x 158.
        float scale = Math.min((float) StartActivity.bitmapWidth / source.getWidth(), (float) StartActivity.bitmapHeight / source.getHeight());
        bitmap = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), true);

        // Marks are drawn on this mutable copy so the clean bitmap stays free both for cropping
        // and for painting over the previous rectangle.
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        ImageView imgCrop = findViewById(R.id.img_crop);
        imgCrop.setImageBitmap(marked);
        imgCrop.setOnTouchListener((view, event) -> {
            // The image fills the view, so view coordinates scale to bitmap coordinates.
            int x = (int) (event.getX() * bitmap.getWidth() / view.getWidth());
            int y = (int) (event.getY() * bitmap.getHeight() / view.getHeight());
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startX = x;
                startY = y;
            }
            // Min and max order the corners whichever way the drag went: a down at (60, 50) and a
            // point at (10, 20) give left 10, top 20, right 60, bottom 50.
            rect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
            // Cuts a drag that runs past the image edges back to the bitmap's bounds.
            rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Repainting the clean bitmap first wipes the old rectangle before the new one is
            // drawn.
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawRect(rect, paint);
            view.invalidate();
            // Returning true keeps the move and up events of the gesture coming to this listener.
            return true;
        });
        findViewById(R.id.btn_save).setOnClickListener(view -> saveCrop());
    }

    private void saveCrop() {
        // A tap, or no touch at all, leaves a rectangle with no area, and the whole scaled bitmap
        // is then saved.
        if (rect.isEmpty())
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        // The millisecond timestamp gives each save its own name in the shared creation folder.
        File file = new File(Global.CREATION_FOLDER, System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // This is reached only after the write succeeded, so the gallery is never told about a
        // file that failed to save.
        new ScanFile().refreshAlbum(this, file.getPath(), Build.VERSION.SDK_INT);
        startActivity(new Intent(this, MyCreationActivity.class));
        finish();
    }
}
