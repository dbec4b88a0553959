package com.nortavo.android;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: replaces Robolectric's own Activity shadow, whose getParent() answers from a field of
 * its own (null), so that a page in an activity group has the group as its parent, as on a device.
 */
@Implements(Activity.class)
public class DeviceActivity extends ShadowActivity {
	@RealObject
	private Activity device;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(device, "mParent");
	}
}
