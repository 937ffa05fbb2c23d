/*
 * Runs the document picker as an awaitable step. _initialize creates the single result listener
 * _ion; _startpicker launches a picker intent with it; the resumable subs behind _selectfile and
 * _savestream each start a picker, pause on WaitFor for ion_event, then resume with the URI.
 * _initialize must run before either sub, because _startpicker hands _ion to
 * startActivityForResult. Each resumable sub is a state machine that runs states in a loop until
 * one returns to wait or to finish, and SaveStream routes exceptions to a handling state through
 * catchState.
 */
package com.wallet.prcy;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.IOnActivityResult;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.streams.File;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Opens and saves documents through the system document picker. The picker's result comes back
 * through main's activity results as the event "ion_event" (resultCode, intent) on this class.
 */
public class filehandler extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Sub table shared by all instances and loaded once, by the first instance.
     */
    private static HashMap<String, Method> htSubs;

    /**
     * Builds the BA once per instance, then resets the fields through _class_globals on every
     * call.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.wallet.prcy.filehandler");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(ba))
            this.getClass().getMethod("_class_globals", com.wallet.prcy.filehandler.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

    /**
     * Initialize leaves Success false and every string empty, which is exactly what a cancelled
     * pick returns.
     */
    public static class _loadresult {
        public boolean IsInitialized;
        public boolean Success;
        public String Dir;
        public String FileName;
        public String RealName;

        public void Initialize() {
            IsInitialized = true;
            Success = false;
            Dir = "";
            FileName = "";
            RealName = "";
        }
    }

    public Common __c = null;
    /**
     * Single listener for every picker result of this instance; it is null until _initialize runs
     * and is replaced on each _initialize.
     */
    public IOnActivityResult _ion = null;
    public main _main = null;
    public modfunctions _modfunctions = null;
    public starter _starter = null;
    public b4xtimeouthandler _b4xtimeouthandler = null;
    public b4xaes _b4xaes = null;
    public httputils2service _httputils2service = null;
    public b4xcollections _b4xcollections = null;

    public String _class_globals() throws Exception {
        _ion = null;
        return "";
    }

    public String _initialize(BA _ba) throws Exception {
        innerInitialize(_ba);
        final BA eventBA = ba;
        // the picked document's URI, or null when nothing was picked
        _ion = new IOnActivityResult() {
            @Override
            public void ResultArrived(int resultCode, Intent intent) {
                // A cancel (any code other than RESULT_OK) and a result with no intent both arrive
                // as null; the event reaches whichever resumable sub is waiting on ion_event.
                eventBA.raiseEvent(null, "ion_event",
                        resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null);
            }
        };
        return "";
    }

    /**
     * Starts the document picker for an openable document of that type (suggesting the title when
     * one is given); its URI arrives as ion_event.
     */
    public String _startpicker(String _action, String _mime, String _title) throws Exception {
        IntentWrapper _i = new IntentWrapper();
        _i.setObject(new Intent(_action));
        _i.getObject().addCategory(Intent.CATEGORY_OPENABLE);
        _i.getObject().setType(_mime);
        // _title must not be null; an empty title adds no EXTRA_TITLE, which is how _selectfile
        // calls it.
        if (_title.length() > 0) {
            _i.getObject().putExtra(Intent.EXTRA_TITLE, _title);
        }
        // Requires _initialize to have set _ion, the listener the result is delivered to.
        ba.startActivityForResult(_ion, _i.getObject());
        return "";
    }

    /**
     * Lets the user pick a document. Completes with a _loadresult: Dir is File.ContentDir and
     * FileName the content URI; FileName is "" when nothing was picked.
     */
    public Common.ResumableSubWrapper _selectfile() throws Exception {
        ResumableSub_SelectFile rsub = new ResumableSub_SelectFile(this);
        // The first resume runs up to the WaitFor and returns, so the caller gets the wrapper at
        // once and the result arrives when the sub completes.
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    /**
     * States: 0 starts the picker and waits, 7 takes the URI, 1 chooses 3 or 5, 3 fills in a
     * success, 5 a failure, 6 completes and -1 ends.
     */
    public static class ResumableSub_SelectFile extends BA.ResumableSub {
        public ResumableSub_SelectFile(com.wallet.prcy.filehandler parent) {
            this.parent = parent;
        }

        com.wallet.prcy.filehandler parent;
        _loadresult _result = null;
        Uri _uri = null;
        Cursor _c = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                // Each case sets the next state; break loops back into the switch, while return
                // pauses or ends the sub.
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        // Overwritten by 7 below before returning, so the wait resumes in state 7.
                        this.state = 1;
                        parent._startpicker(Intent.ACTION_OPEN_DOCUMENT, "*/*", "");
                        Common.WaitFor("ion_event", ba, this, null);
                        this.state = 7;
                        return;
                    case 7:
                        this.state = 1;
                        // result[0] holds the URI or the null raised with ion_event.
                        _uri = (Uri) result[0];
                        break;
                    case 1:
                        this.state = 6;
                        _result = new _loadresult();
                        _result.Initialize();
                        // For example, a cancelled picker gives null and goes to 5, while a chosen
                        // document goes to 3.
                        if (_uri != null) {
                            this.state = 3;
                        } else {
                            this.state = 5;
                        }
                        break;
                    case 3:
                        this.state = 6;
                        _result.Success = true;
                        _result.Dir = File.ContentDir;
                        _result.FileName = _uri.toString();
                        // The display name from the provider, else the URI's last path segment.
                        _result.RealName = _uri.getLastPathSegment();
                        // A null cursor, an empty cursor and a null name column all keep the path
                        // segment set above.
                        _c = ba.context.getContentResolver().query(_uri,
                                new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
                        if (_c != null) {
                            if (_c.moveToFirst() && _c.getString(0) != null)
                                _result.RealName = _c.getString(0);
                            _c.close();
                        }
                        break;
                    case 5:
                        this.state = 6;
                        // Dir and RealName keep the empty values set by Initialize.
                        _result.Success = false;
                        _result.FileName = "";
                        break;
                    case 6:
                        this.state = -1;
                        // Completes the awaited wrapper with _result; the return ends resume
                        // before state -1 is reached.
                        Common.ReturnFromResumableSub(this, _result);
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Lets the user choose where to save, then copies the stream there. Completes with true once
     * written; false when cancelled or on an error.
     */
    public Common.ResumableSubWrapper _savestream(File.InputStreamWrapper _in, String _mime, String _name) throws Exception {
        ResumableSub_SaveStream rsub = new ResumableSub_SaveStream(this, _in, _mime, _name);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    /**
     * States: 0 starts the create picker and waits, 9 takes the URI, 1 goes on to writing (3) or
     * skips to 8, 3 writes, 7 handles a failure and 8 completes with _success.
     */
    public static class ResumableSub_SaveStream extends BA.ResumableSub {
        public ResumableSub_SaveStream(com.wallet.prcy.filehandler parent, File.InputStreamWrapper _in, String _mime, String _name) {
            this.parent = parent;
            this._in = _in;
            this._mime = _mime;
            this._name = _name;
        }

        com.wallet.prcy.filehandler parent;
        File.InputStreamWrapper _in;
        String _mime;
        String _name;
        Uri _uri = null;
        File.OutputStreamWrapper _out = null;
        boolean _success = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                // Every state runs inside this try, so a throw can move to catchState instead of
                // leaving resume.
                try {
                    switch (state) {
                        case -1:
                            Common.ReturnFromResumableSub(this, null);
                            return;
                        case 0:
                            this.state = 1;
                            parent._startpicker(Intent.ACTION_CREATE_DOCUMENT, _mime, _name);
                            Common.WaitFor("ion_event", ba, this, null);
                            this.state = 9;
                            return;
                        case 9:
                            this.state = 1;
                            _uri = (Uri) result[0];
                            // Starts false so that a cancelled picker completes with false.
                            _success = false;
                            break;
                        case 1:
                            this.state = 8;
                            // From here through the write, an exception resumes at state 7.
                            this.catchState = 7;
                            // A null URI means nothing was chosen, so the sub goes straight to 8
                            // with false.
                            if (_uri != null) {
                                this.state = 3;
                            }
                            break;
                        case 3:
                            this.state = 8;
                            this.catchState = 7;
                            // Opens the chosen document for writing through the content resolver,
                            // wraps the stream and copies the whole input into it.
                            _out = (File.OutputStreamWrapper) AbsObjectWrapper.ConvertToWrapper(new File.OutputStreamWrapper(),
                                    (OutputStream) ba.context.getContentResolver().openOutputStream(_uri));
                            File.Copy2(_in.getObject(), _out.getObject());
                            _out.Close();
                            // Set only after both the copy and the close succeed; a throw in
                            // between reaches state 7 with _success still false.
                            _success = true;
                            break;
                        case 7:
                            this.state = 8;
                            // With catchState reset to 0, a throw while handling the failure
                            // propagates out of resume.
                            this.catchState = 0;
                            _success = false;
                            // Logs the message of the exception that the catch below stored with
                            // setLastException.
                            Common.LogImpl("filehandler", Common.LastException(ba).getMessage(), 0);
                            break;
                        case 8:
                            this.state = -1;
                            this.catchState = 0;
                            Common.ReturnFromResumableSub(this, _success);
                            return;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // With no catch state set, the exception leaves resume. Otherwise the loop
                    // continues in the catch state; for example, a failed copy in state 3
                    // continues in state 7.
                    if (this.catchState == 0) {
                        throw e;
                    }
                    this.state = this.catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    @Override
    public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
        // Records the sender and returns SubNotFound, so the call is looked up in the htSubs table
        // instead.
        BA.senderHolder.set(_sender);
        return BA.SubDelegator.SubNotFound;
    }
}
