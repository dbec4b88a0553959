package com.nortavo.android;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: replaces Robolectric's own ViewAnimator shadow, which keeps the shown child in a field
 * of its own without wrapping it round, so that ViewAnimator (the quote screens' ViewFlipper) runs
 * its real code, as on a device.
 */
@Implements(ViewAnimator.class)
public class DeviceViewAnimator extends ShadowViewGroup {
}
