/*
 * Drives the connection screen. A radio group writes the chosen model code into the shared
 * DeviceData.MODEL. Static setters fill the label, the product name and the connection indicator
 * from that code and from a connected flag. The views are kept in static fields so the static
 * setters can reach them, and each setter returns early while its guard view is still null, before
 * onCreateView has run. A disconnect clears DeviceData.ARRAY_MEASUREMENT, the list that
 * ListFragment displays.
 */
package com.telvazo.wonjunlee.bdir.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvazo.wonjunlee.bdir.R;
import com.telvazo.wonjunlee.bdir.activity.MainActivity;
import com.telvazo.wonjunlee.bdir.constants.Model;
import com.telvazo.wonjunlee.bdir.singletone.DeviceData;
import com.telvazo.wonjunlee.bdir.util.ViewUtils;

public class BluetoothFragment extends Fragment {

    private View view = null;
    private RadioGroup rgModel;
    /**
     * Last checked radio id; it stays -1 until the first selection and is only written here.
     */
    private static int currentRG = -1;
    public static TextView tvConnect;
    public static TextView tvProductName;
    public static TextView tvLabel;
    public static ImageView ivConnect;
    private Button bleConnect;
    public static AnimationDrawable animDrawable;
    public static Button btSync;

    public BluetoothFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The immersive-sticky flags hide the status and navigation bars; a swipe brings them back
        // briefly, and they hide again.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_bluetooth, container, false);
        view = rootView;

        rgModel = (RadioGroup)view.findViewById(R.id.rgModel);
        tvConnect = (TextView)view.findViewById(R.id.tvConnect);
        ivConnect = (ImageView)view.findViewById(R.id.ivConnect);
        btSync = (Button)view.findViewById(R.id.btSync);
        bleConnect = (Button)view.findViewById(R.id.bleConnect);
        tvProductName = (TextView)view.findViewById(R.id.tvProductName);
        tvLabel = (TextView)view.findViewById(R.id.tvLabel);

        ViewUtils.setFont(getContext(), tvConnect);
        ViewUtils.setFont(getContext(), tvProductName);
        ViewUtils.setFont(getContext(), tvLabel);
        ViewUtils.setFont(getContext(), bleConnect);

        // This repeats the screen state at creation time, because any earlier calls to the static
        // setters returned early while the views were null.
        setLabel(DeviceData.MODEL);
        setProductName(DeviceData.MODEL);
        setConnect(MainActivity.mConnected);


