package com.nortavo.android;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: Robolectric's Activity shadow answers getParent() from a field of its own, which the
 * tab host's LocalActivityManager never sets; this one answers the parent the activity was
 * attached with, as on a device, so that a hosted page reaches its ScrollableTabActivity.
 */
@Implements(Activity.class)
public class DeviceActivity extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(activity, "mParent");
	}
}
