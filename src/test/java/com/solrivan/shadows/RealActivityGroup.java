package com.solrivan.shadows;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;


/** Replaces Robolectric's ShadowActivityGroup (which fakes getCurrentActivity) so the real framework code runs. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends RealParentActivity {}
