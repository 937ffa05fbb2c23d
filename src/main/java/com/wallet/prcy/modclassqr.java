/*
 * Scans QR codes from the camera preview and turns the result into wallet data for modfunctions.
 * _initialize sets up the panels, builds a QR-only barcode detector and opens the camera. The
 * Camera1_Ready event starts the preview. Each preview frame then runs the
 * ResumableSub_Camera1_Preview state machine, which throttles detection, decodes the text and
 * either confirms a single "P" address or splits a name, password and seed. Once _scandone is set,
 * the frame handler calls _closecam, which copies the scanned values into modfunctions' static
 * fields, and then queues CheckTimer_Tick on main.
 */
package com.wallet.prcy;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.B4XCanvas;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4j.object.JavaObject;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public class modclassqr extends B4AClass.ImplB4AClass implements BA.SubDelegator {
	/**
	 * Static, so it is shared by every instance; the first innerInitialize fills it and later
	 * instances reuse it.
	 */
	private static HashMap<String, Method> htSubs;
	public Common __c = null;
	public boolean _frontcam = false;
	public JavaObject _barcodedetector = null;
	public boolean _detectoroperational = false;
	/**
	 * Time in milliseconds of the last completed detect call; with _busytimeout (500 after
	 * _class_globals) it limits how often frames are analysed.
	 */
	public long _previewtime = 0L;
	public int _busytimeout = 0;
	public cameraexclass _camera = null;
	public PanelWrapper _panel1 = null;
	public PanelWrapper _pnldrawing = null;
	public B4XCanvas _cvs = null;
	public int _devicewidth = 0;
	public int _deviceheight = 0;
	public LabelWrapper _lblqr = null;
	public PanelWrapper _panqr = null;
	/**
	 * Last accepted QR text, trimmed. A frame whose text equals it skips the confirm and parse
	 * steps, so one code held in view is not handled on every frame.
	 */
	public String _lastqrtext = "";
	/**
	 * False: the scan expects one wallet address. True: it expects "[name;][password;]seed" or the
	 * same fields split by newlines; the seed goes to _xscannedseed24 instead of _xscannedseed.
	 */
	public boolean _seed24mode = false;
	public String _scannedseed = "";
	public String _scannedname = "";
	public String _scannedpass = "";
	public String _aeskey = "";
	/**
	 * Set once a result is accepted or a frame throws; the frame handler then closes the camera
	 * and notifies main.
	 */
	public boolean _scandone = false;
	public main _main = null;
	public modfunctions _modfunctions = null;
	public starter _starter = null;
	public b4xtimeouthandler _b4xtimeouthandler = null;
	public b4xaes _b4xaes = null;
	public httputils2service _httputils2service = null;
	public b4xcollections _b4xcollections = null;

	/**
	 * Creates the BA once per instance and loads the sub table only on the first instance. It then
	 * resets all globals through _class_globals, by reflection in shell mode and by raising the
	 * event otherwise.
	 */
	private void innerInitialize(BA _ba) throws Exception {
		if (this.ba == null) {
			this.ba = new BA(_ba, this, htSubs, "com.wallet.prcy.modclassqr");
			if (htSubs == null) {
				this.ba.loadHtSubs(this.getClass());
				htSubs = this.ba.htSubs;
			}
		}
		if (BA.isShellModeRuntimeCheck(this.ba)) {
			this.getClass().getMethod("_class_globals", modclassqr.class).invoke(this, new Object[] {null});
		} else {
			this.ba.raiseEvent2(null, true, "class_globals", false);
		}
	}

	/**
	 * Cycles through the effects reported by the camera. Example: with [none, mono, sepia] and
	 * sepia current, IndexOf gives 2, and (2+1) mod 3 selects none. A current effect missing from
	 * the list gives IndexOf -1, which selects index 0.
	 */
	public String _btneffect_click() throws Exception {
		List _effects = null;
		String _s = "";
		_effects = new List();
		_effects = _camera.getEffectList();
		if (!_effects.IsInitialized()) {
			Common.ToastMessageShow(BA.ObjectToCharSequence("Effects not supported."), false);
			return "";
		}
		// cycle to the next supported effect
		_s = BA.ObjectToString(_effects.Get((_effects.IndexOf(_camera.getEffect()) + 1) % _effects.getSize()));
		_camera.setEffect(_s);
		Common.ToastMessageShow(BA.ObjectToCharSequence(_s), false);
		_camera.applyParameters();
		return "";
	}

	public String _btnflash_click() throws Exception {
		List _fl = null;
		String _s = "";
		float[] _lens = null;
		// Reads indexes 0 to 2 of the focus distance array, so it expects at least three entries.
		_lens = _camera.getFocusDistances();
		Common.LogImpl("118219010",
				BA.NumberToString(_lens[0]) + ", " + BA.NumberToString(_lens[1]) + ", " + BA.NumberToString(_lens[2]), 0);
		_fl = new List();
		_fl = _camera.getFlashModes();
		if (!_fl.IsInitialized()) {
			Common.ToastMessageShow(BA.ObjectToCharSequence("Flash not supported."), false);
			return "";
		}
		// cycle to the next supported flash mode
		_s = BA.ObjectToString(_fl.Get((_fl.IndexOf(_camera.getFlashMode()) + 1) % _fl.getSize()));
		_camera.setFlashMode(_s);
		Common.ToastMessageShow(BA.ObjectToCharSequence(_s), false);
		_camera.applyParameters();
		return "";
	}

	/**
	 * Moves to the next picture size after the current one and wraps at the end of the array.
	 */
	public String _btnpicturesize_click() throws Exception {
		cameraexclass._camerasize[] _sizes = null;
		cameraexclass._camerasize _ps = null;
		cameraexclass._camerasize _size = null;
		int _i = 0;
		_sizes = _camera.getPictureSizes();
		_ps = _camera.getPictureSize();
		// find the index of the current picture size
		for (_i = 0; _i <= _sizes.length - 1; _i++) {
			if (_sizes[_i].Width == _ps.Width && _sizes[_i].Height == _ps.Height) {
				break;
			}
		}
		// Example: 4 sizes with the current one at index 3 gives (3+1) mod 4 = 0. If no size
		// matches, the loop leaves _i at 4, and the result is index 1.
		_i = (_i + 1) % _sizes.length;
		_size = _sizes[_i];
		_camera.setPictureSize(_size.Width, _size.Height);
		Common.ToastMessageShow(BA.ObjectToCharSequence(BA.NumberToString(_size.Width) + "x"
				+ BA.NumberToString(_size.Height)), false);
		_camera.applyParameters();
		return "";
	}

	/**
	 * Each preview frame gets its own resumable sub, so a frame waiting on a dialog does not stop
	 * later frames from running the same code.
	 */
	public void _camera1_preview(byte[] _data) throws Exception {
		ResumableSub_Camera1_Preview rsub = new ResumableSub_Camera1_Preview(this, _data);
		rsub.resume(ba, null);
	}

	/**
	 * Raised by cameraexclass under the "Camera1" prefix given in _searchcam. Enabling the preview
	 * callback here is what starts the flow of frames into _camera1_preview.
	 */
	public String _camera1_ready(boolean _success) throws Exception {
		if (_success) {
			_camera.setDisplayOrientation(90);
			_camera.startPreview();
			_camera.applyParameters();
			_camera.enablePreviewCallback();
		} else {
			Common.ToastMessageShow(BA.ObjectToCharSequence("Cannot open camera."), true);
		}
		return "";
	}

	/**
	 * The camera is released before _searchcam opens the other one. _searchcam may then replace
	 * the toggled _frontcam with the side the camera class actually opened.
	 */
	public String _changecamera_click() throws Exception {
		_camera.releaseCamera();
		_frontcam = Common.Not(_frontcam);
		_searchcam();
		return "";
	}

	/**
	 * Default values for every global. A new instance is only usable after _initialize, which
	 * replaces the panels, canvas and detector set here.
	 */
	public String _class_globals() throws Exception {
		_frontcam = false;
		_barcodedetector = new JavaObject();
		_detectoroperational = false;
		_previewtime = 0L;
		_busytimeout = 500;
		_camera = new cameraexclass();
		_panel1 = new PanelWrapper();
		_pnldrawing = new PanelWrapper();
		_cvs = new B4XCanvas();
		_devicewidth = 0;
		_deviceheight = 0;
		_lblqr = new LabelWrapper();
		_panqr = new PanelWrapper();
		_lastqrtext = "";
		_seed24mode = false;
		_scannedseed = "";
		_scannedname = "";
		_scannedpass = "";
		_aeskey = "YOUR_AES_KEY";
		_scandone = false;
		return "";
	}

	/**
	 * Safe to call more than once: the camera steps run only while _camera is set. The scanned
	 * fields are copied on every call.
	 */
	public String _closecam(boolean _removecanvas) throws Exception {
		if (_camera != null && _camera.IsInitialized()) {
			_camera.stopPreview();
			_camera.releaseCamera();
			// Guarded by the null and IsInitialized checks, so a second call skips the camera steps
			// but still copies the values.
			_camera = (cameraexclass) Common.Null;
		}
		if (_removecanvas) {
			_panqr.setVisible(false);
		}
		// hand the scanned values over to modfunctions
		if (!_seed24mode) {
			modfunctions._xscannedseed = _scannedseed;
		} else {
			modfunctions._xscannedseed24 = _scannedseed;
		}
		modfunctions._xscannedname = _scannedname;
		modfunctions._xscannedpass = _scannedpass;
		return "";
	}

	/**
	 * Starts the count at once and returns a wrapper. A caller that waits for "complete" receives
	 * the count when the state machine finishes.
	 */
	public Common.ResumableSubWrapper _countcharspaces(String _qrtext, String _match) throws Exception {
		ResumableSub_CountCharSpaces rsub = new ResumableSub_CountCharSpaces(this, _qrtext, _match);
		rsub.resume(ba, null);
		return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
	}

	/**
	 * Builds a Google Play services BarcodeDetector through reflection, for the formats named in
	 * the list. _detectoroperational records whether it can be used, and every preview frame
	 * checks that flag before detecting.
	 */
	public String _setbarcodeformats(List _formats) throws Exception {
		JavaObject _context = null;
		JavaObject _builder = null;
		int _formatmask = 0;
		JavaObject _barcode = null;
		boolean _operational = false;
		_context = new JavaObject();
		_context.InitializeContext(ba);
		_builder = new JavaObject();
		_builder.InitializeNewInstance("com.google.android.gms.vision.barcode.BarcodeDetector.Builder",
				new Object[] {_context.getObject()});
		_barcode = new JavaObject();
		_barcode.InitializeStatic("com.google.android.gms.vision.barcode.Barcode");
		final int limit = _formats.getSize();
		for (int _i = 0; _i < limit; _i++) {
			String _format = BA.ObjectToString(_formats.Get(_i));
			// Each name is read as a static int field of Barcode and OR-ed into the mask.
			// ["QR_CODE"] yields exactly Barcode.QR_CODE, and a duplicate name leaves the mask
			// unchanged.
			_formatmask = Bit.Or(_formatmask, (int) BA.ObjectToNumber(_barcode.GetField(_format)));
		}
		_builder.RunMethod("setBarcodeFormats", new Object[] {_formatmask});
		_barcodedetector = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),
				_builder.RunMethod("build", (Object[]) Common.Null));
		// isOperational can be false, for example while the detector's dependencies are
		// unavailable. Frames are then ignored until a new detector is built.
		_operational = BA.ObjectToBoolean(_barcodedetector.RunMethod("isOperational", (Object[]) Common.Null));
		Common.LogImpl("117629199", "Is detector operational: " + BA.ObjectToString(_operational), 0);
		_detectoroperational = _operational;
		return "";
	}

	/**
	 * Returns at the Sleep(0) inside, so _devicewidth and _deviceheight are filled in later, not
	 * when this call returns.
	 */
	public void _hide() throws Exception {
		new ResumableSub_Hide(this).resume(ba, null);
	}

	/**
	 * Must run before any other method. It stores the caller's views, clears the previous scan
	 * results, builds the detector and finally opens the camera.
	 */
	public String _initialize(BA _ba, PanelWrapper _qrpanel, PanelWrapper _drawingpanel, PanelWrapper _previewpanel,
			LabelWrapper _qrlabel, B4XCanvas _canvas, int _width, int _height, boolean _seed24, boolean _unusedflag)
			throws Exception {
		innerInitialize(_ba);
		_panqr = _qrpanel;
		_panqr.setTop(Common.DipToCurrent(45));
		// Centres the QR panel horizontally. Example: width 1080 and a 600-pixel panel give left =
		// 540 - 300 = 240.
		_panqr.setLeft((int) (_width / 2.0 - _panqr.getWidth() / 2.0));
		_lblqr = _qrlabel;
		_pnldrawing = _drawingpanel;
		_panel1 = _previewpanel;
		_cvs = _canvas;
		_seed24mode = _seed24;
		_lastqrtext = "";
		_panqr.setVisible(true);
		_scannedseed = "";
		_scannedname = "";
		_scannedpass = "";
		_scandone = false;
		// The detector is built before _searchcam opens the camera, so the first frames can
		// already be analysed if it is operational.
		_setbarcodeformats(Common.ArrayToList(new Object[] {"QR_CODE"}));
		_hide();
		// The canvas is bound to the drawing panel passed in, not to the preview panel.
		_cvs.Initialize((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(),
				_pnldrawing.getObject()));
		_searchcam();
		return "";
	}

	/**
	 * Does nothing when modfunctions reports no camera, so _camera stays uninitialized and no
	 * Camera1 events follow.
	 */
	public String _searchcam() throws Exception {
		if (modfunctions._hascamera) {
			_camera._initialize(ba, _panel1, _frontcam, this, "Camera1");
			// Keeps the flag in line with the camera actually opened, which can differ from the
			// one requested.
			_frontcam = _camera.cameraFrontActive;
		}
		return "";
	}

	/**
	 * Treats the seek bar value as a percentage of the maximum zoom. Example: value 50 with max
	 * zoom 30 gives zoom 15. Changes made by code, not by the user, are ignored.
	 */
	public String _seekbar1_valuechanged(int _value, boolean _userchanged) throws Exception {
		if (_userchanged && _camera.isZoomSupported()) {
			_camera.setZoom((int) (_value / 100.0 * _camera.getMaxZoom()));
			_camera.applyParameters();
		}
		return "";
	}

	/**
	 * Records the sender and returns SubNotFound, so the call is dispatched through the method
	 * table loaded in innerInitialize.
	 */
	@Override
	public Object callSub(String sub, Object sender, Object[] args) throws Exception {
		BA.senderHolder.set(sender);
		return BA.SubDelegator.SubNotFound;
	}

	public String _camera1_picturetaken(byte[] _data) throws Exception {
		return "";
	}

	/**
	 * Shares its name with the event waited for in the preview sub. There, the space count from
	 * _countcharspaces arrives as result[0].
	 */
	public void _complete(int _seedcount) throws Exception {
	}

	/**
	 * Msgbox2Async raises msgbox_result. The preview sub's WaitFor takes it, and the button code
	 * arrives there as result[0].
	 */
	public void _msgbox_result(int _result) throws Exception {
	}

	/**
	 * State machine for _hide: state 0 sleeps, and state 1 reads the device layout once the
	 * message queue has been run.
	 */
	public static class ResumableSub_Hide extends BA.ResumableSub {
		modclassqr parent;

		public ResumableSub_Hide(modclassqr parent) {
			this.parent = parent;
		}

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						// Sleep(0) before reading the layout values
						this.state = -1;
						Common.Sleep(ba, this, 0);
						this.state = 1;
						return;
					case 1:
						this.state = -1;
						parent._devicewidth = Common.GetDeviceLayoutValues(ba).Width;
						parent._deviceheight = Common.GetDeviceLayoutValues(ba).Height;
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Counts the occurrences of _match in _qrtext. Each search starts one character after the
	 * previous hit, so for multi-character matches the hits may overlap.
	 */
	public static class ResumableSub_CountCharSpaces extends BA.ResumableSub {
		int _count = 0;
		int _i = 0;
		modclassqr parent;
		String _qrtext;
		String _match;

		public ResumableSub_CountCharSpaces(modclassqr parent, String _qrtext, String _match) {
			this.parent = parent;
			this._qrtext = _qrtext;
			this._match = _match;
		}

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						Common.ReturnFromResumableSub(this, null);
						return;
					case 0:
						this.state = 1;
						_count = 0;
						_i = -1;
						break;
					case 1:
						this.state = 10;
						// Example: "a b c" with " " finds index 1, then 3, then -1, and returns 2.
						// An empty text goes straight to a -1 search and returns 0.
						if (_i < _qrtext.length()) {
							this.state = 3;
						}
						break;
					case 3:
						this.state = 4;
						_i = _qrtext.indexOf(_match, _i + 1);
						break;
					case 4:
						if (_i == -1) {
							this.state = 6;
						} else {
							this.state = 8;
						}
						break;
					case 6:
						this.state = 10;
						break;
					case 8:
						this.state = 9;
						_count++;
						break;
					case 9:
						this.state = 1;
						break;
					case 10:
						this.state = -1;
						Common.ReturnFromResumableSub(this, _count);
						return;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Per-frame state machine. States 3 to 73 run inside a try region whose catch goes to state
	 * 75. States 80 and 81 drive the loop over detected codes. States 82 and 83 resume after the
	 * two WaitFor calls.
	 */
	public static class ResumableSub_Camera1_Preview extends BA.ResumableSub {
		int limit;
		int step;
		JavaObject _framebuilder = null;
		JavaObject _bb = null;
		cameraexclass._camerasize _cs = null;
		JavaObject _frame = null;
		JavaObject _sparsearray = null;
		int _matches = 0;
		int _i = 0;
		JavaObject _barcode = null;
		String _raw = "";
		String _returnqr = "";
		int _result = 0;
		String[] _qrsplit = null;
		int _seedcount = 0;
		Object[] _points = null;
		JavaObject _tl = null;
		JavaObject _br = null;
		B4XCanvas.B4XRect _r = null;
		cameraexclass._camerasize _size = null;
		float _xscale = 0f;
		float _yscale = 0f;
		modclassqr parent;
		byte[] _data;

		public ResumableSub_Camera1_Preview(modclassqr parent, byte[] _data) {
			this.parent = parent;
			this._data = _data;
		}

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			while (true) {
				try {
					switch (state) {
						case -1:
							return;

						case 0:
							this.state = 1;
							break;

						case 1:
							this.state = 76;
							// From here on, an exception moves to state 75 instead of leaving
							// resume, and every path then reaches the _scandone check in state 76.
							this.catchState = 75;
							this.state = 3;
							break;

						case 3:
							this.state = 4;
							this.catchState = 75;
							break;

						case 4:
							this.state = 73;
							if (parent._detectoroperational) {
								this.state = 6;
							}
							break;

						case 6:
							this.state = 7;
							break;

						case 7:
							this.state = 72;
							// Throttle: with _previewtime 1000 and _busytimeout 500, a frame at
							// 1400 is skipped and one at 1501 is analysed. Skipped frames fall
							// through to state 72 without touching the detector.
							if (DateTime.getNow() > parent._previewtime + parent._busytimeout) {
								this.state = 9;
							}
							break;

						case 9:
							this.state = 10;
							Common.LogImpl("117694726", "Preview Busy", 0);
							_framebuilder = new JavaObject();
							_bb = new JavaObject();
							// ByteBuffer.wrap uses the preview byte array directly as the frame
							// data.
							_bb = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),
									_bb.InitializeStatic("java.nio.ByteBuffer").RunMethod("wrap", new Object[] {_data}));
							_framebuilder.InitializeNewInstance("com.google.android.gms.vision.Frame.Builder",
									(Object[]) Common.Null);
							// The frame is declared with the current preview size and the YV12
							// format, so the byte layout must match both.
							_cs = parent._camera.getPreviewSize();
							_framebuilder.RunMethod("setImageData",
									new Object[] {_bb.getObject(), _cs.Width, _cs.Height, ImageFormat.YV12});
							_frame = new JavaObject();
							_frame = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),
									_framebuilder.RunMethod("build", (Object[]) Common.Null));
							_sparsearray = new JavaObject();
							_sparsearray = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),
									parent._barcodedetector.RunMethod("detect", new Object[] {_frame.getObject()}));
							// The time is taken after detect returns, so the 500 ms gap counts
							// from the end of the last analysis.
							parent._previewtime = DateTime.getNow();
							_matches = (int) BA.ObjectToNumber(_sparsearray.RunMethod("size", (Object[]) Common.Null));
							break;

						case 10:
							// for i = 0 to Matches - 1
							this.state = 68;
							this.step = 1;
							// Example: 2 matches give limit 1, so _i takes the values 0 and 1.
							// With 0 matches the limit is -1 and state 80 skips the loop.
							this.limit = _matches - 1;
							_i = 0;
							this.state = 80;
							break;

						case 12:
							this.state = 13;
							_barcode = new JavaObject();
							_barcode = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),
									_sparsearray.RunMethod("valueAt", new Object[] {_i}));
							_raw = BA.ObjectToString(_barcode.GetField("rawValue"));
							_returnqr = "";
							// The raw text is passed through the module's decoder with _aeskey;
							// its result replaces the raw text unless it reports "No AES Key".
							_returnqr = modfunctions._decodeqrtext(ba, _raw, parent._aeskey, false);
							break;

						case 13:
							this.state = 16;
							if (!_returnqr.contains("No AES Key")) {
								this.state = 15;
							}
							break;

						case 15:
							this.state = 16;
							_raw = _returnqr;
							break;

						case 16:
							this.state = 56;
							// New text is compared with the trimmed _lastqrtext, and only then
							// stored and parsed.
							if (!_raw.equals(parent._lastqrtext)) {
								this.state = 18;
							}
							break;

						case 18:
							this.state = 19;
							parent._lastqrtext = _raw.trim();
							break;

						case 19:
							this.state = 34;
							if (!parent._seed24mode) {
								this.state = 21;
							}
							break;

						case 21:
							this.state = 22;
							break;

						case 22:
							// a wallet address starts with "P" and holds no spaces
							this.state = 33;
							if (parent._lastqrtext.toUpperCase().startsWith("P") && !parent._lastqrtext.contains(" ")) {
								this.state = 24;
							} else {
								this.state = 32;
							}
							break;

						case 24:
							this.state = 25;
							Common.ToastMessageShow(BA.ObjectToCharSequence("Found: " + _raw), false);
							// The preview is stopped while the dialog is open, so no new frames
							// arrive during the confirmation.
							parent._camera.stopPreview();
							Common.Msgbox2Async(BA.ObjectToCharSequence("Your QRCode is \n" + _raw
									+ "\nIs this correct?\n\nIf you press Yes, then the PRCY Address will be send to your Web-Wallet Send address."),
									BA.ObjectToCharSequence("QRCode Result"), "Yes", "", "No",
									(CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
											(Bitmap) Common.Null),
									ba, false);
							// Resumes in state 82 with the pressed button in result[0]; state 82
							// clears the seed and the wallet flag before the answer is checked.
							Common.WaitFor("msgbox_result", ba, this, null);
							this.state = 82;
							return;

						case 25:
							// Only the No button restarts the scan. Yes, and any other result,
							// accepts the code.
							if (_result == DialogInterface.BUTTON_NEGATIVE) {
								this.state = 27;
							} else {
								this.state = 29;
							}
							break;

						case 27:
							this.state = 30;
							modfunctions._xtoast(ba, "Press No", false);
							// Clearing the last text, restarting the preview stopped before the
							// dialog and re-enabling the callback lets the same code be scanned
							// and confirmed again.
							parent._lastqrtext = "";
							parent._camera.startPreview();
							parent._camera.enablePreviewCallback();
							break;

						case 29:
							this.state = 30;
							// Accepting sets _scandone and jumps to state 68, which ends the loop
							// over the remaining matches. State 76 then closes the camera.
							parent._scannedseed = _raw.trim();
							modfunctions._haveqrcodewallet = true;
							parent._scandone = true;
							this.state = 68;
							break;

						case 30:
							this.state = 33;
							break;

						case 32:
							this.state = 33;
							// Clearing _lastqrtext allows the same code to be handled again on a
							// later frame.
							Common.ToastMessageShow(BA.ObjectToCharSequence("Wrong PRCY Wallet Address: " + _raw), false);
							parent._lastqrtext = "";
							break;

						case 33:
							this.state = 34;
							break;

						case 34:
							this.state = 55;
							if (parent._seed24mode) {
								this.state = 36;
							}
							break;

						case 36:
							this.state = 37;
							// Example: "Bob\nsecret\nword1 word2\n" becomes "Bob;secret;word1
							// word2;", and the next step drops the trailing ";".
							parent._lastqrtext = parent._lastqrtext.replace("\n", ";");
							break;

						case 37:
							this.state = 40;
							if (parent._lastqrtext.endsWith(";")) {
								this.state = 39;
							}
							break;

						case 39:
							this.state = 40;
							parent._lastqrtext = parent._lastqrtext.substring(0, parent._lastqrtext.length() - 1);
							break;

						case 40:
							// split into [name;][password;]seed
							this.state = 41;
							_qrsplit = new String[0];
							Arrays.fill(_qrsplit, "");
							// Example: "Bob;secret;word1 word2" splits into 3 parts: name Bob,
							// password secret, seed "word1 word2".
							_qrsplit = Regex.Split(";", parent._lastqrtext);
							break;

						case 41:
							this.state = 44;
							// With a single part the whole text is the seed; the name and password
							// are cleared and the user is asked for them.
							if (_qrsplit.length == 1) {
								this.state = 43;
							}
							break;

						case 43:
							this.state = 44;
							parent._scannedname = "";
							parent._scannedpass = "";
							parent._scannedseed = _qrsplit[0].trim();
							Common.MsgboxAsync(BA.ObjectToCharSequence("Enter your Wallet Name and Password for this seed"),
									BA.ObjectToCharSequence("No Wallet Name and Password"), ba);
							break;

						case 44:
							this.state = 47;
							// Two parts are read as name and seed, with an empty password.
							if (_qrsplit.length == 2) {
								this.state = 46;
							}
							break;

						case 46:
							this.state = 47;
							parent._scannedname = _qrsplit[0].trim();
							parent._scannedpass = "";
							parent._scannedseed = _qrsplit[1].trim();
							Common.MsgboxAsync(BA.ObjectToCharSequence("Enter your Password for this seed"),
									BA.ObjectToCharSequence("No Password"), ba);
							break;

						case 47:
							this.state = 50;
							// Three parts are read as name, password and seed. With more than
							// three parts, no field is set here, and the values already in the
							// fields are kept.
							if (_qrsplit.length == 3) {
								this.state = 49;
							}
							break;

						case 49:
							this.state = 50;
							parent._scannedname = _qrsplit[0].trim();
							parent._scannedpass = _qrsplit[1].trim();
							parent._scannedseed = _qrsplit[2].trim();
							break;

						case 50:
							this.state = 51;
							// Suspends until _countcharspaces finishes. State 83 then reads the
							// space count from result[0].
							Common.WaitFor("complete", ba, this, parent._countcharspaces(parent._scannedseed, " "));
							this.state = 83;
							return;

						case 51:
							this.state = 54;
							// A 24-word seed holds 23 spaces between its words, so 23 or more only
							// adds a log line; the steps below run for any count.
							if (_seedcount >= 23) {
								this.state = 53;
							}
							break;

						case 53:
							this.state = 54;
							Common.LogImpl("117694811", "Have Seed", 0);
							break;

						case 54:
							this.state = 55;
							// In seed mode the parsed result is accepted without a confirmation
							// dialog, and the loop ends as in the address case.
							modfunctions._haveqrcodewallet = true;
							parent._scandone = true;
							this.state = 68;
							break;

						case 55:
							this.state = 56;
							break;

						case 56:
							this.state = 57;
							// Corner points 0 and 2 are used as the opposite corners of the code,
							// giving the rectangle in preview coordinates.
							_points = (Object[]) _barcode.GetField("cornerPoints");
							_tl = new JavaObject();
							_tl = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _points[0]);
							_br = new JavaObject();
							_br = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _points[2]);
							_r = new B4XCanvas.B4XRect();
							_size = parent._camera.getPreviewSize();
							_xscale = 0f;
							_yscale = 0f;
							break;

						case 57:
							this.state = 62;
							// An orientation of 0 or 180 keeps the preview axes; 90 or 270 swaps x
							// and y, so width and height trade places below.
							if (parent._camera.orientation % 180 == 0) {
								this.state = 59;
							} else {
								this.state = 61;
							}
							break;

						case 59:
							this.state = 62;
							// Example: a 1080-wide panel over a 1920-wide preview gives an x scale
							// of 0.5625.
							_xscale = (float) (parent._panel1.getWidth() / (double) _size.Width);
							_yscale = (float) (parent._panel1.getHeight() / (double) _size.Height);
							_r.Initialize((float) BA.ObjectToNumber(_tl.GetField("x")),
									(float) BA.ObjectToNumber(_tl.GetField("y")),
									(float) BA.ObjectToNumber(_br.GetField("x")),
									(float) BA.ObjectToNumber(_br.GetField("y")));
							break;

						case 61:
							// rotated preview: swap the axes
							this.state = 62;
							_xscale = (float) (parent._panel1.getWidth() / (double) _size.Height);
							_yscale = (float) (parent._panel1.getHeight() / (double) _size.Width);
							_r.Initialize((float) BA.ObjectToNumber(_br.GetField("y")),
									(float) BA.ObjectToNumber(_br.GetField("x")),
									(float) BA.ObjectToNumber(_tl.GetField("y")),
									(float) BA.ObjectToNumber(_tl.GetField("x")));
							break;

						case 62:
							this.state = 67;
							// switchObjectToInt gives 0 for orientation 180 and 1 for 90; any
							// other value leaves the rectangle as it is.
							switch (BA.switchObjectToInt(parent._camera.orientation, 180, 90)) {
								case 0:
									this.state = 64;
									break;
								case 1:
									this.state = 66;
									break;
								default:
									break;
							}
							break;

						case 64:
							this.state = 67;
							// Orientation 180 mirrors both axes. Example: preview width 1920 with
							// left 100 and right 300 gives left 1620 and right 1820.
							_r.Initialize(_size.Width - _r.getRight(), _size.Height - _r.getBottom(),
									_size.Width - _r.getLeft(), _size.Height - _r.getTop());
							break;

						case 66:
							this.state = 67;
							// Orientation 90 mirrors only the x range, against the preview height,
							// since the axes were already swapped.
							_r.Initialize(_size.Height - _r.getRight(), _r.getTop(),
									_size.Height - _r.getLeft(), _r.getBottom());
							break;

						case 67:
							this.state = 81;
							// Converts the rectangle from preview pixels to panel pixels using the
							// scales chosen above.
							_r.setLeft(_r.getLeft() * _xscale);
							_r.setRight(_r.getRight() * _xscale);
							_r.setTop(_r.getTop() * _yscale);
							_r.setBottom(_r.getBottom() * _yscale);
							break;

						case 68:
							this.state = 71;
							if (_matches == 0) {
								this.state = 70;
							}
							break;

						case 70:
							this.state = 71;
							break;

						case 71:
							this.state = 72;
							break;

						case 72:
							this.state = 73;
							break;

						case 73:
							this.state = 76;
							break;

						// Reached when any step in the try region throws. The error is logged and
						// _scandone is set, so the camera is closed instead of being left running.
						case 75:
							this.state = 76;
							this.catchState = 0;
							Common.LogImpl("117694860", "Error: Get Preview " + Common.LastException(ba).getMessage(), 0);
							parent._scandone = true;
							break;

						case 76:
							this.state = 79;
							this.catchState = 0;
							// The catch region ends here, so an exception in _closecam or
							// CallSubDelayed leaves resume.
							if (parent._scandone) {
								this.state = 78;
							}
							break;

						case 78:
							this.state = 79;
							parent._closecam(true);
							// Queued through the message loop, so main's timer sub runs after this
							// frame's handler returns.
							Common.CallSubDelayed(ba, main.getObject(), "CheckTimer_Tick");
							break;

						case 79:
							this.state = -1;
							break;

						case 80:
							this.state = 68;
							// A standard For loop test for either step sign; here step is 1, so it
							// runs while _i <= limit.
							if (this.step > 0 && _i <= this.limit || this.step < 0 && _i >= this.limit) {
								this.state = 12;
							}
							break;

						case 81:
							this.state = 80;
							_i = _i + this.step;
							break;

						case 82:
							this.state = 25;
							// The wait result is stored before branching in state 25. Clearing the
							// seed and the wallet flag means a No leaves no accepted address
							// behind.
							_result = (Integer) result[0];
							parent._scannedseed = "";
							modfunctions._haveqrcodewallet = false;
							break;

						case 83:
							this.state = 51;
							// The count delivered by _countcharspaces' ReturnFromResumableSub.
							_seedcount = (Integer) result[0];
							break;

						default:
							break;
					}
				} catch (Exception e) {
					// A catchState of 0 means no catch region is active, so the exception leaves
					// resume. Otherwise execution continues at the stored catch state, and the
					// exception is kept for LastException.
					if (this.catchState == 0) {
						throw e;
					}
					this.state = this.catchState;
					ba.setLastException(e);
				}
			}
		}
	}
}
