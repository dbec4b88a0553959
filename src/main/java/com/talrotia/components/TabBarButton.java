package com.talrotia.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.nortavo.android.RadioStateDrawable;

/**
 * A tab of the bottom bar: a RadioButton of the tab host's RadioGroup without the radio circle.
 * Its background shows the tab's icon and label, in the on shade while checked or pressed and in
 * the off shade otherwise.
 */
public class TabBarButton extends RadioButton {

	public TabBarButton(Context context) {
		super(context);
	}

	public TabBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setState(String label, int icon, int offShade, int onShade) {
		StateListDrawable states = new StateListDrawable();
		RadioStateDrawable on = new RadioStateDrawable(getContext(), icon, label, true, onShade);
		states.addState(new int[] { android.R.attr.state_checked }, on);
		states.addState(new int[] { android.R.attr.state_pressed }, on);
		states.addState(new int[] {}, new RadioStateDrawable(getContext(), icon, label, false, offShade));
		setBackground(states);
		setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentDescription(label);
	}
}
