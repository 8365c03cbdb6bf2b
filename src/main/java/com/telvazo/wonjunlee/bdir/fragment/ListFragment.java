/*
 * Lists the shared DeviceData.ARRAY_MEASUREMENT through the shared DeviceData.LIST_ADAPTER. The
 * screen has a normal mode and a setting mode, and AppData.SETTING_MODE records which one is
 * active. In setting mode, tapping a row toggles the checked flag stored on its MeasurementPacket.
 * The delete and select-all buttons then act on those flags. Every change ends with
 * notifyDataSetChanged posted through runOnUiThread, so the rows redraw from the updated list.
 */
package com.telvazo.wonjunlee.bdir.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvazo.wonjunlee.bdir.R;
import com.telvazo.wonjunlee.bdir.adapter.ListViewAdapter;
import com.telvazo.wonjunlee.bdir.packet.MeasurementPacket;
import com.telvazo.wonjunlee.bdir.singletone.AppData;
import com.telvazo.wonjunlee.bdir.singletone.DeviceData;

public class ListFragment extends Fragment implements View.OnClickListener{

    private View view = null;
    private ListView listMeasurement;
    private ImageView ivSetting;
    private ImageView ivBack;
    private ImageView ivDelete;
    private ImageView ivSelectAll;


    public ListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_list, container, false);
        view = rootView;
        listMeasurement = (ListView)view.findViewById(R.id.listMeasurement);
        // Multiple-choice mode is turned on, but the checked state this code reads and writes
        // lives on each MeasurementPacket, not in the ListView's selection.
        listMeasurement.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // onCreateView already runs on the UI thread, so runOnUiThread runs this at once rather
        // than later.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listMeasurement.setAdapter(DeviceData.LIST_ADAPTER);
            }
        });

        listMeasurement.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as an index into ARRAY_MEASUREMENT. The
                // adapter therefore has to show that list in the same order, or this get can throw
                // IndexOutOfBoundsException.
                MeasurementPacket measurement = DeviceData.ARRAY_MEASUREMENT.get(position);
                // Outside setting mode a tap changes nothing and only triggers a refresh.
                if(AppData.SETTING_MODE){
                    if(measurement.isChecked()){
                        measurement.setChecked(false);
                    }else{
                        measurement.setChecked(true);
                    }
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceData.LIST_ADAPTER.notifyDataSetChanged();
                    }
                });
            }
        });
        ivSetting = (ImageView)view.findViewById(R.id.ivSetting);
        ivBack = (ImageView)view.findViewById(R.id.ivBack);
        ivDelete = (ImageView)view.findViewById(R.id.ivDelete);
        ivSelectAll = (ImageView)view.findViewById(R.id.ivSelectAll);
        ivSetting.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        ivSelectAll.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSetting:
                setSettingMode();
                break;
            case R.id.ivBack:
                setNormalMode();
                break;
            case R.id.ivDelete:
                // 삭제 로직 :
                for(int i = DeviceData.ARRAY_MEASUREMENT.size()-1; i>=0; i--){
                    if(DeviceData.ARRAY_MEASUREMENT.get(i).isChecked()){
                        DeviceData.ARRAY_MEASUREMENT.remove(DeviceData.ARRAY_MEASUREMENT.get(i));
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DeviceData.LIST_ADAPTER.notifyDataSetChanged();
                        }
                    });
                }
                break;
            case R.id.ivSelectAll:
                // 다 안눌려있을 때
                if(!isSelectAll()){
                    for(int i = 0; i<DeviceData.ARRAY_MEASUREMENT.size(); i++){
                        MeasurementPacket data = DeviceData.ARRAY_MEASUREMENT.get(i);
                        data.setChecked(true);
                        // This stores back the same packet that was just changed in place, so the
                        // list contents do not change.
                        DeviceData.ARRAY_MEASUREMENT.set(i, data);
                    }
                }else{
                    // 다 눌려 있을 때
                    for(int i = 0; i<DeviceData.ARRAY_MEASUREMENT.size(); i++){
                        MeasurementPacket data = DeviceData.ARRAY_MEASUREMENT.get(i);
                        data.setChecked(false);
                        DeviceData.ARRAY_MEASUREMENT.set(i, data);
                    }
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceData.LIST_ADAPTER.notifyDataSetChanged();
                    }
                });
                break;
        }
    }


    /**
     * Returns false at the first unchecked packet and true otherwise, including for an empty list.
     */
    public static boolean isSelectAll(){
        for(int i = 0; i<DeviceData.ARRAY_MEASUREMENT.size(); i++){
            if(!DeviceData.ARRAY_MEASUREMENT.get(i).isChecked()){
                return false;
            }
        }
        return true;
    }

    /**
     * Swaps the settings icon for the back, delete and select-all icons, then refreshes so the
     * rows redraw under the new mode.
     */
    public void setSettingMode(){
        AppData.SETTING_MODE = true;
        ivSetting.setVisibility(View.INVISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        ivDelete.setVisibility(View.VISIBLE);
        ivSelectAll.setVisibility(View.VISIBLE);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceData.LIST_ADAPTER.notifyDataSetChanged();
            }
        });
    }

    /**
     * Leaving setting mode does not clear the checked flags on packets. Items checked earlier are
     * still checked the next time setting mode is entered, and delete would remove them.
     */
    public void setNormalMode(){
        AppData.SETTING_MODE = false;
        ivSetting.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.INVISIBLE);
        ivDelete.setVisibility(View.INVISIBLE);
        ivSelectAll.setVisibility(View.INVISIBLE);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceData.LIST_ADAPTER.notifyDataSetChanged();
            }
        });
    }
}
