/*
 * Shadows every Activity so that activities embedded by tabs can reach their parent, while keeping
 * all other ShadowActivity behaviour. RealActivityGroup and RealTabActivity extend this class, so
 * they inherit this getParent in place of the stock group and tab shadows.
 */
package com.solrivan.shadows;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ShadowActivity.getParent() returns a shadow field that only setParent() fills,
 * so activities embedded by LocalActivityManager see getParent()==null. Keep every other
 * ShadowActivity behaviour, but answer getParent() from the real Activity.mParent
 * (set by Activity.attach from ActivityThread.startActivityNow), unless a test called setParent().
 */
@Implements(Activity.class)
public class RealParentActivity extends ShadowActivity {
    /**
     * Injected by Robolectric with the activity being shadowed, whose mParent field is read below.
     */
    @RealObject private Activity self;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity fromShadow = super.getParent();
        // A parent set through setParent wins; otherwise the framework field is used, which is
        // null for an activity launched on its own.
        return fromShadow != null ? fromShadow : (Activity) ReflectionHelpers.getField(self, "mParent");
    }
}
