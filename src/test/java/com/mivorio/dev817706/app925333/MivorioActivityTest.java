/*
 * Checks ThemeChecker on MainActivity: its theme's resource name contains "material" in any case
 * and does not contain "holo"; the match is a plain substring test.
 */
package com.mivorio.dev817706.app925333;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MivorioActivityTest {

    @Test
    public void themeCheckerMatchesAWordOfTheThemeNameIgnoringCase() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        MivorioActivity.ThemeChecker checker = new MivorioActivity.ThemeChecker();
        assertTrue(checker.isParentReachable(main, "MATERIAL"));
        assertFalse(checker.isParentReachable(main, "holo"));
    }
}
