package com.rennovan.katalog;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start example: runs MainActivity under Robolectric against the catalogue server stand-in
 * and prints what the screen shows. Not a test; run it with
 * mvn -q test -Dtest=StartApp
 */
public class StartApp extends KatalogHarness {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> activity.findViewById(R.id.gridView1) != null);
        System.out.println("== " + activity.getTitle() + " ==");
        System.out.print(texts(activity.getWindow().getDecorView()));
    }
}
