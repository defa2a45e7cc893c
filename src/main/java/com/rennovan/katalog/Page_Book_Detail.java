/*
 * onCreateView looks up the book code in tb_katalog and writes the title, a multi-line detail
 * block and the synopsis into the layout. The cover file name comes from DBHelper.getCover. If
 * that file already exists under BukuKatalog it is decoded and shown at once; otherwise a
 * SaveCover task downloads it from Koneksi.image plus the name and shows it when done. Tapping the
 * cover starts Zoom_Image with the cover name, whether or not the download has finished.
 */
package com.rennovan.katalog;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennovan.katalog.fungsi.DBHelper;
import com.rennovan.katalog.fungsi.Koneksi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows one stored book (argument "kode_buku") with its cover. The cover is kept under
 * BukuKatalog on external storage, where Zoom_Image reads it when the cover is tapped.
 */
public class Page_Book_Detail extends Fragment {
    /**
     * Shared with SaveCover, which writes coverFile on a worker thread and calls showCover from
     * onPostExecute on the main thread.
     */
    ImageView imgCover;
    File coverFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_book_detail, container, false);
        String kode_buku = getArguments().getString("kode_buku");
        DBHelper dbhelper = new DBHelper(getActivity());

        SQLiteDatabase db = dbhelper.getReadableDatabase();
        // When a book appears in several catalogue years, order by thn_katalog desc limit 1 takes
        // the newest; the code is bound as a parameter.
        Cursor cursor = db.rawQuery("SELECT judul, pengarang, isbn, thn_terbit, jml_halaman, lebar, tinggi, berat, harga, sinopsis"
                + " from tb_katalog where kode_buku=? order by thn_katalog desc limit 1", new String[] { kode_buku });
        // No match leaves the layout's own texts in place.
        if (cursor.moveToFirst()) {
            ((TextView) rootView.findViewById(R.id.txtJudul)).setText(cursor.getString(0));
            ((TextView) rootView.findViewById(R.id.txtDetail)).setText("Pengarang : " + cursor.getString(1)
                    + "\nKode buku : " + kode_buku
                    + "\nISBN : " + cursor.getString(2)
                    + "\nTahun terbit : " + cursor.getString(3)
                    + "\nHalaman : " + cursor.getString(4)
                    + "\nUkuran : " + cursor.getString(5) + " x " + cursor.getString(6)
                    + "\nBerat : " + cursor.getString(7)
                    + "\nHarga : Rp " + cursor.getString(8));
            ((TextView) rootView.findViewById(R.id.txtSinopsis)).setText(cursor.getString(9));
        }
        cursor.close();
        db.close();

        final String cover = dbhelper.getCover(kode_buku);
        coverFile = new File(Environment.getExternalStorageDirectory(), "BukuKatalog/" + cover);
        imgCover = (ImageView) rootView.findViewById(R.id.imgCover);
        if (coverFile.exists()) {
            showCover();
        } else if (!cover.equals("")) {
            new SaveCover().execute(Koneksi.image + cover);
        }
        imgCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), Zoom_Image.class);
                it.putExtra("cover", cover);
                startActivity(it);
            }
        });
        return rootView;
    }

    void showCover() {
        Bitmap bitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
        // decodeFile yields null for an unreadable file, and the previous image then stays.
        if (bitmap != null) {
            imgCover.setImageBitmap(bitmap);
        }
    }

    /** Downloads the cover into BukuKatalog, then shows it. */
    private class SaveCover extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                // Creates BukuKatalog on first use, because FileOutputStream needs the folder.
                coverFile.getParentFile().mkdirs();
                InputStream in = new URL(urls[0]).openStream();
                FileOutputStream out = new FileOutputStream(coverFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.close();
                in.close();
                return true;
            } catch (Exception e) {
                Log.e("Cover", e.toString());
                // Removes a partly written file, so the next visit does not find it present, skip
                // the download and fail to decode it.
                coverFile.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // isAdded guards against a fragment detached while the download ran, whose view is
            // gone.
            if (saved && isAdded()) {
                showCover();
            }
        }
    }
}
