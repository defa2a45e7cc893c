/*
 * Adapts a caller-owned list of FeedItem to rows of R.layout.feed_item. Count and items are read
 * straight from that list, so changes to it show after notifyDataSetChanged. Each row's image URL
 * is Koneksi.image_thumb, then "tumb_", then the item's imge, and NetworkImageView fetches it
 * through FeedAppController's shared ImageLoader.
 */
package com.rennovan.katalog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.rennovan.katalog.fungsi.Koneksi;

import java.util.List;

/**
 * Rows of the recommended-book list: cover thumbnail loaded through Volley, title, author (held in
 * timeStamp) and synopsis (held in status).
 */
public class FeedListAdapterTopSeller extends BaseAdapter {
    private Activity activity;
    private List<FeedItem> feedItems;

    public FeedListAdapterTopSeller(Activity activity, List<FeedItem> feedItems) {
        this.activity = activity;
        this.feedItems = feedItems;
    }

    @Override
    public int getCount() {
        return feedItems.size();
    }

    @Override
    public Object getItem(int location) {
        return feedItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered. Every field is overwritten below, so
            // a reused row shows no stale text or image.
            convertView = LayoutInflater.from(activity).inflate(R.layout.feed_item, parent, false);
        }
        FeedItem item = feedItems.get(position);
        ((TextView) convertView.findViewById(R.id.txtName)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.txtTimeStamp)).setText(item.getTimeStamp());
        ((TextView) convertView.findViewById(R.id.txtStatus)).setText(item.getStatus());
        // thumbnail dengan nama yang sama seperti saat update katalog
        ((NetworkImageView) convertView.findViewById(R.id.feedImage)).setImageUrl(
                Koneksi.image_thumb + "tumb_" + item.getImge(), FeedAppController.getInstance().getImageLoader());
        return convertView;
    }
}
