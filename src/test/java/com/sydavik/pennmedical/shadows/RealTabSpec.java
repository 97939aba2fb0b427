package com.sydavik.pennmedical.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host set-up: replaces Robolectric's TabSpec shadow, so the real TabSpec keeps its indicator. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
