// Stands in for Google's Mobile Vision API (Frame); decoding is handed on to ZXing by BarcodeDetector.
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {
	/** Luminance (Y) plane: the first width*height bytes of a YV12 or NV21 image. */
	public final byte[] luminance;
	public final int width;
	public final int height;

	private Frame(byte[] luminance, int width, int height) {
		this.luminance = luminance;
		this.width = width;
		this.height = height;
	}

	public static class Builder {
		private ByteBuffer data;
		private int width;
		private int height;

		/**
		 * The format argument is ignored here, while Google's Frame.Builder accepts only NV16,
		 * NV21 or YV12 and throws for any other format.
		 */
		public Builder setImageData(ByteBuffer data, int width, int height, int format) {
			this.data = data;
			this.width = width;
			this.height = height;
			return this;
		}

		public Frame build() {
			byte[] y = new byte[width * height];
			ByteBuffer b = data.duplicate();
			b.rewind();
			b.get(y);
			return new Frame(y, width, height);
		}
	}
}
