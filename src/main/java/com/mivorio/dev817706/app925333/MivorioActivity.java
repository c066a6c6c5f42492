/*
 * Shared base for the app's activities: onCreate applies optional detail style overrides, lets the
 * subclass set its layout, then installs the toolbar, and Up walks a list of parent class names.
 * Subclasses answer the hook methods, whose defaults leave every feature off. The order in
 * onCreate matters: theme, super.onCreate, setContentView(), toolbar lookup.
 */
package com.mivorio.dev817706.app925333;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.Locale;

/**
 * Base of the app's screens: applies the detail overrides to the theme, sets the content view, and
 * sets up the toolbar with Up leading to the first loadable class of getParentClassNamesArray().
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /** Tells whether the theme of an activity is of a given kind, by its resource name. */
    public static class ThemeChecker {
        /**
         * Reads the theme resource declared for this activity's component and gets its entry name.
         * It reports whether that name contains the given text, with both sides lowercased in
         * Locale.US. An unresolvable component gives false.
         */
        public boolean isParentReachable(Activity activity, String theme) {
            try {
                int themeResId = activity.getPackageManager()
                        .getActivityInfo(activity.getComponentName(), 0).getThemeResource();
                String themeName = activity.getResources().getResourceEntryName(themeResId);
                return themeName.toLowerCase(Locale.US).contains(theme.toLowerCase(Locale.US));
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // Applied before setContentView() inflates anything, since views take theme attributes
            // when inflated.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            // When isToolbarEnabled() is true, the layout from setContentView() must contain
            // R.id.toolbar, or no action bar is installed for the next line.
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // Starts the first name that loads, with CLEAR_TOP so an existing instance in the task
            // comes forward and the screens above it close. If no name loads, or the array is
            // empty, the item falls through to super.
            for (String className : getParentClassNamesArray()) {
                try {
                    Intent intent = new Intent(this, Class.forName(className));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    return true;
                } catch (ClassNotFoundException e) {
                    // Not in this build: try the next parent.
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return false;
    }

    public void onDelayedAdLoad() {
    }
}
