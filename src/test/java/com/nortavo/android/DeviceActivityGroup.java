package com.nortavo.android;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host part: replaces Robolectric's own ActivityGroup shadow, which answers getCurrentActivity()
 * from a field of its own, so that ActivityGroup runs its real code, as on a device.
 */
@Implements(ActivityGroup.class)
public class DeviceActivityGroup extends DeviceActivity {
}
