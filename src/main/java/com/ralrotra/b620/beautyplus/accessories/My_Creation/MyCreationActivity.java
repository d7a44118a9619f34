/*
 * Lists every file in the creation folder, the one CropActivity writes to, as a grid of images.
 * The anonymous ArrayAdapter gets resource id 0 because its getView builds the views itself rather
 * than inflating a layout. Each file is decoded again whenever its cell is shown.
 */
package com.ralrotra.b620.beautyplus.accessories.My_Creation;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrotra.b620.beautyplus.R;
import com.ralrotra.b620.beautyplus.base.Global;

import java.io.File;

/**
 * Shows every saved creation as a thumbnail in a grid.
 */
public class MyCreationActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        GridView gridCreation = findViewById(R.id.grid_creation);
        gridCreation.setAdapter(new ArrayAdapter<File>(this, 0, new File(Global.CREATION_FOLDER).listFiles()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell from the grid is reused rather than making a new view.
                ImageView imageView = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 keeps every fourth pixel in each direction, so a thumbnail
                // holds about a sixteenth of the creation's pixels.
                options.inSampleSize = 4;
                imageView.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath(), options));
                return imageView;
            }
        });
    }
}
