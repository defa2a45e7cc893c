/*
 * Binds each CA_RowItem of the list it is given to a row inflated from the layout resource passed
 * to the constructor, reusing recycled rows when the ListView offers one. Text fields come
 * straight from the item's getters with fixed prefixes. The thumbnail is decoded from a file under
 * RennovanKatalog/Thumb on external storage when that file exists, else taken from the item's
 * drawable resource id.
 */
package com.rennovan.katalog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Shows the book rows of Page_Book_List. clear() empties the row list the page passed in, so the
 * page can fill it again from the first row.
 */
public class CA_ListAdapter extends ArrayAdapter<CA_RowItem> {
    /**
     * Layout id kept for inflating rows in getView; the superclass receives it too.
     */
    private int resource;

    public CA_ListAdapter(Context context, int resource, List<CA_RowItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflated with attachToRoot false because the ListView attaches the returned row
            // itself.
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        CA_RowItem item = getItem(position);
        ((TextView) row.findViewById(R.id.txtNo)).setText(item.getNo());
        ((TextView) row.findViewById(R.id.txtJudul)).setText(item.getJudul());
        ((TextView) row.findViewById(R.id.txtSubJudul)).setText(item.getPengarang());
        ((TextView) row.findViewById(R.id.txtTahun)).setText("Tahun terbit " + item.getThn_terbit());
        ((TextView) row.findViewById(R.id.txtKode)).setText("Kode " + item.getKode_buku());
        ((TextView) row.findViewById(R.id.txtHarga)).setText("Rp " + item.getHarga());

        // thumbnail yang disimpan saat update, gambar bawaan bila belum ada
        ImageView img = (ImageView) row.findViewById(R.id.imgThumb);
        File thumb = new File(Environment.getExternalStorageDirectory(), "RennovanKatalog/Thumb/" + item.getThumb());
        // Both branches set the image, so a recycled row never keeps the previous book's picture.
        if (thumb.exists()) {
            img.setImageBitmap(BitmapFactory.decodeFile(thumb.getAbsolutePath()));
        } else {
            img.setImageResource(item.getImageId());
        }
        return row;
    }
}
