package com.nortavo.android;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: Robolectric's Activity shadow answers getParent() from a field of its own, which
 * nothing sets; here it answers with the parent the activity was attached to, as on a device
 * (the activity group that started it).
 */
@Implements(Activity.class)
public class DeviceActivity extends ShadowActivity {
	@RealObject
	private Activity real;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(real, "mParent");
	}
}
