package com.sydavik.pennmedical.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host set-up: replaces Robolectric's TabHost shadow, which adds no tab views, so the real TabHost runs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
