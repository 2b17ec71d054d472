// Stand-in for the ad SDK's value holder: holds nothing, so the value is 0.
package com.cyrirex.zidian.ui.view;

public class ResultHolder {
	public static float getValue() {
		return 0;
	}
}
