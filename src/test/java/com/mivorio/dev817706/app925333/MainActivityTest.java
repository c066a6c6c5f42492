/*
 * Checks the launcher list against the manifest. Every activity other than MainActivity must
 * appear, in manifest order, under its title resource, and tapping its row must start it.
 */
package com.mivorio.dev817706.app925333;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsEveryGalleryOfTheManifestByTitleAndATapOpensIt() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.gallery_list);
        ActivityInfo[] activities = main.getPackageManager()
                .getPackageInfo(main.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        int row = 0;
        for (ActivityInfo activity : activities) {
            if (activity.name.equals(MainActivity.class.getName())) {
                continue;
            }
            // The title resource is the simple class name plus "_activity_title": a name ending in
            // .Gallery193447 gives Gallery193447_activity_title.
            String title = main.getString(main.getResources().getIdentifier(
                    activity.name.substring(activity.name.lastIndexOf('.') + 1) + "_activity_title",
                    "string", main.getPackageName()));
            assertEquals(title, list.getItemAtPosition(row));
            shadowOf(list).performItemClick(row++);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(activity.name, started.getComponent().getClassName());
        }
        // row counts only matched activities, so equality here also rules out extra rows in the
        // list.
        assertEquals(row, list.getCount());
    }
}
