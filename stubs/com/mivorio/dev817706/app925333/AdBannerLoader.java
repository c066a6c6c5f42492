package com.mivorio.dev817706.app925333;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it loads no banner, and the slot that
 * would hold one collapses.
 */
public final class AdBannerLoader {

    public static void loadBanner(MivorioActivity activity, LinearLayout adLayout, AdSlots.Placement placement) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
