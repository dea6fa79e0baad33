package com.solrivan.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces ShadowTabHost, which records tabs in a list and never runs the tab content (no LocalActivityManager). */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {}
