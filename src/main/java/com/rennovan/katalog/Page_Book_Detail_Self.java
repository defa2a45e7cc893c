/*
 * Activity that reuses activity_main as its layout and sets its title from the "judul" extra. On a
 * fresh start only, it places a Page_Book_Detail in frame_container and passes on the "kode_buku"
 * extra as its argument.
 */
package com.rennovan.katalog;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens one book from the book list in its own screen, hosting Page_Book_Detail.
 */
public class Page_Book_Detail_Self extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(getIntent().getStringExtra("judul"));

        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("kode_buku", getIntent().getStringExtra("kode_buku"));
            Page_Book_Detail fragment = new Page_Book_Detail();
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        }
    }
}
