/*
 * Holds one book as a drawable resource id plus nine strings, all set in the constructor with no
 * setters. CA_ListAdapter and the tests read them through getters; idx and isbn have none.
 */
package com.rennovan.katalog;

/**
 * One row of the book list. Its string form is the book's code, which the list hands to the
 * detail page as "kode_buku".
 */
public class CA_RowItem {
    /**
     * Drawable resource id shown when no saved thumbnail file exists for the book.
     */
    private int imageId;
    private String judul, pengarang, thn_terbit, kode_buku, harga, thumb, idx, no, isbn;

    public CA_RowItem(int imageId, String judul, String pengarang, String thn_terbit, String kode_buku,
                      String harga, String thumb, String idx, String no, String isbn) {
        this.imageId = imageId;
        this.judul = judul;
        this.pengarang = pengarang;
        this.thn_terbit = thn_terbit;
        this.kode_buku = kode_buku;
        this.harga = harga;
        this.thumb = thumb;
        this.idx = idx;
        this.no = no;
        this.isbn = isbn;
    }

    public int getImageId() {
        return imageId;
    }

    public String getJudul() {
        return judul;
    }

    public String getPengarang() {
        return pengarang;
    }

    public String getThn_terbit() {
        return thn_terbit;
    }

    public String getKode_buku() {
        return kode_buku;
    }

    public String getHarga() {
        return harga;
    }

    public String getThumb() {
        return thumb;
    }

    public String getNo() {
        return no;
    }

    @Override
    public String toString() {
        // Returns null when the item was built with a null code.
        return kode_buku;
    }
}
