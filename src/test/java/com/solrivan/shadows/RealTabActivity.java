package com.solrivan.shadows;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/** Replaces ShadowTabActivity, whose getTabHost() returns a new detached TabHost instead of the one in the layout. */
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {}
