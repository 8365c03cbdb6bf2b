/*
 * Shows DeviceData.ARRAY_MEASUREMENT as rows of date, data type, value and unit, with a checkbox
 * that appears only in setting mode. The ListView learns about added or removed rows only through
 * notifyDataSetChanged, so code that changes the list must call it on the UI thread.
 */
package com.telvazo.wonjunlee.bdir.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvazo.wonjunlee.bdir.R;
import com.telvazo.wonjunlee.bdir.packet.MeasurementPacket;
import com.telvazo.wonjunlee.bdir.singletone.AppData;
import com.telvazo.wonjunlee.bdir.singletone.DeviceData;

/**
 * 측정 데이터 리스트 어댑터. DeviceData.ARRAY_MEASUREMENT 를 순서대로 보여준다.
 */
public class ListViewAdapter extends BaseAdapter {

    /**
     * 마지막 notifyDataSetChanged 때의 개수. Parser 가 읽기 thread 에서 행을 더하는 동안에도 ListView 는 알림 받은 개수만 본다.
     */
    private int count = DeviceData.ARRAY_MEASUREMENT.size();

    @Override
    public void notifyDataSetChanged() {
        // The snapshot is taken before super notifies observers, so they read the new count.
        count = DeviceData.ARRAY_MEASUREMENT.size();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Reads the live list. Positions come from the snapshot, which stays below the live size
        // only while rows are appended, not removed, between notifications.
        return DeviceData.ARRAY_MEASUREMENT.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is offered; the lookups below work on either.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_measurement, parent, false);
        }
        MeasurementPacket measurement = DeviceData.ARRAY_MEASUREMENT.get(position);
        ((TextView)convertView.findViewById(R.id.tvDate)).setText(measurement.getDateArrayStr());
        ((TextView)convertView.findViewById(R.id.tvDataType)).setText(measurement.get_dataTypeStr());
        ((TextView)convertView.findViewById(R.id.tvValue)).setText(measurement.getValue());
        ((TextView)convertView.findViewById(R.id.tvUnit)).setText(measurement.getUnitStr());
        // 셋팅 모드에서만 체크박스를 보여준다.
        CheckBox cbCheck = (CheckBox)convertView.findViewById(R.id.cbCheck);
        cbCheck.setVisibility(AppData.SETTING_MODE ? View.VISIBLE : View.GONE);
        // The checked state is set even while the box is hidden, so a recycled view never carries
        // another row's state.
        cbCheck.setChecked(measurement.isChecked());
        return convertView;
    }
}
