package com.bw.gamecomb.stub;

import android.graphics.Bitmap;

/**
 * A logo of init.prop: its asset, how long it shows, and its image once decoded.
 */
public class Logo {
	public String assetsName;
	public int visibleSeconds;
	public Bitmap bitmap;

	public Logo() {
	}

	public Logo(String assetsName, int visibleSeconds) {
		this.assetsName = assetsName;
		this.visibleSeconds = visibleSeconds;
	}
}
