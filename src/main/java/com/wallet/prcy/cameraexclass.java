/*
 * Wraps one Android camera for a caller module. _initialize picks and opens a camera, puts a
 * SurfaceView preview into the given panel and reports success as the event prefix plus _Ready on
 * the target; enablePreviewCallback then streams frames as the prefix plus _Preview. The settings
 * getters and setters all work on _parameters, a copy fetched when the camera opens, so changes
 * reach the device only when applyParameters runs. Every method after _initialize needs the opened
 * _cam. startPreview, stopPreview and releaseCamera drive its lifecycle, and the Android camera
 * cannot be used after release.
 */
package com.wallet.prcy;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.collections.List;

public class cameraexclass extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Sub table shared by all instances; the first instance's innerInitialize fills it and later
     * instances reuse it.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;

    /**
     * Creates this instance's BA only once but runs _class_globals on every call, so a second
     * _initialize also resets the target, event and camera fields.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.wallet.prcy.cameraexclass");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        // In shell mode _class_globals is called through reflection; otherwise it is reached
        // through the BA's event dispatch.
        if (BA.isShellModeRuntimeCheck(ba))
            this.getClass().getMethod("_class_globals", com.wallet.prcy.cameraexclass.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

    /**
     * Width and height in pixels of one picture or preview size, filled by toSize.
     */
    public static class _camerasize {
        public boolean IsInitialized;
        public int Width;
        public int Height;

        public void Initialize() {
            IsInitialized = true;
            Width = 0;
            Height = 0;
        }
    }

    public Common __c = null;
    public Object _target = null;
    public String _event = "";
    /**
     * Taken from the camera that actually opened, not from the side that was requested.
     */
    public boolean cameraFrontActive = false;
    /**
     * The camera's image rotation in degrees as reported by CameraInfo; it stays 0 until a camera
     * opens.
     */
    public int orientation = 0;
    public Camera _cam = null;
    /**
     * Cached copy of the camera settings; every setter below changes only this object until
     * applyParameters runs.
     */
    public Camera.Parameters _parameters = null;
    public main _main = null;
    public modfunctions _modfunctions = null;
    public starter _starter = null;
    public b4xtimeouthandler _b4xtimeouthandler = null;
    public b4xaes _b4xaes = null;
    public httputils2service _httputils2service = null;
    public b4xcollections _b4xcollections = null;

    public String _class_globals() throws Exception {
        _target = new Object();
        _event = "";
        cameraFrontActive = false;
        orientation = 0;
        _cam = null;
        _parameters = null;
        return "";
    }

    /** Opens the camera facing the wanted side (else the other one) and raises event_Ready(success) on target. */
    public String _initialize(BA _ba, PanelWrapper _panel, boolean _frontcamera, Object _targetmodule, String _eventname)
            throws Exception {
        innerInitialize(_ba);
        _target = _targetmodule;
        _event = _eventname;
        // Camera 0 stays the choice when no camera faces the wanted side, whichever way camera 0
        // faces.
        int _id = 0;
        Camera.CameraInfo _info = new Camera.CameraInfo();
        for (int _i = 0; _i < Camera.getNumberOfCameras(); _i++) {
            Camera.getCameraInfo(_i, _info);
            // Takes the first index whose facing matches. For example, with back camera 0 and
            // front camera 1, true picks 1 and false picks 0.
            if ((_info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == _frontcamera) {
                _id = _i;
                break;
            }
        }
        // Any failure from opening the camera through adding the view lands in the catch and
        // reports false, but Ready is raised in both cases.
        boolean _success = true;
        try {
            _cam = Camera.open(_id);
            // The info is read again for _id because the loop's info object holds the last camera
            // scanned, which need not be the chosen one.
            Camera.getCameraInfo(_id, _info);
            cameraFrontActive = _info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            orientation = _info.orientation;
            _parameters = _cam.getParameters();
            SurfaceView _sv = new SurfaceView(ba.context);
            // the preview is shown once the surface exists; Ready does not wait for it
            _sv.getHolder().addCallback(new SurfaceHolder.Callback() {
                public void surfaceCreated(SurfaceHolder holder) {
                    try {
                        _cam.setPreviewDisplay(holder);
                    } catch (Exception e) {
                        Common.LogImpl("1", "setPreviewDisplay: " + e, 0);
                    }
                }

                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });
            // The panel then holds only the preview, sized to the panel's current width and
            // height.
            _panel.RemoveAllViews();
            _panel.AddView(_sv, 0, 0, _panel.getWidth(), _panel.getHeight());
        } catch (Exception e) {
            Common.LogImpl("1", "Cannot open camera: " + e, 0);
            _success = false;
        }
        // Calls the target sub named by the event prefix plus _Ready with the success flag; for
        // example, prefix Camera1 calls Camera1_Ready.
        Common.CallSubNew2(ba, _target, _event + "_Ready", _success);
        return "";
    }

    /** Each preview frame raises event_Preview(data) on target. */
    public void enablePreviewCallback() {
        // Needs a camera that opened successfully. The frame's raw bytes are passed on, and
        // because the callback cannot throw checked exceptions they are rethrown unchecked.
        _cam.setPreviewCallback((data, camera) -> {
            try {
                Common.CallSubNew2(ba, _target, _event + "_Preview", data);
            } catch (Exception e) {
                throw BA.rethrow(e);
            }
        });
    }

    /**
     * Supported-value lists come back null when the camera lacks the feature; the returned List
     * then has no backing list.
     */
    private static List toList(java.util.List<String> values) {
        List l = new List();
        if (values != null)
            l.setObject(new java.util.ArrayList<Object>(values));
        return l;
    }

    /**
     * Copies a Camera.Size into a new _camerasize, so callers never hold the camera's own size
     * object.
     */
    private static _camerasize toSize(Camera.Size s) {
        _camerasize cs = new _camerasize();
        cs.Initialize();
        cs.Width = s.width;
        cs.Height = s.height;
        return cs;
    }

    public List getEffectList() {
        return toList(_parameters.getSupportedColorEffects());
    }

    public String getEffect() {
        return _parameters.getColorEffect();
    }

    public void setEffect(String effect) {
        _parameters.setColorEffect(effect);
    }

    public List getFlashModes() {
        return toList(_parameters.getSupportedFlashModes());
    }

    public String getFlashMode() {
        return _parameters.getFlashMode();
    }

    public void setFlashMode(String mode) {
        _parameters.setFlashMode(mode);
    }

    /**
     * One entry per size the camera supports, kept in the camera's order.
     */
    public _camerasize[] getPictureSizes() {
        java.util.List<Camera.Size> sizes = _parameters.getSupportedPictureSizes();
        _camerasize[] res = new _camerasize[sizes.size()];
        for (int i = 0; i < res.length; i++)
            res[i] = toSize(sizes.get(i));
        return res;
    }

    public _camerasize getPictureSize() {
        return toSize(_parameters.getPictureSize());
    }

    public void setPictureSize(int width, int height) {
        _parameters.setPictureSize(width, height);
    }

    public _camerasize getPreviewSize() {
        return toSize(_parameters.getPreviewSize());
    }

    /**
     * Fills the near, optimal and far focus distances in meters at indexes 0, 1 and 2.
     */
    public float[] getFocusDistances() {
        float[] f = new float[3];
        _parameters.getFocusDistances(f);
        return f;
    }

    public boolean isZoomSupported() {
        return _parameters.isZoomSupported();
    }

    public int getMaxZoom() {
        return _parameters.getMaxZoom();
    }

    /**
     * Valid zoom values run from 0 to getMaxZoom; the value reaches the camera only through
     * applyParameters.
     */
    public void setZoom(int zoom) {
        _parameters.setZoom(zoom);
    }

    /**
     * Pushes all buffered setting changes to the camera at once; the camera can reject unsupported
     * values at this point.
     */
    public void applyParameters() {
        _cam.setParameters(_parameters);
    }

    public void startPreview() {
        _cam.startPreview();
    }

    public void stopPreview() {
        _cam.stopPreview();
    }

    public void releaseCamera() {
        // Clears the preview callback first, so no frame event fires once release begins.
        _cam.setPreviewCallback(null);
        _cam.release();
    }

    public void setDisplayOrientation(int degrees) {
        _cam.setDisplayOrientation(degrees);
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
