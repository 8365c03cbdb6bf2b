/*
 * Runs the real MainActivity under Robolectric against a Meter thread that answers on the far end
 * of the shadow Bluetooth socket. Each test writes a records file, builds the activity, taps
 * views, and reads the list rows as the adapter renders them. MainActivity.mConnected, DeviceData
 * and AppData are static and outlive each activity, so reset() clears them before every test.
 * Every tap is followed by Start.settle() before anything is asserted. The tests cover the start
 * state, sync for models 1, 4, 5 and 6, the adapter's notify-only count, the connect toggle, and
 * checking and deleting rows in setting mode.
 */
package com.telvazo.wonjunlee.bdir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvazo.wonjunlee.bdir.activity.MainActivity;
import com.telvazo.wonjunlee.bdir.packet.MeasurementPacket;
import com.telvazo.wonjunlee.bdir.singletone.AppData;
import com.telvazo.wonjunlee.bdir.singletone.DeviceData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's jobs from its start, with the meter's stand-in on the far end of the link. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Holds the records files and removes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity activity;

    @Before
    public void reset() {
        // These statics survive from the previous test, because each test builds a new activity
        // but the same classes.
        MainActivity.mConnected = false;
        DeviceData.MODEL = 0;
        DeviceData.ARRAY_MEASUREMENT.clear();
        // Notifying drops the adapter's snapshot count to 0 as well; clearing the list alone would
        // leave the old count.
        DeviceData.LIST_ADAPTER.notifyDataSetChanged();
        DeviceData.COLLECTED_MESSAGE = new byte[]{};
        AppData.SETTING_MODE = false;
    }

    /** Pairs a meter holding these lines, starts the app and connects to it. */
    private void connect(String... lines) throws Exception {
        File records = folder.newFile();
        Files.write(records.toPath(), Arrays.asList(lines));
        // Meter reads the file, registers itself as the only bonded device under this name and
        // starts its answering thread.
        new Meter("Meter", records);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(R.id.bleConnect);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The dialog item is found by its label, not by assuming it is first.
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf("Meter"));
        Start.settle();
    }

    /** Connects to a meter of the first line's model, picks that model and syncs. */
    private List<String> sync(String... lines) throws Exception {
        connect(lines);
        // The first records line is the model, and the radio button id is "rb" plus it, so "4"
        // resolves to rb4 by name.
        tap(activity.getResources().getIdentifier("rb" + lines[0], "id", activity.getPackageName()));
        tap(R.id.btSync);
        return rows();
    }

    private void tap(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        Start.settle();
    }

    /** The list rows as shown: date, data type, value and unit. */
    private List<String> rows() {
        ListView list = activity.findViewById(R.id.listMeasurement);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes getView inflate a fresh row, so every row is rendered,
            // including rows that would be off screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.tvDate) + " " + text(row, R.id.tvDataType) + " " + text(row, R.id.tvValue) + " " + text(row, R.id.tvUnit));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void startsDisconnectedAndPicksModel() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No connect has happened, so the label shows the disconnected text.
        assertEquals("SP1_board_disconnected", text(activity.getWindow().getDecorView(), R.id.tvConnect));
        assertEquals(0, rows().size());
        // The delete icon stays hidden outside setting mode.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivDelete).getVisibility());
        tap(R.id.rb4);
        assertEquals(4, DeviceData.MODEL);
    }

    @Test
    public void syncsAsciiDateFrames() throws Exception {
        // The model 1 ASCII date frames keep their seconds, so each row shows the record's full
        // time.
        assertEquals(Arrays.asList("26/12/01 08:15:30 GLU 105 mg/dL", "26/12/02 12:40:05 GLU 142 mg/dL"),
                sync("1", "26/12/01 08:15:30 105", "26/12/02 12:40:05 142"));
    }

    @Test
    public void syncsIndexedGlucoseFrames() throws Exception {
        // Model 4 frames carry no seconds, so 08:15:30 shows as 08:15:00 and 23:59:59 as 23:59:00.
        assertEquals(Arrays.asList("26/12/01 08:15:00 GLU 105 mg/dL", "26/11/30 23:59:00 GLU 600 mg/dL"),
                sync("4", "26/12/01 08:15:30 105", "26/11/30 23:59:59 600"));
    }

    @Test
    public void syncsIndexedHbFrames() throws Exception {
        // Meter sends model 6 values times ten as an integer, which shows 12.5 as "12.5". The
        // value 4.9 comes out as "Low" with an empty unit.
        assertEquals(Arrays.asList("26/12/01 08:15:30 Hb 12.5 g/dL", "26/12/02 07:00:01 Hb Low "),
                sync("6", "26/12/01 08:15:30 12.5", "26/12/02 07:00:01 4.9"));
    }

    @Test
    public void syncMergesStripResultsInRows() throws Exception {
        // The seven strip 5 records make three rows. Strip 1 with data codes 2, 3, 4 at 08:00
        // merges into one row, and strip 5 with codes 2 and 4 forms the next. Strip 1 starts a new
        // group at 10:00 with codes 2 and 3. Each line of a row, whether date, type, value or
        // unit, is joined by newlines.
        assertEquals(Arrays.asList(
                "26/12/01 08:00:00\n26/12/01 08:00:00\n26/12/01 08:00:00 TC\nTG\nHDL 180.5\n120\n45 mg/dL\nmg/dL\nmg/dL",
                "26/12/01 09:00:00\n26/12/01 09:00:00 TC\nHDL 200\n50 mg/dL\nmg/dL",
                "26/12/01 10:00:00\n26/12/01 10:00:00 TC\nTG 170\n90 mg/dL\nmg/dL"),
                sync("5", "26/12/01 08:00:00 180.5 1 2", "26/12/01 08:00:00 120 1 3", "26/12/01 08:00:00 45 1 4",
                        "26/12/01 09:00:00 200 5 2", "26/12/01 09:00:00 50 5 4",
                        "26/12/01 10:00:00 170 1 2", "26/12/01 10:00:00 90 1 3"));
    }

    @Test
    public void listLaysOutRowsAddedOffTheUiThreadOnlyOnceNotified() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listMeasurement);
        // A row is added straight to the shared list without notifying, as the reader thread does.
        DeviceData.ARRAY_MEASUREMENT.add(new MeasurementPacket());
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // Even after layout, the adapter still reports its old snapshot of 0, so no child view is
        // laid out.
        assertEquals(0, list.getChildCount());
        DeviceData.LIST_ADAPTER.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void syncWithoutModelSendsNothingAndConnectAgainDisconnects() throws Exception {
        connect("1", "26/12/01 08:15:30 105");
        assertEquals("SP1_board_connected", text(activity.getWindow().getDecorView(), R.id.tvConnect));
        // No model is chosen yet, so this Sync sends nothing; picking rb1 alone also adds no rows.
        tap(R.id.btSync);
        tap(R.id.rb1);
        assertEquals(0, rows().size());
        tap(R.id.btSync);
        assertEquals(1, rows().size());
        // The second tap on Connect disconnects, which resets the label and empties the list.
        tap(R.id.bleConnect);
        assertFalse(MainActivity.mConnected);
        assertEquals("SP1_board_disconnected", text(activity.getWindow().getDecorView(), R.id.tvConnect));
        assertEquals(0, rows().size());
    }

    @Test
    public void settingModeChecksSelectsAndDeletesRows() throws Exception {
        sync("1", "26/12/01 08:00:00 101", "26/12/02 08:00:00 102", "26/12/03 08:00:00 103", "26/12/04 08:00:00 104");
        ListView list = activity.findViewById(R.id.listMeasurement);
        // Outside setting mode, a click leaves the row unchecked.
        list.performItemClick(null, 0, 0);
        assertFalse(DeviceData.ARRAY_MEASUREMENT.get(0).isChecked());

        tap(R.id.ivSetting);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivDelete).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.cbCheck).getVisibility());
        // Rows 0 and 2 end up checked, and row 1 is clicked twice, which checks and then unchecks
        // it. The delete then leaves 102 and 104.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 1, 1);
        tap(R.id.ivDelete);
        assertEquals(Arrays.asList("26/12/02 08:00:00 GLU 102 mg/dL", "26/12/04 08:00:00 GLU 104 mg/dL"), rows());

        // Two taps on Select All end with no row checked, and a third checks them all.
        tap(R.id.ivSelectAll);
        tap(R.id.ivSelectAll);
        for (MeasurementPacket row : DeviceData.ARRAY_MEASUREMENT) assertFalse(row.isChecked());
        tap(R.id.ivSelectAll);
        // Leaving setting mode hides Delete but keeps the checks, so deleting after re-entering
        // empties the list.
        tap(R.id.ivBack);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivDelete).getVisibility());
        assertTrue(DeviceData.ARRAY_MEASUREMENT.get(1).isChecked());
        tap(R.id.ivSetting);
        tap(R.id.ivDelete);
        assertEquals(0, rows().size());
    }
}
