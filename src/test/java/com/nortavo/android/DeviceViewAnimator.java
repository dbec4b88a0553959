package com.nortavo.android;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: replaces Robolectric's ViewAnimator shadow, which keeps the displayed child in a field of
 * its own and skips the real bounds check, so that a ViewFlipper (the trade tab's screens) runs its
 * real code, as on a device.
 */
@Implements(ViewAnimator.class)
public class DeviceViewAnimator extends ShadowViewGroup {
}
