/*
 * Checks the full-screen cover viewer with a 100-by-100 PNG written to BukuKatalog and opened
 * through the cover extra. The image must first fit the view, grow past double scale under a
 * two-finger spread, and follow a one-finger drag. touch builds the synthetic pointer events, and
 * values reads back the view's image matrix.
 */
package com.rennovan.katalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ZoomImageTest extends KatalogHarness {

    /**
     * Takes x,y pairs, one pointer per pair with ids 0, 1 and so on. For example,
     * touch(ACTION_MOVE, 10, 20, 30, 40) gives two pointers at (10,20) and (30,40), and an odd
     * last value is dropped.
     */
    static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static float[] values(ZoomableImageView view) {
        float[] values = new float[9];
        // The values come out in Matrix order, so MSCALE_X and MTRANS_X index the scale and the
        // horizontal shift.
        new Matrix(view.getImageMatrix()).getValues(values);
        return values;
    }

    @Test
    public void coverFileShowsFittedThenPinchZoomsAndDragPans() throws Exception {
        File cover = new File(Environment.getExternalStorageDirectory(), "BukuKatalog/zoom.png");
        cover.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cover);
        Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Zoom_Image.class).putExtra("cover", "zoom.png");
        Zoom_Image activity = Robolectric.buildActivity(Zoom_Image.class, intent).setup().get();
        assertFalse(activity.getActionBar().isShowing());
        ZoomableImageView image = activity.findViewById(R.id.IMAGEID);
        // The fit check below needs the view's size, which stays zero until layout has run.
        waitFor(() -> image.getWidth() > 0);
        float fitted = values(image)[Matrix.MSCALE_X];
        // Fitting a 100-pixel square gives scale min(width, height)/100, so a 320-by-480 view
        // gives 3.2.
        assertEquals(Math.min(image.getWidth(), image.getHeight()) / 100f, fitted, 0.01f);

        float cx = image.getWidth() / 2f;
        float cy = image.getHeight() / 2f;
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - 100, cy));
        // The shifted 1 marks pointer index 1 as the second finger going down, 200 pixels from the
        // first.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy));
        // Each step spreads the fingers 40 pixels further apart, from 200 to 600 after ten steps,
        // which is three times the start distance; the check only asks for more than double.
        for (int step = 1; step <= 10; step++) {
            image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - 100 - 20 * step, cy, cx + 100 + 20 * step, cy));
        }
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 300, cy, cx + 300, cy));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx - 300, cy));
        float zoomed = values(image)[Matrix.MSCALE_X];
        assertTrue(zoomed + " after pinch from " + fitted, zoomed > 2 * fitted);

        float before = values(image)[Matrix.MTRANS_X];
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx + 30, cy));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx + 30, cy));
        // After the zoom, a 30-pixel drag to the right must move the horizontal shift by 30,
        // within half a pixel.
        assertEquals(before + 30, values(image)[Matrix.MTRANS_X], 0.5f);
    }
}
