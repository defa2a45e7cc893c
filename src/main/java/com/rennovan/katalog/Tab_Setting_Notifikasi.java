/*
 * Lets the user pick two values from 0 to 59, shown with two digits, starting from the values
 * stored through DBHelper. Pressing Set writes both values back with UpdateNotifSetting, shows a
 * toast, starts MainActivity and finishes the hosting activity.
 */
package com.rennovan.katalog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.rennovan.katalog.fungsi.DBHelper;

public class Tab_Setting_Notifikasi extends Fragment {

    private Button btSet;
    DBHelper dbhelper;
    String jamNow="0", mntNow="0",
            menit="0", detik="0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.tab_setting_notifikasi, container, false);

        final NumberPicker np_menit = (NumberPicker) rootView.findViewById(R.id.np_jam);
        final NumberPicker np_detik = (NumberPicker) rootView.findViewById(R.id.np_menit);

        // membuat objek database
        dbhelper = new DBHelper(getActivity());

        // The stored values are strings and are parsed just below. Integer.parseInt throws
        // NumberFormatException if either one is not a decimal integer, for example an empty
        // string.
        menit=dbhelper.getMenit();
        detik=dbhelper.getDetik();

        btSet = (Button) rootView.findViewById(R.id.btSet);

        // int value
        int val_menit=Integer.parseInt(menit);
        int val_detik=Integer.parseInt(detik);

        // Both pickers range from 0 to 59.
        np_menit.setMinValue(0);
        np_menit.setMaxValue(59);
        // The picker is given its 0 to 59 range before the stored value is applied.
        np_menit.setValue(val_menit);
        np_menit.setWrapSelectorWheel(true);

        np_detik.setMinValue(0);
        np_detik.setMaxValue(59);
        np_detik.setValue(val_detik);
        np_detik.setWrapSelectorWheel(true);

        // otomatis menambahkan nol di depan jika 1 digit
        np_menit.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                // The padding is for display only: 7 is shown as "07".
                return String.format("%02d", i);
            }
        });

        np_detik.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format("%02d", i);
            }
        });

        np_menit.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
            }
        });

        np_detik.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
            }
        });

        btSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){

                // Getter
                String getMenit = np_menit.getValue()+""; // getter menit
                // The values are saved as plain decimal strings without padding, so 7 is stored as
                // "7", not the "07" the picker shows.
                String getDetik = np_detik.getValue()+""; // getter detik

                // simpan menit dan detik ke table notif di db
                dbhelper.UpdateNotifSetting(getMenit, getDetik);

                Toast.makeText(getActivity(), "Waktu update notifikasi sudah di atur", Toast.LENGTH_SHORT).show();

                // The new MainActivity is started and the hosting activity is finished, so Back
                // does not return to this screen.
                Intent it = new Intent(getActivity(), MainActivity.class);
                startActivity(it);

                getActivity().finish();

            }
        });



        return rootView;
    }
}
