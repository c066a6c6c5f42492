/*
 * Runs the app under Robolectric from the manifest's launch intent and optionally taps a launcher
 * row. It waits for visible photos, prints the screen's texts and renders the decor view to a PNG.
 * start() builds each activity from its intent, while photosLoaded() and printTexts() walk the
 * view tree depth-first.
 */
package com.mivorio.dev817706.app925333;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric as a person would. It opens the launcher activity of
 * the manifest, taps row -Drow=N when given, prints the visible texts and saves the screen to
 * target/screen.png. Run with: mvn -q test -Dtest=StartApp [-Drow=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the manifest's launcher activity instead of naming MainActivity, so the run
        // follows whatever the manifest declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = start(launch);
        String row = System.getProperty("row");
        if (row != null && !row.isEmpty()) {
            ListView list = (ListView) screen.findViewById(R.id.gallery_list);
            // The row must parse as an int. The intent this tap starts is then built as the new
            // screen, with the launcher left behind it.
            shadowOf(list).performItemClick(Integer.parseInt(row));
            screen = start(shadowOf(screen).getNextStartedActivity());
        }
        View root = screen.getWindow().getDecorView();
        // Waits at most about five seconds; if photos are still missing, the output is taken
        // anyway rather than failing.
        for (int i = 0; i < 500 && !photosLoaded(root); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        printTexts(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw produce real pixels; the PNG quality argument is
        // ignored because PNG is lossless.
        root.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Loads the component's class by name so any targeted activity can be built; passing the
        // intent lets the activity see its extras and flags.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static boolean photosLoaded(View view) {
        // Only a shown photo view without a drawable blocks; photo views on hidden pages are
        // ignored, and the first blocking view ends the walk.
        if (view.getId() == R.id.photo && view.isShown() && ((ImageView) view).getDrawable() == null) {
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!photosLoaded(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A list's rows are printed whole, as a person scrolling it would read them. */
    private static void printTexts(View view) {
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(list.getItemAtPosition(i));
            }
            // Returns so that the list's child row views are not printed a second time.
            return;
        }
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
