package com.ellavia.hover1.view;

import android.content.Context;
import android.util.AttributeSet;

/** The colour wheel of the music-capable lights screen (LightNewActivity); it draws and reports as OldColorPickView. */
public class ColorPickView extends OldColorPickView {

	/** Set by LightNewActivity's red preset; nothing reads it. */
	public static boolean lightOfColorChange;

	public ColorPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
