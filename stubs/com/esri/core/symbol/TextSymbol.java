/*
 * ArcGIS SDK 替身：文字符号，保存字号、文字、颜色、字体和偏移。
 */
package com.esri.core.symbol;

public class TextSymbol implements Symbol {

	private final int mSize;
	private final String mText;
	private final int mColor;
	private String mFontFamily;
	private FontStyle mFontStyle;
	private float mOffsetX;
	private float mOffsetY;

	public TextSymbol(int size, String text, int color) {
		mSize = size;
		mText = text;
		mColor = color;
	}

	public int getSize() {
		return mSize;
	}

	public String getText() {
		return mText;
	}

	public int getColor() {
		return mColor;
	}

	public void setFontFamily(String fontFamily) {
		mFontFamily = fontFamily;
	}

	public void setFontStyle(FontStyle fontStyle) {
		mFontStyle = fontStyle;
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
