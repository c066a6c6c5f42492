/*
 * A ViewPager adding only a public activeView field; both constructors pass straight through, so
 * it can be built in code or inflated.
 */
package com.mivorio.dev817706.app925333;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The galleries' pager; they clear activeView whenever a page is selected. */
public class PhotoViewPager extends ViewPager {

    public View activeView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
