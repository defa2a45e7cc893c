/*
 * Plain holder of one book from the server with a setter for each field. Only name, imge, status
 * and timeStamp have getters, and those four are what FeedListAdapterTopSeller shows.
 */
package com.rennovan.katalog;

/**
 * One book of the recommended and new-product lists, as Page_Top_Sellers and Page_New_Product
 * fill it from the server.
 */
public class FeedItem {
    /**
     * Boxed Integer, so it stays null until setId is called.
     */
    private Integer id;
    private String kode_buku, name, imge, status, profilePic, timeStamp, url;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setKode_buku(String kode_buku) {
        this.kode_buku = kode_buku;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImge() {
        return imge;
    }

    public void setImge(String imge) {
        this.imge = imge;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