        // Selecting a model only updates DeviceData.MODEL. The label and product name are not
        // refreshed until the next setConnect(true). Ids outside rb1 to rb6 leave MODEL unchanged,
        // and no button maps to MODEL_MSD_1_BLUE. The toast shows the raw resource id.
        rgModel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                currentRG = checkedId;
                Toast toast = Toast.makeText(getActivity(), "Selected:"+checkedId, Toast.LENGTH_SHORT);
                toast.show();
                switch (checkedId) {
                    case R.id.rb1:
                        DeviceData.MODEL = Model.MODEL_MGD_1001;
                        break;
                    case R.id.rb2:
                        DeviceData.MODEL = Model.MODEL_MGD_1001_PL;
                        break;
                    case R.id.rb3:
                        DeviceData.MODEL = Model.MODEL_MGD_2001;
                        break;
                    case R.id.rb4:
                        DeviceData.MODEL = Model.MODEL_MGD_1002_A;
                        break;
                    case R.id.rb5:
                        DeviceData.MODEL = Model.MODEL_MMD_1_BL;
                        break;
                    case R.id.rb6:
                        DeviceData.MODEL = Model.MODEL_MHD_1;
                        break;
                }
            }
        });

        return rootView;
    }

    /**
     * An unrecognised model keeps label as "", so the label text is cleared. MODEL_MSD_1_BLUE uses
     * an inline label whose case differs from MODEL_MHD_1_STR.
     */
    public static void setLabel(int MODEL){
        if (tvLabel == null) return;
        String label = "";
        switch (MODEL) {
            case Model.MODEL_MGD_1001:
                label = Model.MODEL_MGD_1001_STR;
                break;
            case Model.MODEL_MGD_1001_PL:
                label = Model.MODEL_MGD_1001_PL_STR;
                break;
            case Model.MODEL_MGD_2001:
                label = Model.MODEL_MGD_2001_STR;
                break;
            case Model.MODEL_MGD_1002_A:
                label = Model.MODEL_MGD_1002_A_STR;
                break;
            case Model.MODEL_MMD_1_BL:
                label = Model.MODEL_MMD_1_BL_STR;
                break;
            case Model.MODEL_MHD_1:
                label = Model.MODEL_MHD_1_STR;
                break;
            case Model.MODEL_MSD_1_BLUE:
                label = "VERI-Q Healthy";
                break;
        }
        Log.d("TAG","setLabel");
        tvLabel.setText(label);
    }

    /**
     * Works the same way as setLabel: an unknown model clears the text, and MODEL_MSD_1_BLUE gets
     * the inline "MSD-1".
     */
    public static void setProductName(int MODEL){
        if (tvProductName == null) return;
        String productName = "";
        switch (MODEL) {
            case Model.MODEL_MGD_1001:
                productName = Model.MODEL_1_STR;
                break;
            case Model.MODEL_MGD_1001_PL:
                productName = Model.MODEL_2_STR;
                break;
            case Model.MODEL_MGD_2001:
                productName = Model.MODEL_3_STR;
                break;
            case Model.MODEL_MGD_1002_A:
                productName = Model.MODEL_4_STR;
                break;
            case Model.MODEL_MMD_1_BL:
                productName = Model.MODEL_5_STR;
                break;
            case Model.MODEL_MHD_1:
                productName = Model.MODEL_6_STR;
                break;
            case Model.MODEL_MSD_1_BLUE:
                productName = "MSD-1";
                break;
        }
        Log.d("TAG","setProductName");
        tvProductName.setText(productName);
    }

    /**
     * Only ivConnect and tvConnect are checked for null. Both branches also use btSync, and the
     * disconnected branch uses tvLabel and tvProductName. All of these are assigned in the same
     * onCreateView pass.
     */
    public static void setConnect(boolean isConnected){
        if (ivConnect == null)return;
        if (tvConnect == null) return;
        if(isConnected) {
            setLabel(DeviceData.MODEL);
            setProductName(DeviceData.MODEL);
            tvConnect.setText("SP1_board_connected");
            ivConnect.setBackgroundResource(R.drawable.animation_connect);
            btSync.setBackgroundResource(R.drawable.bdir_mobile_ui_button_syncwithdevice_s);
            // getBackground returns the animation drawable set two lines above, so this cast
            // holds; run() starts its frames.
            animDrawable = (AnimationDrawable)(ivConnect.getBackground());
            animDrawable.run();
        }else{
            tvLabel.setText("");
            tvProductName.setText("");
            // This drops every measurement read so far. ListFragment indexes this list by row
            // position, so its rows must be refreshed against the now empty list.
            DeviceData.ARRAY_MEASUREMENT.clear();
            btSync.setBackgroundResource(R.drawable.bdir_mobile_ui_button_syncwithdevice_d);
            tvConnect.setText("SP1_board_disconnected");
            ivConnect.setBackgroundResource(R.drawable.bdir_mobile_ui_list_notconnected_1);
            // The not-connected image may not be an AnimationDrawable. In that case the cast
            // throws ClassCastException, the catch absorbs it, and the indicator keeps the static
            // image.
            try {
                animDrawable = (AnimationDrawable) (ivConnect.getBackground());
                animDrawable.stop();
            }catch (RuntimeException e){
                e.printStackTrace();
            }
        }
    }

}
