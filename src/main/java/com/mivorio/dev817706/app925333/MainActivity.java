/*
 * Shows a list of gallery titles and, when a row is tapped, starts the activity whose class name
 * sits at the same index of a parallel array. The base onCreate sets the layout and toolbar before
 * this onCreate reads the list.
 */
package com.mivorio.dev817706.app925333;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The launcher: lists the galleries by title, and a tap opens that gallery. */
public class MainActivity extends MivorioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // launcher_classes and launcher_titles are read as parallel arrays: row N shows titles[N]
        // and opens classNames[N], so both must keep the same order and length.
        final String[] classNames = getResources().getStringArray(R.array.launcher_classes);
        ListView list = (ListView) findViewById(R.id.gallery_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.launcher_titles)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent().setClassName(MainActivity.this, classNames[position]));
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Launcher";
    }

    @Override
    protected boolean isToolbarEnabled() {
        // With isParentReachable() left false, the toolbar shows no Up arrow.
        return true;
    }
}
