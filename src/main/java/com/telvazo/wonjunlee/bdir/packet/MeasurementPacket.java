/*
 * Holds one meter measurement: the date parts as strings, strip and data type codes, the value and
 * unit as display text, and a checked flag for setting mode. The two type codes are mapped to
 * names by switches over the Type constants, and any other code gives an empty string. The row
 * strings for data type and date start as null, and their getters fall back to this packet's own
 * name and date until a merged row's newline-joined text is set. ListViewAdapter reads the date,
 * data type, value and unit strings for each row.
 */
package com.telvazo.wonjunlee.bdir.packet;

import com.telvazo.wonjunlee.bdir.constants.Type;

/**
 * One measurement read from the meter, and the display strings of its list row. Parser's merge
 * extends the display strings of a row with the later packets of the same strip group.
 */
public class MeasurementPacket {

    private int num;
    private String year;
    private String month;
    private String day;
    private String hour;
    private String min;
    // Model 4's frames carry no seconds.
    private String sec = "00";
    /**
     * A Type.STRIP_* code; getStripTypeStr maps it to a name.
     */
    private int stripType;
    /**
     * A Type.DATA_* code; getDataTypeStr maps it to a name.
     */
    private int dataType;
    private byte event;
    private byte unit;
    /**
     * Display text, not a number: it can hold "Low", "High", "N/A" or a merged row's
     * newline-joined values.
     */
    private String value;
    /**
     * Left empty for a value shown as N/A, as ProtocolTest checks.
     */
    private String unitStr;
    private String _stripTypeStr;
    private String _dataTypeStr;
    /**
     * Null until set, which makes getDateArrayStr build the date from this packet's own fields.
     */
    private String dateArrayStr;
    /**
     * Toggled by clicks in setting mode and read when deleting rows.
     */
    private boolean checked = false;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getSec() {
        return sec;
    }

    public void setSec(String sec) {
        this.sec = sec;
    }

    public int getStripType() {
        return stripType;
    }

    public void setStripType(int stripType) {
        this.stripType = stripType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setEvent(byte event) {
        this.event = event;
    }

    public void setUnit(byte unit) {
        this.unit = unit;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnitStr() {
        return unitStr;
    }

    public void setUnitStr(String unitStr) {
        this.unitStr = unitStr;
    }

    public String getStripTypeStr() {
        // Any code outside these eight gives "", never null.
        switch (stripType) {
            case Type.STRIP_LIPID : return Type.STRIP_STR_LIPID;
            case Type.STRIP_TC : return Type.STRIP_STR_TC;
            case Type.STRIP_TG : return Type.STRIP_STR_TG;
            case Type.STRIP_HDL : return Type.STRIP_STR_HDL;
            case Type.STRIP_TC_HDL : return Type.STRIP_STR_TC_HDL;
            case Type.STRIP_Hb : return Type.STRIP_STR_Hb;
            case Type.STRIP_TC_TG : return Type.STRIP_STR_TC_TG;
            case Type.STRIP_GLU : return Type.STRIP_STR_GLU;
        }
        return "";
    }

    public String getDataTypeStr() {
        // Any code outside these eight gives "", so an unknown type shows a blank label.
        switch (dataType) {
            case Type.DATA_GLU : return Type.DATA_STR_GLU;
            case Type.DATA_TC : return Type.DATA_STR_TC;
            case Type.DATA_TG : return Type.DATA_STR_TG;
            case Type.DATA_HDL : return Type.DATA_STR_HDL;
            case Type.DATA_LDL : return Type.DATA_STR_LDL;
            case Type.DATA_TC_HDL : return Type.DATA_STR_TC_HDL;
            case Type.DATA_LDL_HDL : return Type.DATA_STR_LDL_HDL;
            case Type.DATA_Hb : return Type.DATA_STR_Hb;
        }
        return "";
    }

    public void set_stripTypeStr(String _stripTypeStr) {
        this._stripTypeStr = _stripTypeStr;
    }

    /**
     * The data type's name until Parser's merge sets the row's string.
     */
    public String get_dataTypeStr() {
        // A single glucose packet shows "GLU"; a merged strip row shows its names joined by
        // newlines, such as "TC\nTG\nHDL".
        return _dataTypeStr != null ? _dataTypeStr : getDataTypeStr();
    }

    public void set_dataTypeStr(String _dataTypeStr) {
        this._dataTypeStr = _dataTypeStr;
    }

    /**
     * The packet's own date, year/month/day hour:min:sec, until Parser's merge sets the row's
     * string.
     */
    public String getDateArrayStr() {
        if (dateArrayStr != null) return dateArrayStr;
        // Built fresh each call from the six parts. For a model 4 packet the seconds keep their
        // default "00", so 08:15:30 on the meter shows as "26/12/01 08:15:00". A part that was
        // never set would print as "null".
        return year + "/" + month + "/" + day + " " + hour + ":" + min + ":" + sec;
    }

    public void setDateArrayStr(String dateArrayStr) {
        this.dateArrayStr = dateArrayStr;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Only the flag changes; the adapter shows the new state after its next getView.
        this.checked = checked;
    }
}
