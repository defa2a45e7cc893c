/*
 * Full-screen activity that shows a cover image from external storage in a ZoomableImageView, with
 * the action bar hidden. The file name comes from the "cover" intent extra. The bitmap is decoded
 * and set only when the file exists; otherwise the view keeps its layout content.
 */
package com.rennovan.katalog;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import java.io.File;

public class Zoom_Image extends FragmentActivity  {
    private ActionBar actionBar;
    String cover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom_image);
        getActionBar().hide();
        cover = getIntent().getStringExtra("cover");

        ZoomableImageView touch=(ZoomableImageView) findViewById(R.id.IMAGEID);
        // For cover "a.jpg" this resolves to <external storage>/BukuKatalog/a.jpg. A missing extra
        // makes the name end in "null".
        String path = Environment.getExternalStorageDirectory() + "/BukuKatalog/" + cover;

        File imgFile = new File(path);
        if (imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            touch.setImageBitmap(myBitmap);
        }
    }
}
