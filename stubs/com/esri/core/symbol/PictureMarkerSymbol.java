/*
 * ArcGIS SDK 替身：图片点符号，保存图片和偏移。
 */
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol implements Symbol {

	private final Drawable mDrawable;
	private float mOffsetX;
	private float mOffsetY;

	public PictureMarkerSymbol(Drawable drawable) {
		mDrawable = drawable;
	}

	public void setOffsetX(float offsetX) {
		mOffsetX = offsetX;
	}

	public void setOffsetY(float offsetY) {
		mOffsetY = offsetY;
	}

	public float getOffsetX() {
		return mOffsetX;
	}

	public float getOffsetY() {
		return mOffsetY;
	}
}
