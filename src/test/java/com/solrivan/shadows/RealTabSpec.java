package com.solrivan.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Replaces ShadowTabHost.ShadowTabSpec so setIndicator/setContent set the real strategies. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {}
