/*
 * Runs the app's single activity. onCreate ties a BA to the layout, sets up process globals once
 * per process and builds all views in _activity_create. The login panel comes first through
 * modloginclass; a successful login sets modfunctions._loggedin, after which the scan combo opens
 * QR scans through modclassqr. State is shared through static fields, chiefly mostCurrent and the
 * modfunctions flags, and a one-second CheckTimer polls those flags to return to login after a
 * logout and to copy a finished scan to the clipboard.
 */
package com.wallet.prcy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.B4XCanvas;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.EditTextWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.SeekBarWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.Map;

public class main extends Activity {
    /**
     * Set first in onCreate; every static handler below reaches the views and the BA through it,
     * so each handler acts on the newest activity.
     */
    public static main mostCurrent;
    /** The application context the process globals were set up for. */
    private static Context processGlobalsContext;
    /**
     * Dispatches this activity's view and timer events to main's subs, loaded by loadHtSubs.
     */
    public BA activityBA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        BALayout layout = new BALayout(this);
        setContentView(layout);
        activityBA = new BA(this, layout, null, BA.SharedProcessBA.ModuleType.ACTIVITY, "com.wallet.prcy.main");
        activityBA.loadHtSubs(main.class);
        // Must run before _activity_create, which uses _checktimer and _clpb created by
        // _process_globals.
        initializeProcessGlobals();
        _activity = AbsObjectWrapper.ConvertToWrapper(new ActivityWrapper(), layout);
        try {
            _activity_create(true);
        } catch (Exception e) {
            // onCreate cannot throw checked exceptions, so failures are rethrown unchecked.
            throw BA.rethrow(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to BA, which routes it to the listener given to
        // startActivityForResult, such as filehandler's _ion.
        BA.onActivityResult(requestCode, resultCode, data);
    }

    public static Class<?> getObject() {
        return main.class;
    }

    /** Runs every module's process globals once per process (application context). */
    public static void initializeProcessGlobals() {
        // Identity check: a recreated activity in the same process finds the same context and
        // skips the setup, so the static timer, background and clipboard objects are kept.
        if (processGlobalsContext == BA.applicationContext)
            return;
        // The context is recorded before the calls run, so a failed global setup is not retried in
        // this process.
        processGlobalsContext = BA.applicationContext;
        try {
            main._process_globals();
            modfunctions._process_globals();
            httputils2service._process_globals();
        } catch (Exception e) {
            throw BA.rethrow(e);
        }
    }

    public Common __c = null;
    /**
     * Static, so there is one timer per process; _process_globals creates it and _activity_create
     * enables it.
     */
    public static Timer _checktimer = null;
    public static modclassbackground _background = null;
    public static clpb _clpb = null;
    public ActivityWrapper _activity = null;
    public modloginclass _login = null;
    public PanelWrapper _panpw = null;
    public EditTextWrapper _txtpw1 = null;
    public EditTextWrapper _txtpw2 = null;
    public EditTextWrapper _txtpw3 = null;
    public ButtonWrapper _btnlogin = null;
    public ButtonWrapper _btnbackup = null;
    public ButtonWrapper _btnrestore = null;
    public ButtonWrapper _btnchangepw = null;
    public LabelWrapper _lblmess = null;
    public cvcombo _cbscan = null;
    public PanelWrapper _pancombo = null;
    public LabelWrapper _lblcombo = null;
    public modclassqr _qr = null;
    public PanelWrapper _panqr = null;
    public PanelWrapper _panel1 = null;
    public PanelWrapper _pnldrawing = null;
    public LabelWrapper _lblqr = null;
    public B4XCanvas _cvs = null;
    public ButtonWrapper _btneffect = null;
    public ButtonWrapper _btnflash = null;
    public ButtonWrapper _btnpicturesize = null;
    public ButtonWrapper _changecamera = null;
    public SeekBarWrapper _seekbar1 = null;
    public modfunctions _modfunctions = null;
    public starter _starter = null;
    public b4xtimeouthandler _b4xtimeouthandler = null;
    public b4xaes _b4xaes = null;
    public httputils2service _httputils2service = null;
    public b4xcollections _b4xcollections = null;

    /**
     * Runs once per process, from initializeProcessGlobals.
     */
    public static String _process_globals() throws Exception {
        _checktimer = new Timer();
        _background = new modclassbackground();
        _clpb = new clpb();
        return "";
    }

    public static String _activity_create(boolean _firsttime) throws Exception {
        main m = mostCurrent;
        BA ba = m.activityBA;
        int _w = Common.PerXToCurrent(100, ba);
        int _h = Common.PerYToCurrent(100, ba);
        // Views span the screen width minus 20 dip; for example, a 360 dip wide screen gives a 340
        // dip panel.
        int _pw = _w - Common.DipToCurrent(20);
        m._panpw = new PanelWrapper();
        m._panpw.Initialize(ba, "");
        m._panpw.setColor(Common.Colors.RGB(40, 40, 40));
        m._activity.AddView(m._panpw.getObject(), 0, 0, _pw, 0);
        // Three password rows sit at 10, 60 and 110 dip, following _addedit's 50 dip spacing.
        m._txtpw1 = m._addedit(0);
        m._txtpw2 = m._addedit(1);
        m._txtpw3 = m._addedit(2);
        m._btnlogin = m._addbutton(ba, m._panpw, "btnLogin", "Login", Common.DipToCurrent(10), Common.DipToCurrent(160), _pw - Common.DipToCurrent(20));
        m._btnbackup = m._addbutton(ba, m._panpw, "btnBackup", "Backup", 0, Common.DipToCurrent(210), 0);
        m._btnrestore = m._addbutton(ba, m._panpw, "btnRestore", "Restore", 0, Common.DipToCurrent(210), 0);
        m._lblmess = new LabelWrapper();
        m._lblmess.Initialize(ba, "");
        // The message label runs from 310 dip down to the bottom; for example, a 640 dip tall
        // screen leaves it 330 dip.
        m._activity.AddView(m._lblmess.getObject(), Common.DipToCurrent(10), Common.DipToCurrent(310), _pw, _h - Common.DipToCurrent(310));
        // A null parent puts this button on the activity, 60 dip above the bottom; _closeanswer
        // makes it visible.
        m._btnchangepw = m._addbutton(ba, null, "btnChangePW", "Change Master Password", Common.DipToCurrent(10), _h - Common.DipToCurrent(60), _pw);
        m._btnchangepw.setVisible(false);
        // the scan mode combo, shown after login
        m._pancombo = new PanelWrapper();
        m._pancombo.Initialize(ba, "");
        m._activity.AddView(m._pancombo.getObject(), Common.DipToCurrent(10), Common.DipToCurrent(2), _pw, Common.DipToCurrent(40));
        m._lblcombo = new LabelWrapper();
        m._cbscan = new cvcombo();
        // Uses event prefix cbScan with main as the callback target, matching _cbscan_clicked.
        m._cbscan._initialize(ba, main.getObject(), "cbScan");
        Map _props = new Map();
        _props.Initialize();
        _props.Put("activity", m._activity.getObject());
        m._cbscan._designercreateview(m._pancombo, m._lblcombo, _props);
        // _cbscan_clicked compares the display text with "Scan Wallet Seed", so these line texts
        // and that comparison must stay the same.
        m._cbscan._addlines(new String[] {"Scan Wallet Address", "Scan Wallet Seed"});
        m._cbscan._setdisplaytext("Select QR Code Scan");
        m._pancombo.setVisible(false);
        // the scan panel; its camera controls are added with the first scan
        m._panqr = new PanelWrapper();
        m._panqr.Initialize(ba, "");
        // The scan panel stops 110 dip above the bottom; _cbscan_clicked places its controls in
        // the panel's last 100 dip.
        m._activity.AddView(m._panqr.getObject(), 0, 0, _pw, _h - Common.DipToCurrent(110));
        m._panel1 = new PanelWrapper();
        m._panel1.Initialize(ba, "");
        m._panqr.AddView(m._panel1.getObject(), 0, 0, _pw, _pw);
        m._pnldrawing = new PanelWrapper();
        m._pnldrawing.Initialize(ba, "");
        // Added after _panel1 on the same _pw by _pw square, so the drawing panel lies on top of
        // it.
        m._panqr.AddView(m._pnldrawing.getObject(), 0, 0, _pw, _pw);
        m._lblqr = new LabelWrapper();
        m._lblqr.Initialize(ba, "");
        // The label sits directly under the square, with its top at _pw.
        m._panqr.AddView(m._lblqr.getObject(), 0, _pw, _pw, Common.DipToCurrent(30));
        m._cvs = new B4XCanvas();
        m._qr = new modclassqr();
        m._panqr.setVisible(false);
        m._login = new modloginclass();
        // Needs _login, _panpw, the three fields and the three buttons, so it comes after all of
        // them exist.
        _startlogin();
        // Set from the device's camera count; for example, 0 cameras gives false.
        modfunctions._hascamera = android.hardware.Camera.getNumberOfCameras() > 0;
        // the scans need the camera, which a phone opens only once the user allowed it
        if (android.os.Build.VERSION.SDK_INT >= 23 && m.checkSelfPermission(android.Manifest.permission.CAMERA) != android.content.pm.PackageManager.PERMISSION_GRANTED)
            m.requestPermissions(new String[] {android.Manifest.permission.CAMERA}, 1);
        _clpb._initialize(ba);
        // Ticks every 1000 ms into _checktimer_tick and is started last, once every view that the
        // tick reads exists.
        _checktimer.Initialize(ba, "CheckTimer", 1000);
        _checktimer.setEnabled(true);
        return "";
    }

    /**
     * Rows are 50 dip apart, 45 dip tall and 20 dip narrower than _panpw (row 2 starts at 110
     * dip); _panpw must already be added, since its width is read here.
     */
    private EditTextWrapper _addedit(int _row) {
        EditTextWrapper _t = new EditTextWrapper();
        _t.Initialize(activityBA, "");
        _panpw.AddView(_t.getObject(), Common.DipToCurrent(10), Common.DipToCurrent(10 + 50 * _row), _panpw.getWidth() - Common.DipToCurrent(20), Common.DipToCurrent(45));
        return _t;
    }

    /**
     * Makes a 45 dip tall button whose event prefix routes clicks to the matching _click sub of
     * the given BA's module; a null parent puts it on the activity.
     */
    private ButtonWrapper _addbutton(BA _ba, PanelWrapper _parent, String _event, String _text, int _left, int _top, int _width) {
        ButtonWrapper _b = new ButtonWrapper();
        _b.Initialize(_ba, _event);
        _b.setText(_text);
        if (_parent == null) {
            _activity.AddView(_b.getObject(), _left, _top, _width, Common.DipToCurrent(45));
        } else {
            _parent.AddView(_b.getObject(), _left, _top, _width, Common.DipToCurrent(45));
        }
        return _b;
    }

    /** Sets up the login panel anew and shows create or login mode. */
    public static String _startlogin() throws Exception {
        main m = mostCurrent;
        // The login area starts 50 dip down, spans the full width and is 260 dip tall; the same
        // views are handed over on every call.
        m._login._initialize(m.activityBA, m._panpw, 0, Common.DipToCurrent(50), Common.PerXToCurrent(100, m.activityBA),
                Common.DipToCurrent(260), m._btnlogin, m._btnbackup, m._btnrestore, m._txtpw1, m._txtpw2, m._txtpw3);
        m._login._startlogin();
        return "";
    }

    /**
     * Each click starts a fresh resumable sub, which runs until its first wait.
     */
    public static void _btnlogin_click() throws Exception {
        new ResumableSub_btnLogin_Click().resume(mostCurrent.activityBA, null);
    }

    /** Create mode saves the new password, change mode checks the current one first, else logs in. */
    public static class ResumableSub_btnLogin_Click extends BA.ResumableSub {
        /**
         * Captured when the click starts, so the whole flow uses that one login object.
         */
        modloginclass _login = mostCurrent._login;
        boolean _ok = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        // The reset flag is checked before create mode, so a password change takes
                        // the old-password path even when create mode is set.
                        if (_login._resetrequested) {
                            this.state = 3;
                        } else if (_login._createmode) {
                            this.state = 1;
                        } else {
                            this.state = 5;
                        }
                        break;
                    case 1:
                        this.state = 7;
                        // WaitFor complete pauses until the login sub finishes; its Boolean result
                        // arrives in result[0] at state 7.
                        Common.WaitFor("complete", ba, this, _login._createpassword());
                        return;
                    case 3:
                        this.state = 4;
                        Common.WaitFor("complete", ba, this, _login._getpassword());
                        return;
                    case 4:
                        this.state = 8;
                        // A wrong current password goes to 8 and ends without closing the login; a
                        // correct one then waits for _oldpasswordcorrect.
                        if ((Boolean) result[0]) {
                            this.state = 7;
                            Common.WaitFor("complete", ba, this, _login._oldpasswordcorrect());
                            return;
                        }
                        break;
                    case 5:
                        this.state = 7;
                        Common.WaitFor("complete", ba, this, _login._getpassword());
                        return;
                    case 7:
                        this.state = 8;
                        // True from any path marks the session as logged in and closes the panel;
                        // false leaves the panel open for another try.
                        _ok = (Boolean) result[0];
                        if (_ok) {
                            modfunctions._loggedin = true;
                            _login._closelogin();
                        }
                        break;
                    case 8:
                        // Moves to -1, whose case ends the loop on the next turn.
                        this.state = -1;
                        break;
                }
            }
        }
    }

    public static void _btnbackup_click() throws Exception {
        mostCurrent._login._startbackuptocsv();
    }

    public static void _btnrestore_click() throws Exception {
        mostCurrent._login._startrestorebackup();
    }

    public static void _btnchangepw_click() throws Exception {
        new ResumableSub_btnChangePW_Click().resume(mostCurrent.activityBA, null);
    }

    /** Reloads the stored settings, then shows the panel in change mode. */
    public static class ResumableSub_btnChangePW_Click extends BA.ResumableSub {
        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            switch (state) {
                case 0:
                    this.state = 1;
                    // a refused change left the flag set, and SetLoginINI would delete the login file
                    mostCurrent._login._resetrequested = false;
                    // The result of the reload is not read; resuming at state 1 is all that
                    // matters.
                    Common.WaitFor("complete", ba, this, mostCurrent._login._getloginsettings());
                    return;
                case 1:
                    this.state = -1;
                    // Change mode starts only after the settings are reloaded, and only then is
                    // the panel shown.
                    mostCurrent._login._startpasswordchange();
                    mostCurrent._login._showpanel();
                    return;
            }
        }
    }

    public static String _closeanswer() throws Exception {
        // Shows the scan combo and the change-password button, then starts the background module.
        mostCurrent._pancombo.setVisible(true);
        mostCurrent._btnchangepw.setVisible(true);
        _callmess("Select a QR Code scan above.");
        _background._initialize(mostCurrent.activityBA);
        return "";
    }

    public static String _callmess(String _text) throws Exception {
        mostCurrent._lblmess.setText(BA.ObjectToCharSequence(_text));
        return "";
    }

    public static String _close_app() throws Exception {
        // Stops the timer before finishing, so no tick reads the views of a closing activity.
        _checktimer.setEnabled(false);
        mostCurrent.finish();
        return "";
    }

    /** The second line of the combo scans a seed, the first an address. */
    public static String _cbscan_clicked() throws Exception {
        main m = mostCurrent;
        // a camera still open from an unfinished scan is released first
        if (m._qr._camera != null && m._qr._camera._cam != null) {
            m._qr._camera.releaseCamera();
        }
        // Seed mode is true only when the combo shows "Scan Wallet Seed"; the scan receives the
        // full screen size in pixels.
        m._qr._initialize(m.activityBA, m._panqr, m._pnldrawing, m._panel1, m._lblqr, m._cvs,
                Common.PerXToCurrent(100, m.activityBA), Common.PerYToCurrent(100, m.activityBA),
                m._cbscan._getdisplaytext().equals("Scan Wallet Seed"), false);
        // _panqr is reused between scans, so the camera controls are created only once, on the
        // first click.
        if (m._btneffect == null) {
            int _pw = m._panqr.getWidth();
            int _top = m._panqr.getHeight() - Common.DipToCurrent(100);
            // Four buttons split the width into quarters; for example, 1000 px gives 250 px
            // buttons at 0, 250, 500 and 750, and integer division drops any remainder.
            int _bw = _pw / 4;
            // Created with the scan module's BA, so their click events go to modclassqr rather
            // than to main.
            m._btneffect = m._addbutton(m._qr.ba, m._panqr, "btnEffect", "Effect", 0, _top, _bw);
            m._btnflash = m._addbutton(m._qr.ba, m._panqr, "btnFlash", "Flash", _bw, _top, _bw);
            m._btnpicturesize = m._addbutton(m._qr.ba, m._panqr, "btnPictureSize", "Size", 2 * _bw, _top, _bw);
            m._changecamera = m._addbutton(m._qr.ba, m._panqr, "ChangeCamera", "Camera", 3 * _bw, _top, _bw);
            m._seekbar1 = new SeekBarWrapper();
            m._seekbar1.Initialize(m._qr.ba, "SeekBar1");
            m._seekbar1.setMax(100);
            // The seekbar sits 50 dip below the buttons, inside the panel's last 100 dip.
            m._panqr.AddView(m._seekbar1.getObject(), 0, _top + Common.DipToCurrent(50), _pw, Common.DipToCurrent(45));
        }
        return "";
    }

    /** Shows the login again once the session ended, and hands on a finished scan. */
    public static String _checktimer_tick() throws Exception {
        main m = mostCurrent;
        // The visibility check makes this run once per logout, not on every tick while the login
        // is showing.
        if (!modfunctions._loggedin && !m._panpw.getVisible()) {
            m._pancombo.setVisible(false);
            m._btnchangepw.setVisible(false);
            m._panqr.setVisible(false);
            _startlogin();
        }
        if (modfunctions._haveqrcodewallet) {
            // Cleared first, so each scan is copied only once.
            modfunctions._haveqrcodewallet = false;
            if (!m._qr._seed24mode) {
                _clpb.writeClipboardText(modfunctions._xscannedseed);
                _callmess("Wallet address copied to the clipboard:\n" + modfunctions._xscannedseed);
            } else {
                _clpb.writeClipboardText(modfunctions._xscannedseed24);
                _callmess("Seed of wallet '" + modfunctions._xscannedname + "' copied to the clipboard.");
            }
        }
        return "";
    }
}
