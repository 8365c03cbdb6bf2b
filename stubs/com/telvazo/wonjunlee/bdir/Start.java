package com.telvazo.wonjunlee.bdir;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvazo.wonjunlee.bdir.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: runs the app under Robolectric, its host here. It pairs one stand-in meter named
 * Meter (records from stubs/meter.txt, or from a file named first on the command line), starts
 * MainActivity, performs the taps named on the command line in order (a view id name clicks that
 * view, a paired device's name picks it in the open dialog, row:N clicks list row N), then prints
 * what the screen shows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class Start {

    public static void main(String[] args) {
        System.setProperty("taps", String.join(" ", args));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("taps", "").trim().split("\\s+")));
        taps.remove("");
        File records = new File("stubs/meter.txt");
        if (!taps.isEmpty() && new File(taps.get(0)).isFile()) records = new File(taps.remove(0));
        new Meter("Meter", records);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String tap : taps) {
            int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
            ListView list = activity.findViewById(R.id.listMeasurement);
            if (tap.startsWith("row:")) {
                int row = Integer.parseInt(tap.substring(4));
                list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
            } else if (id != 0) {
                activity.findViewById(id).performClick();
            } else {
                ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
                dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(tap));
            }
            settle();
        }
        View screen = activity.getWindow().getDecorView();
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    /** Lets the link threads answer and parse, and the main looper run what they post. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Prints the shown texts, a line a list row or view; image controls by their description. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getParent() instanceof ListView) {
            System.out.println("row: " + rowText(view).trim());
        } else if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.isClickable()) {
            System.out.println("ImageView: [" + view.getContentDescription() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static String rowText(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            if (view instanceof CheckBox) return ((CheckBox) view).isChecked() ? "[x] " : "[ ] ";
            return ((TextView) view).getText().toString().replace("\n", " | ") + "  ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(rowText(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
