/*
 * Plain holder of five public string fields and an int Id, with no behaviour.
 */
package com.rennovan.katalog;

public class Katalog_Kolom_Tampung {
    public String Nama_User, Jenjang, Fakultas, Tahun, Jurusan, Title;
    public int Id;
}
