package com.nortavo.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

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
		return reflector(Fields.class, activity).getParent();
	}

	/** Activity's own field, which a page's field of the same name (Futures.mParent) would hide. */
	@ForType(Activity.class)
	interface Fields {
		@Accessor("mParent")
		Activity getParent();
	}
}
