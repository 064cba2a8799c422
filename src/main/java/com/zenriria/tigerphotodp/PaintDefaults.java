/*
 * Static paint defaults: a shared shader, a white default color, and level 1.
 */
package com.zenriria.tigerphotodp;

import android.graphics.Color;
import android.graphics.Shader;

class PaintDefaults {
	public static Shader shader;
	public static int defaultColor = Color.parseColor("#FFFFFF");
	public static int defaultLevel = 1;
}
