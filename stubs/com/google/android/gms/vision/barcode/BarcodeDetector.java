// Stands in for Google's Mobile Vision API (BarcodeDetector); decoding is handed on to ZXing's QRCodeReader.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class BarcodeDetector {
	private BarcodeDetector() {
	}

	public boolean isOperational() {
		// This always returns true here, while Google's detector can report false until its native
		// library has been downloaded.
		return true;
	}

	/** Empty when no QR code is found, else one entry at key 0. */
	public SparseArray<Barcode> detect(Frame frame) {
		SparseArray<Barcode> found = new SparseArray<>();
		Barcode b = decode(frame.luminance, frame.width, frame.height);
		if (b != null) {
			found.append(0, b);
		}
		return found;
	}

	static Barcode decode(byte[] y, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(y, width, height, 0, 0, width, height, false);
		Result r;
		try {
			r = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException | ChecksumException | FormatException e) {
			return null;
		}
		// ZXing gives the finder pattern centres: bottom-left, top-left, top-right (then an
		// alignment pattern, unused). The fourth corner completes the parallelogram.
		ResultPoint[] p = r.getResultPoints();
		Point bl = point(p[0].getX(), p[0].getY());
		Point tl = point(p[1].getX(), p[1].getY());
		Point tr = point(p[2].getX(), p[2].getY());
		Point br = new Point(tr.x + bl.x - tl.x, tr.y + bl.y - tl.y);
		return new Barcode(r.getText(), new Point[] {tl, tr, br, bl});
	}

	private static Point point(float x, float y) {
		return new Point(Math.round(x), Math.round(y));
	}

	public static class Builder {
		public Builder(Context context) {
		}

		/**
		 * The formats are ignored here, and only QR codes are ever found because decode uses
		 * ZXing's QRCodeReader.
		 */
		public Builder setBarcodeFormats(int formats) {
			return this;
		}

		public BarcodeDetector build() {
			return new BarcodeDetector();
		}
	}
}
