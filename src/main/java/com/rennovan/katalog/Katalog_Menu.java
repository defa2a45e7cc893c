/*
 * Shows the catalog menu as a grid of eleven labelled images and opens a book list for the tapped
 * one. onCreateView fills the GridView through the inner Menu_Adapter, which reads the static name
 * and image arrays by position, and each cell's click handler passes that position to displayView.
 * displayView turns the position into a "jenjang" code, attaches it to a new Page_Book_List and
 * swaps that into frame_container on the back stack. A back stack listener added in onCreateView
 * is removed in onDestroyView, so those two calls must stay paired.
 */
package com.rennovan.katalog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennovan.katalog.fungsi.DBHelper;

import java.util.ArrayList;

public class Katalog_Menu extends Fragment {
    /* Ambil Nilai */
    GridView gv;
    Context context;
    ArrayList prgmName;
    /**
     * prgmNameList and prgmImages are parallel arrays of eleven entries: index i gives a cell's
     * label and its drawable. displayView maps the same indices 0 to 10 to jenjang codes, so
     * reordering one of the three means reordering all of them.
     */
    public static String[] prgmNameList = {"Buku TK", "Buku Anak", "Buku SD", "Buku SMP", "Buku SMK", "Buku SMA","Perguruan Tinggi", "Buku Umum", "Emir", "For Kids", "Esensi"};
    public static int[] prgmImages = {R.drawable.ik_tk, R.drawable.ik_anak, R.drawable.ik_sd, R.drawable.ik_smp, R.drawable.ik_smk, R.drawable.ik_sma,R.drawable.ik_perti, R.drawable.ik_umum, R.drawable.ik_emir,R.drawable.ik_efk, R.drawable.esensi};
    DBHelper dbhelper;
    FragmentManager.OnBackStackChangedListener backStackListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /* Ambil Nilai */
        View rootView = inflater.inflate(R.layout.katalog_menu, container, false);
        gv = (GridView) rootView.findViewById(R.id.gridView1);
        // The adapter gets the static arrays themselves, so its getCount is the length of the name
        // array.
        gv.setAdapter(new Menu_Adapter(getActivity(), prgmNameList, prgmImages));
        getActivity().setTitle("Menu Katalog");
        dbhelper = new DBHelper(getActivity());


        /* Lock portrait orientation */
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // The listener is kept in a field so onDestroyView can remove this same instance. On every
        // back stack change it pops all entries above the one named "frag1"; flag 0 keeps "frag1"
        // itself. If no entry has that name, nothing is popped, and any exception is ignored.
        getFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                try {
                    FragmentManager fm = getFragmentManager();
                    fm.popBackStackImmediate("frag1", 0);
                } catch (Exception e) {
                }
            }
        });
        return rootView;
    }

    /**
     * Removes the back stack listener that onCreateView added, so returning to the menu does not
     * add another one and a menu that is gone is not kept by it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    // Event Menu
    private void displayView(int position) {

        Fragment fragment = new Page_Book_List();
        Bundle bundle = new Bundle();

        // Turns the grid position into the code that Page_Book_List receives as "jenjang". For
        // example, tapping "Buku SMP" at index 3 sends "SMP". A position outside 0 to 10 leaves
        // the bundle empty.
        switch (position) {
            case 0:
                bundle.putString("jenjang", "TK");
                break;
            case 1:
                bundle.putString("jenjang", "ANAK");
                break;
            case 2:
                bundle.putString("jenjang", "SD");
                break;
            case 3:
                bundle.putString("jenjang", "SMP");
                break;
            case 4:
                bundle.putString("jenjang", "SMK");
                break;
            case 5:
                bundle.putString("jenjang", "SMA");
                break;
            case 6:
                bundle.putString("jenjang", "PERTI");
                break;
            case 7:
                bundle.putString("jenjang", "UMUM");
                break;
            case 8:
                bundle.putString("jenjang", "EMIR");
                break;
            case 9:
                bundle.putString("jenjang", "EFK");
                break;
            case 10:
                bundle.putString("jenjang", "ESN");
                break;
            default:
                break;
        }


        if (fragment != null) {
            fragment.setArguments(bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.anim_slide_in_left, // Enter Anim
                    R.anim.anim_slide_out_left, // Exit Anim
                    R.anim.anim_slide_in_right, // Pop Enter Anim
                    R.anim.anim_slide_out_right //Pop Exit Anim
            );
            // The entry is named "fragmenukatalog", so Back pops it and returns to this menu using
            // the two pop animations.
            ft.replace(R.id.frame_container, fragment).addToBackStack("fragmenukatalog").commit();
        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * onStart runs after onCreateView, so this title replaces the "Menu Katalog" title set there
     * each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.title);
    }

    /* ADAPTER KELAS LIST */
    public class Menu_Adapter extends BaseAdapter {
        /**
         * result and imageId are read with the same position, so they must be the same length, or
         * getView goes out of bounds.
         */
        String[] result;
        Context context;
        int[] imageId;
        private LayoutInflater inflater = null;

        /**
         * Keeps the caller's arrays as given and gets the inflater once from the context's system
         * service.
         */
        public Menu_Adapter(Context ctx, String[] prgmNameList, int[] prgmImages) {
            result = prgmNameList;
            context = ctx;
            imageId = prgmImages;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return result.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed as an Integer, not the label; getItemId does the
            // same.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class Holder {
            TextView tv;
            ImageView img;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every call inflates a fresh row and does not use convertView. The Holder lives only
            // for this call.
            Holder holder = new Holder();
            View rowView;
            rowView = inflater.inflate(R.layout.home_menu_list, null);
            holder.tv = (TextView) rowView.findViewById(R.id.textView1);
            holder.img = (ImageView) rowView.findViewById(R.id.imageView1);
            holder.tv.setText(result[position]);
            holder.img.setImageResource(imageId[position]);
            // position is final so the click handler opens the category of this cell. displayView
            // runs right after the click animation starts, not when it ends.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.image_click));
                    displayView(position);
                }
            });
            return rowView;
        }
    }
}
