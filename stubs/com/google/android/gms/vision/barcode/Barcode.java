// Stands in for Google's Mobile Vision API (Barcode); the values come from ZXing via BarcodeDetector.
package com.google.android.gms.vision.barcode;

import android.graphics.Point;

/**
 * This stub has no format, valueFormat or displayValue fields, unlike Google's Barcode.
 */
public class Barcode {
	public static final int QR_CODE = 256;

	public String rawValue;
	/** Clockwise from top-left: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. */
	public Point[] cornerPoints;

	Barcode(String rawValue, Point[] cornerPoints) {
		this.rawValue = rawValue;
		this.cornerPoints = cornerPoints;
	}
}
