/*
 * Holds the catalog server host and the base URLs built from it for JSON calls and cover images.
 */
package com.rennovan.katalog.fungsi;

public class Koneksi {

    // nama ip remote
    public static String IP="www.bookstore.example";

    // koneksi JSON
    public static String server = "https://"+IP+"/catalog/json/";
    public static String image_thumb = "https://"+IP+"/catalog/asset/cover/thumb/";
    public static String image = "https://"+IP+"/catalog/asset/cover/";

}
