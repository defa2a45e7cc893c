package com.rennovan.katalog;

import android.app.Activity;

import java.util.List;

/**
 * Rows of the new-product list, shown the same way as the recommended books.
 */
public class FeedListAdapterNewProduct extends FeedListAdapterTopSeller {

    public FeedListAdapterNewProduct(Activity activity, List<FeedItem> feedItems) {
        super(activity, feedItems);
    }
}
