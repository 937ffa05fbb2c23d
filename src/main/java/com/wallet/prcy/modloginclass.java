/*
 * Gates access behind a master password. It chooses between creating a first password and logging
 * in, checks typed passwords against the "HaveIT" entry of a small settings file in internal
 * storage, changes that password, and writes or restores a plain-text backup of "key;value" lines
 * holding the wallet entries followed by the settings entries. Nearly every operation is a
 * resumable sub: a public method builds a ResumableSub, runs its first step at once and returns a
 * wrapper that callers wait on for the "complete" result. The subs share _loginsettings, the
 * control references and the mode flags, so _initialize has to run before any other sub.
 */
package com.wallet.prcy;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.EditTextWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

/**
 * One instance owns the login panel and its controls. Its BA object links it to the framework's
 * event and sub dispatch, and the static table below is shared so the reflection work is done once
 * per process.
 */
public class modloginclass extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Static, so it is shared by every instance. The first instance to initialize fills it from
     * this class's methods, and later instances pass the filled table straight to their new BA and
     * skip the lookup.
     */
    private static HashMap<String, Method> htSubs;

    /**
     * Creates the BA only when none exists yet, so a second call reuses the first one. Either way
     * it then runs class_globals, which resets every field. Shell mode calls it directly by
     * reflection and otherwise it is raised as an event. Because of this reset, callers must set
     * fields only after this method returns.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.wallet.prcy.modloginclass");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(ba))
            this.getClass().getMethod("_class_globals", com.wallet.prcy.modloginclass.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

    public Common __c = null;
    /**
     * Name of the settings file. Every file call here pairs it with File.getDirInternal(). It is
     * empty until _initialize sets it.
     */
    public String _loginfilename = "";
    /**
     * In-memory copy of the settings file. The password checks read its "HaveIT" entry.
     * _getloginsettings, a restore and _closelogin each replace the whole object, and
     * _oldpasswordcorrect clears it in place.
     */
    public Map _loginsettings = null;
    /**
     * This class only ever assigns false to it. _stoplogin copies its value into
     * modfunctions._loggedin.
     */
    public boolean _loggedin = false;
    public boolean _spareflag = false;
    /**
     * Set by _getloginsettings when the settings file has no entries. _startlogin reads it to
     * decide whether to show the create-password layout.
     */
    public boolean _createmode = false;
    /**
     * The caller's panel after _initialize. Before that it is an empty wrapper made by
     * class_globals.
     */
    public PanelWrapper _panpw = null;
    public ButtonWrapper _btnlogin = null;
    /**
     * Holds the only password in login and create mode, and the current password in change mode.
     */
    public EditTextWrapper _txtpw1 = null;
    /**
     * The verification box in create mode and the new-password box in change mode.
     * _startrestorebackup uses its visibility to tell whether a second password was asked for.
     */
    public EditTextWrapper _txtpw2 = null;
    /**
     * Confirmation of the new password in change mode. It is hidden in the login and create
     * layouts.
     */
    public EditTextWrapper _txtpw3 = null;
    /**
     * Set to true by _getloginsettings once the settings file holds at least one entry. This class
     * never sets it back to true after a reset.
     */
    public boolean _loginmode = false;
    /**
     * While true, each pass of _setloginini deletes the settings file before recreating it empty.
     */
    public boolean _resetrequested = false;
    public ButtonWrapper _btnbackup = null;
    public ButtonWrapper _btnrestore = null;
    /**
     * Opens the file picker for a restore and saves the backup stream. _initialize initializes it
     * with this instance's BA.
     */
    public filehandler _filehandler = null;
    /**
     * Name of the temporary backup file in internal storage. _createcsv writes it, and _savefile
     * reads it back to hand it to the file handler.
     */
    public String _backupfilename = "";
    public main _main = null;
    public modfunctions _modfunctions = null;
    public starter _starter = null;
    public b4xtimeouthandler _b4xtimeouthandler = null;
    public b4xaes _b4xaes = null;
    public httputils2service _httputils2service = null;
    public b4xcollections _b4xcollections = null;

    /**
     * Resets every field to its starting value and creates new, empty wrappers for the controls,
     * the settings map and the file handler. _initialize later replaces the control wrappers with
     * the caller's views. It returns an empty string, like the other String-returning subs here.
     */
    public String _class_globals() throws Exception {
        _loginfilename = "";
        _loginsettings = new Map();
        _loggedin = false;
        _spareflag = false;
        _createmode = false;
        _panpw = new PanelWrapper();
        _btnlogin = new ButtonWrapper();
        _txtpw1 = new EditTextWrapper();
        _txtpw2 = new EditTextWrapper();
        _txtpw3 = new EditTextWrapper();
        _loginmode = false;
        _resetrequested = false;
        _btnbackup = new ButtonWrapper();
        _btnrestore = new ButtonWrapper();
        _filehandler = new filehandler();
        _backupfilename = "";
        return "";
    }

    /**
     * Hides the panel and turns off its input, then asks main to run CloseAnswer. Finally it swaps
     * _loginsettings for a map that wraps nothing.
     */
    public String _closelogin() throws Exception {
        _panpw.setVisible(false);
        _panpw.setEnabled(false);
        // Runs only after the panel is hidden and disabled, so whatever CloseAnswer does sees the
        // login view already gone.
        Common.CallSubNew(ba, main.getObject(), "CloseAnswer");
        // _loginsettings has to be reassigned, by _getloginsettings or a restore, before it is
        // read again.
        // The settings map is left without an underlying map
        _loginsettings = AbsObjectWrapper.ConvertToWrapper(new Map(), Common.Null);
        return "";
    }

    public void _complete(boolean _success) throws Exception {
    }

    /**
     * Writes both maps to the temporary backup file. The wrapper's complete result is that file
     * read back as a list of lines. No step sleeps or waits, so the whole write and read-back
     * happen inside the first resume call, before the wrapper is returned.
     */
    public Common.ResumableSubWrapper _createcsv(Map _wmap, Map _pmap) throws Exception {
        ResumableSub_CreateCSV rsub = new ResumableSub_CreateCSV(this, _wmap, _pmap);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    /**
     * States in order: 0 opens the output, 1/8/9/3 walk the wallet map, 4/10/11/6 walk the
     * settings map, and 7 closes the file and reads it back. Each case sets the next state before
     * doing its work, and the while loop keeps dispatching until a case returns.
     */
    public static class ResumableSub_CreateCSV extends BA.ResumableSub {
        public ResumableSub_CreateCSV(com.wallet.prcy.modloginclass parent, Map _wmap, Map _pmap) {
            this.parent = parent;
            this._wmap = _wmap;
            this._pmap = _pmap;
        }

        com.wallet.prcy.modloginclass parent;
        Map _wmap;
        Map _pmap;
        /**
         * Reused as the index for both loops. States 1 and 4 each reset it to 0.
         */
        int _rowcounter = 0;
        String _strrow = "";
        File.TextWriterWrapper _tw = null;
        File.OutputStreamWrapper _out = null;
        List _resultchecklist = null;
        File.InputStreamWrapper _instream = null;
        File.TextReaderWrapper _tr = null;
        /**
         * Step and inclusive upper bound of the wallet loop. The step is fixed at 1, so only the
         * ascending half of the bound test in state 8 can pass.
         */
        int step7;
        int limit7;
        int step11;
        int limit11;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = 1;
                        _rowcounter = 0;
                        _strrow = "";
                        _tw = new File.TextWriterWrapper();
                        _out = new File.OutputStreamWrapper();
                        // Opens the file with append set to false. Any earlier backup of the same
                        // name is replaced, not extended.
                        _out = File.OpenOutput(File.getDirInternal(), parent._backupfilename, false);
                        _tw.Initialize(_out.getObject());
                        break;
                    case 1:
                        // wallet entries, one "key;value" line each
                        this.state = 4;
                        step7 = 1;
                        // For an empty map the limit is -1, so state 8's test fails at once and no
                        // wallet line is written. For a map of 3 entries, rows 0, 1 and 2 are
                        // written in the map's stored order.
                        limit7 = _wmap.getSize() - 1;
                        _rowcounter = 0;
                        this.state = 8;
                        break;
                    case 8:
                        this.state = 4;
                        // When the test passes, state 3 writes a row. Otherwise control goes on to
                        // state 4, the settings loop.
                        if ((step7 > 0 && _rowcounter <= limit7) || (step7 < 0 && _rowcounter >= limit7)) this.state = 3;
                        break;
                    case 9:
                        this.state = 8;
                        _rowcounter = _rowcounter + step7;
                        break;
                    case 3:
                        this.state = 9;
                        // Key "k1" with value "v1" becomes the line "k1;v1". Both sides go through
                        // ObjectToString, so values that are not strings are written in their
                        // string form.
                        _strrow = BA.ObjectToString(_wmap.GetKeyAt(_rowcounter)) + ";" + BA.ObjectToString(_wmap.GetValueAt(_rowcounter));
                        _tw.WriteLine(_strrow);
                        break;
                    case 4:
                        // login settings entries
                        this.state = 7;
                        step11 = 1;
                        // Same pattern as the wallet loop, but over the settings map. Its lines,
                        // including the "HaveIT" entry, come after every wallet line in the file.
                        limit11 = _pmap.getSize() - 1;
                        _rowcounter = 0;
                        this.state = 10;
                        break;
                    case 10:
                        this.state = 7;
                        // When it fails, control goes to state 7, which finishes the file.
                        if ((step11 > 0 && _rowcounter <= limit11) || (step11 < 0 && _rowcounter >= limit11)) this.state = 6;
                        break;
                    case 11:
                        this.state = 10;
                        _rowcounter = _rowcounter + step11;
                        break;
                    case 6:
                        this.state = 11;
                        _strrow = BA.ObjectToString(_pmap.GetKeyAt(_rowcounter)) + ";" + BA.ObjectToString(_pmap.GetValueAt(_rowcounter));
                        _tw.WriteLine(_strrow);
                        break;
                    case 7:
                        this.state = -1;
                        // The writer and then the stream are flushed and closed before the same
                        // file is reopened for reading. The read-back therefore sees every line
                        // that was written.
                        _tw.Flush();
                        _tw.Close();
                        _out.Flush();
                        _out.Close();
                        _resultchecklist = new List();
                        _resultchecklist.Initialize();
                        _instream = new File.InputStreamWrapper();
                        _tr = new File.TextReaderWrapper();
                        _instream = File.OpenInput(File.getDirInternal(), parent._backupfilename);
                        _tr.Initialize(_instream.getObject());
                        // ReadList gives one list item per line of the file. For two wallet
                        // entries and one settings entry, the list has three items in write order.
                        _resultchecklist = _tr.ReadList();
                        _tr.Close();
                        _instream.Close();
                        Common.ReturnFromResumableSub(this, _resultchecklist);
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Rebuilds the settings file and the wallet file from backup lines, but only after the text in
     * _txtpw1 passes the password check against the backup's own "HaveIT" value. It completes with
     * true whether it restored both files, stopped at a wrong password, or caught an error.
     */
    public Common.ResumableSubWrapper _createfilesforwallet(List _filedata) throws Exception {
        ResumableSub_CreateFilesForWallet rsub = new ResumableSub_CreateFilesForWallet(this, _filedata);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    /**
     * States 3 to 11 find the password line, 11 and 42 check it, 14 to 21 rewrite the settings
     * file, 22 to 35 rewrite the wallet file, 36 and 46 pause, 38 handles errors and 39 ends.
     * catchState is 38 from state 1 onward, so any exception before the handler runs lands in
     * state 38.
     */
    public static class ResumableSub_CreateFilesForWallet extends BA.ResumableSub {
        public ResumableSub_CreateFilesForWallet(com.wallet.prcy.modloginclass parent, List _filedata) {
            this.parent = parent;
            this._filedata = _filedata;
        }

        com.wallet.prcy.modloginclass parent;
        List _filedata;
        int _listcounter = 0;
        String _tmpstr = "";
        String[] _datasplit = null;
        Map _tmpmappw = null;
        String _strpwcheck = "";
        boolean _havepw = false;
        Map _tmpmap = null;
        int step8;
        int limit8;
        int step30;
        int limit30;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            // Each pass runs one case inside the try. An exception from any case goes to the catch
            // below, which either rethrows it or redirects to the handler state.
            while (true) {
                try {
                    switch (state) {
                        case -1:
                            Common.ReturnFromResumableSub(this, null);
                            return;
                        case 0:
                            this.state = 1;
                            break;
                        case 1:
                            this.state = 39;
                            this.catchState = 38;
                            this.state = 3;
                            break;
                        case 3:
                            this.state = 4;
                            this.catchState = 38;
                            _listcounter = 0;
                            _tmpstr = "";
                            // Starts as an empty array. It is filled by the first Regex.Split in
                            // state 9.
                            _datasplit = new String[0];
                            Arrays.fill(_datasplit, "");
                            _tmpmappw = new Map();
                            _strpwcheck = "";
                            _tmpmappw.Initialize();
                            break;
                        case 4:
                            // find the first "HaveIT" line of the backup
                            this.state = 11;
                            step8 = 1;
                            // An empty backup list gives a limit of -1, so no line is read and an
                            // empty map reaches the password check.
                            limit8 = _filedata.getSize() - 1;
                            _listcounter = 0;
                            this.state = 40;
                            break;
                        case 40:
                            this.state = 11;
                            if ((step8 > 0 && _listcounter <= limit8) || (step8 < 0 && _listcounter >= limit8)) this.state = 6;
                            break;
                        case 41:
                            this.state = 40;
                            _listcounter = _listcounter + step8;
                            break;
                        case 6:
                            this.state = 7;
                            _tmpstr = BA.ObjectToString(_filedata.Get(_listcounter));
                            break;
                        case 7:
                            this.state = 10;
                            // Matches a line that contains "HaveIT" anywhere, not only as the key
                            // at the start of the line.
                            if (_tmpstr.contains("HaveIT")) {
                                this.state = 9;
                            }
                            break;
                        case 9:
                            this.state = 10;
                            // Regex.Split treats ";" as a pattern, so "HaveIT;abc" splits into
                            // "HaveIT" and "abc". A line without ";" yields a single element, so
                            // reading index 1 throws and control jumps to state 38.
                            _datasplit = Regex.Split(";", _tmpstr);
                            _tmpmappw.Put(_datasplit[0], _datasplit[1]);
                            _strpwcheck = modfunctions._processpassword(ba, _datasplit[1], parent._txtpw1.getText(), false);
                            // leave the loop
                            this.state = 11;
                            break;
                        case 10:
                            this.state = 41;
                            break;
                        // Reached either when the loop runs out of lines or straight after the
                        // password line is found. If no line matched, the map installed below is
                        // empty.
                        case 11:
                            this.state = 12;
                            // GetPassword reads "HaveIT" from parent._loginsettings, so the map from the
                            // backup must be installed here, before the password check. The check
                            // then runs against the backup's stored value, not the one on the
                            // device.
                            parent._loginsettings = _tmpmappw;
                            // On a mismatch, GetPassword shows its own "Wrong Login" message and
                            // completes with false. That skips both file rewrites and goes
                            // straight to the final pause.
                            Common.WaitFor("complete", ba, this, parent._getpassword());
                            this.state = 42;
                            return;
                        case 42:
                            this.state = 12;
                            // result[0] is the boolean GetPassword completed with. WaitFor resumes
                            // this sub in state 42 with that value.
                            _havepw = (Boolean) result[0];
                            break;
                        case 12:
                            this.state = 36;
                            // Only a match goes on to the file rewrites. A mismatch goes to state
                            // 36, the final pause.
                            if (_havepw) {
                                this.state = 14;
                            }
                            break;
                        case 14:
                            this.state = 15;
                            break;
                        case 15:
                            this.state = 18;
                            // Deletes the old settings file if present, then state 20 creates it
                            // empty. WriteMap in state 21 then writes into a new file.
                            if (File.Exists(File.getDirInternal(), parent._loginfilename)) {
                                this.state = 17;
                            }
                            break;
                        case 17:
                            this.state = 18;
                            File.Delete(File.getDirInternal(), parent._loginfilename);
                            break;
                        case 18:
                            this.state = 21;
                            if (!File.Exists(File.getDirInternal(), parent._loginfilename)) {
                                this.state = 20;
                            }
                            break;
                        case 20:
                            this.state = 21;
                            File.OpenOutput(File.getDirInternal(), parent._loginfilename, false).Close();
                            break;
                        case 21:
                            this.state = 22;
                            // The settings file ends up holding only the single entry found in the
                            // backup. Any other entries the device's file held are gone.
                            File.WriteMap(File.getDirInternal(), parent._loginfilename, _tmpmappw);
                            // Pauses for 100 ms. The framework resumes this sub in state 43, which
                            // creates the wallet map before the second pass over the lines.
                            Common.Sleep(ba, this, 100);
                            this.state = 43;
                            return;
                        case 43:
                            this.state = 22;
                            _tmpmap = new Map();
                            _tmpmap.Initialize();
                            break;
                        case 22:
                            // all other lines are wallet entries
                            this.state = 29;
                            step30 = 1;
                            // The second loop runs over every line again. Lines with "HaveIT" are
                            // skipped, so the password entry never goes into the wallet map.
                            limit30 = _filedata.getSize() - 1;
                            _listcounter = 0;
                            this.state = 44;
                            break;
                        case 44:
                            this.state = 29;
                            if ((step30 > 0 && _listcounter <= limit30) || (step30 < 0 && _listcounter >= limit30)) this.state = 24;
                            break;
                        case 45:
                            this.state = 44;
                            _listcounter = _listcounter + step30;
                            break;
                        case 24:
                            this.state = 25;
                            _tmpstr = BA.ObjectToString(_filedata.Get(_listcounter));
                            break;
                        case 25:
                            this.state = 28;
                            // Each other line becomes a wallet entry, so "w1;v1" puts key w1 with
                            // value v1. If two lines share a key, Put keeps the later value.
                            if (!_tmpstr.contains("HaveIT")) {
                                this.state = 27;
                            }
                            break;
                        case 27:
                            this.state = 28;
                            _datasplit = Regex.Split(";", _tmpstr);
                            _tmpmap.Put(_datasplit[0], _datasplit[1]);
                            break;
                        case 28:
                            this.state = 45;
                            break;
                        case 29:
                            this.state = 32;
                            // Same delete-then-create pattern as the settings file. The wallet
                            // file is rewritten from only the backup's entries.
                            if (File.Exists(File.getDirInternal(), modfunctions._walletfilename)) {
                                this.state = 31;
                            }
                            break;
                        case 31:
                            this.state = 32;
                            File.Delete(File.getDirInternal(), modfunctions._walletfilename);
                            break;
                        case 32:
                            this.state = 35;
                            if (!File.Exists(File.getDirInternal(), modfunctions._walletfilename)) {
                                this.state = 34;
                            }
                            break;
                        case 34:
                            this.state = 35;
                            File.OpenOutput(File.getDirInternal(), modfunctions._walletfilename, false).Close();
                            break;
                        case 35:
                            this.state = 36;
                            // After both files are written, the panel switches back to the login
                            // layout so the user can log in with the restored password.
                            File.WriteMap(File.getDirInternal(), modfunctions._walletfilename, _tmpmap);
                            parent._showloginhelp();
                            break;
                        case 36:
                            this.state = 39;
                            // Every path except the error handler passes through this 100 ms
                            // pause. The sub resumes in state 46 and then ends in state 39.
                            Common.Sleep(ba, this, 100);
                            this.state = 46;
                            return;
                        case 46:
                            this.state = 39;
                            break;
                        // Entered from the catch block. catchState is cleared first, so an
                        // exception inside the handler itself leaves resume instead of re-entering
                        // this state.
                        case 38:
                            this.state = 39;
                            this.catchState = 0;
                            modfunctions._showmessage(ba, "Something wrong with your Backup", true);
                            modfunctions._showerror(ba, "Error: Something wrong with your Backup", true);
                            break;
                        case 39:
                            this.state = -1;
                            this.catchState = 0;
                            Common.ReturnFromResumableSub(this, true);
                            return;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    if (this.catchState == 0) {
                        throw e;
                    }
                    this.state = this.catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    /**
     * The flag makes the next SetLoginINI pass delete the login file.
     */
    public String _startpasswordchange() throws Exception {
        // Setting the flag alone deletes nothing. The deletion happens on the next pass through
        // _setloginini.
        _resetrequested = true;
        _showchangepasswordhelp();
        return "";
    }

    /**
     * Saves a first password from _txtpw1 and _txtpw2. It completes with false when either field
     * is blank or the two differ, and with true once the value is stored under "HaveIT" and the
     * settings file is written.
     */
    public Common.ResumableSubWrapper _createpassword() throws Exception {
        ResumableSub_CreatePassword rsub = new ResumableSub_CreatePassword(this);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    /**
     * No step waits, so like _createcsv it finishes inside the first resume call.
     */
    public static class ResumableSub_CreatePassword extends BA.ResumableSub {
        public ResumableSub_CreatePassword(com.wallet.prcy.modloginclass parent) {
            this.parent = parent;
        }

        com.wallet.prcy.modloginclass parent;
        String _correctpw = "";
        boolean _returnvalue = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = 1;
                        _correctpw = "";
                        _returnvalue = false;
                        break;
                    case 1:
                        this.state = 4;
                        // Input made only of spaces counts as empty.
                        if ((parent._txtpw1.getText().trim()).equals("") || (parent._txtpw2.getText().trim()).equals("")) {
                            this.state = 3;
                        }
                        break;
                    case 3:
                        this.state = 4;
                        modfunctions._showmessage(ba, "Password cannot be empty", true);
                        Common.ReturnFromResumableSub(this, false);
                        return;
                    case 4:
                        this.state = 5;
                        // The trimmed text is written back into both fields, so the comparison and
                        // the stored value both use it. For example, " pw " becomes "pw".
                        parent._txtpw1.setText(BA.ObjectToCharSequence(parent._txtpw1.getText().trim()));
                        parent._txtpw2.setText(BA.ObjectToCharSequence(parent._txtpw2.getText().trim()));
                        break;
                    case 5:
                        // String.equals is case-sensitive, so "Pw" and "pw" count as different.
                        if ((parent._txtpw1.getText()).equals(parent._txtpw2.getText())) {
                            this.state = 7;
                        } else {
                            this.state = 9;
                        }
                        break;
                    case 7:
                        this.state = 10;
                        // Stores whatever _processpassword returns for this text with its last
                        // argument true. GetPassword later passes this stored value back with
                        // false and compares the result to the typed text.
                        _correctpw = modfunctions._processpassword(ba, parent._txtpw1.getText(), parent._txtpw1.getText(), true);
                        // The entry is added to whatever _loginsettings holds and the whole map is
                        // written. This relies on _getloginsettings having loaded the map first.
                        parent._loginsettings.Put("HaveIT", _correctpw);
                        File.WriteMap(File.getDirInternal(), parent._loginfilename, parent._loginsettings);
                        _returnvalue = true;
                        break;
                    case 9:
                        this.state = 10;
                        // Unlike the blank case, a mismatch completes with false without showing a
                        // message.
                        _returnvalue = false;
                        break;
                    case 10:
                        this.state = -1;
                        Common.ReturnFromResumableSub(this, _returnvalue);
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Makes sure the settings file exists, loads it into _loginsettings, and chooses a mode. An
     * empty file sets _createmode and completes with false. A file with entries sets _loginmode,
     * shows the login help and completes with true.
     */
    public Common.ResumableSubWrapper _getloginsettings() throws Exception {
        ResumableSub_GetLoginSettings rsub = new ResumableSub_GetLoginSettings(this);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public static class ResumableSub_GetLoginSettings extends BA.ResumableSub {
        public ResumableSub_GetLoginSettings(com.wallet.prcy.modloginclass parent) {
            this.parent = parent;
        }

        com.wallet.prcy.modloginclass parent;
        boolean _haveini = false;
        boolean _returnvalue = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = 1;
                        Common.WaitFor("complete", ba, this, parent._setloginini());
                        this.state = 7;
                        return;
                    case 7:
                        this.state = 1;
                        _haveini = (Boolean) result[0];
                        _returnvalue = false;
                        // SetLoginINI has just made sure the file exists, so ReadMap gets either the
                        // saved settings or an empty file.
                        parent._loginsettings = File.ReadMap(File.getDirInternal(), parent._loginfilename);
                        break;
                    case 1:
                        // no stored password yet: create mode
                        if (parent._loginsettings.getSize() == 0) {
                            this.state = 3;
                        } else {
                            this.state = 5;
                        }
                        break;
                    case 3:
                        this.state = 6;
                        parent._createmode = true;
                        _returnvalue = false;
                        break;
                    case 5:
                        this.state = 6;
                        parent._loginmode = true;
                        parent._showloginhelp();
                        _returnvalue = true;
                        break;
                    case 6:
                        this.state = -1;
                        Common.ReturnFromResumableSub(this, _returnvalue);
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Checks the typed password against the stored "HaveIT" value. It completes with true on a
     * match. Otherwise it shows "Wrong Login" and completes with false.
     */
    public Common.ResumableSubWrapper _getpassword() throws Exception {
        ResumableSub_GetPassword rsub = new ResumableSub_GetPassword(this);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public static class ResumableSub_GetPassword extends BA.ResumableSub {
        public ResumableSub_GetPassword(com.wallet.prcy.modloginclass parent) {
            this.parent = parent;
        }

        com.wallet.prcy.modloginclass parent;
        String _correctpw = "";
        boolean _returnvalue = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = 1;
                        _correctpw = "";
                        // Writes the trimmed text back into _txtpw1. The later comparison uses
                        // this trimmed value, which matches the trimming done when the password
                        // was saved.
                        parent._txtpw1.setText(BA.ObjectToCharSequence(parent._txtpw1.getText().trim()));
                        _returnvalue = false;
                        // Logs the internal directory's file list under a fixed tag. The result
                        // does not depend on it.
                        Common.LogImpl("19175045", BA.ObjectToString(File.ListFiles(File.getDirInternal())), 0);
                        _correctpw = BA.ObjectToString(parent._loginsettings.Get("HaveIT"));
                        // The stored value goes in first, the typed text second, with the last
                        // argument false. A login succeeds only when the returned text equals the
                        // trimmed typed text exactly.
                        _correctpw = modfunctions._processpassword(ba, _correctpw, parent._txtpw1.getText(), false);
                        break;
                    case 1:
                        if ((_correctpw).equals(parent._txtpw1.getText())) {
                            this.state = 3;
                        } else {
                            this.state = 5;
                        }
                        break;
                    case 3:
                        this.state = 6;
                        _returnvalue = true;
                        break;
                    case 5:
                        this.state = 6;
                        modfunctions._showmessage(ba, "Wrong Login. Try again.", true);
                        _returnvalue = false;
                        break;
                    case 6:
                        this.state = -1;
                        Common.ReturnFromResumableSub(this, _returnvalue);
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns nothing a caller can wait on. The first resume runs until the WaitFor on the
     * restore, and the rest continues after this method has returned.
     */
    public void _handleloadresult(filehandler._loadresult _result) throws Exception {
        new ResumableSub_HandleLoadResult(this, _result).resume(ba, null);
    }

    /**
     * States: 1 checks whether a file was picked, 6 reads it with catchState 8 active, 9 splits it
     * into lines and waits on the restore, and 10 ends. A failed pick goes straight to state 10
     * with no message.
     */
    public static class ResumableSub_HandleLoadResult extends BA.ResumableSub {
        public ResumableSub_HandleLoadResult(com.wallet.prcy.modloginclass parent, filehandler._loadresult _result) {
            this.parent = parent;
            this._result = _result;
        }

        com.wallet.prcy.modloginclass parent;
        filehandler._loadresult _result;
        String _s = "";
        List _filelist = null;
        boolean _success = false;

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
                            this.state = 10;
                            if (_result.Success) {
                                this.state = 3;
                            }
                            break;
                        case 3:
                            this.state = 4;
                            _s = "";
                            break;
                        case 4:
                            this.state = 9;
                            this.catchState = 8;
                            this.state = 6;
                            break;
                        case 6:
                            this.state = 9;
                            this.catchState = 8;
                            // Reads the whole chosen file into one string. A read error jumps to
                            // state 8.
                            _s = File.ReadString(_result.Dir, _result.FileName);
                            modfunctions._showmessage(ba, "File '" + Common.SmartStringFormatter("", _result.RealName) + "' loaded", true);
                            break;
                        case 8:
                            this.state = 10;
                            this.catchState = 0;
                            // After a read error the restore step below is skipped.
                            _s = "Error loading file";
                            modfunctions._showmessage(ba, _s + " " + Common.LastException(ba).getMessage(), true);
                            break;
                        case 9:
                            this.state = 10;
                            this.catchState = 0;
                            _filelist = new List();
                            _filelist.Initialize();
                            // Splits on runs of newlines, so blank lines between entries are
                            // dropped. "a;1\n\nb;2" becomes the two items "a;1" and "b;2".
                            _filelist = Common.ArrayToList(Regex.Split("\\n+", _s));
                            // The restore checks the typed password and rewrites both files. This
                            // sub resumes in state 11 with its boolean.
                            Common.WaitFor("complete", ba, this, parent._createfilesforwallet(_filelist));
                            this.state = 11;
                            return;
                        case 11:
                            this.state = 10;
                            _success = (Boolean) result[0];
                            break;
                        case 10:
                            this.state = -1;
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    if (this.catchState == 0) {
                        throw e;
                    }
                    this.state = this.catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    public String _initialize(BA _ba, PanelWrapper _panel, int _left, int _top, int _width, int _height,
            ButtonWrapper _loginbutton, ButtonWrapper _backupbutton, ButtonWrapper _restorebutton,
            EditTextWrapper _password1, EditTextWrapper _password2, EditTextWrapper _password3) throws Exception {
        // innerInitialize resets every field through class_globals. All the assignments below must
        // come after it, or they would be overwritten.
        innerInitialize(_ba);
        _loginfilename = "haveit.ini";
        _backupfilename = "PRCY-WebWallet-Backup.txt";
        // Clears the module-level login flag, so other modules that read it see a logged-out state
        // from the start.
        modfunctions._loginflag = false;
        _loggedin = false;
        _spareflag = false;
        _createmode = false;
        _loginmode = false;
        _resetrequested = false;
        _panpw = _panel;
        _btnlogin = _loginbutton;
        _txtpw1 = _password1;
        _txtpw2 = _password2;
        _txtpw3 = _password3;
        // _password1 is the same view just stored in _txtpw1, so all three fields start masked.
        _password1.setPasswordMode(true);
        _txtpw2.setPasswordMode(true);
        _txtpw3.setPasswordMode(true);
        _btnbackup = _backupbutton;
        _btnrestore = _restorebutton;
        // center the panel horizontally
        _panpw.setLeft((int) (_width / 2.0 - _panpw.getWidth() / 2.0));
        _panpw.setTop(_top);
        _panpw.setHeight(_height);
        _btnbackup.setLeft(10);
        // With a login button 600 wide, the backup button becomes 600 / 2 - 10 = 290 wide, placed
        // 10 from the left.
        _btnbackup.setWidth((int) (_btnlogin.getWidth() / 2.0 - 10.0));
        // Starts restore 10 past the panel's middle. For a panel 800 wide that is 410, and it
        // takes the same width as backup.
        _btnrestore.setLeft((int) (_panpw.getWidth() / 2.0) + 10);
        _btnrestore.setWidth(_btnbackup.getWidth());
        _btnbackup.setVisible(true);
        _btnrestore.setVisible(true);
        // The file handler must get this instance's BA before _loadbackup or _savefile use it.
        _filehandler._initialize(this.ba);
        _showpanel();
        return "";
    }

    /**
     * Asks the file handler to pick a backup. It completes with false and a message when the
     * result has an empty FileName. Otherwise it hands the result to _handleloadresult and
     * completes with true.
     */
    public Common.ResumableSubWrapper _loadbackup() throws Exception {
        ResumableSub_LoadBackup rsub = new ResumableSub_LoadBackup(this);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public static class ResumableSub_LoadBackup extends BA.ResumableSub {
        public ResumableSub_LoadBackup(com.wallet.prcy.modloginclass parent) {
            this.parent = parent;
        }

        com.wallet.prcy.modloginclass parent;
        filehandler._loadresult _result = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = 1;
                        Common.WaitFor("complete", ba, this, parent._filehandler._selectfile());
                        this.state = 5;
                        return;
                    case 5:
                        this.state = 1;
                        _result = (filehandler._loadresult) result[0];
                        break;
                    case 1:
                        this.state = 4;
                        // An empty FileName is the only case treated as "nothing selected". Any
                        // other result goes on to the load step, where its Success flag is
                        // checked.
                        if ((_result.FileName).equals("")) {
                            this.state = 3;
                        }
                        break;
                    case 3:
                        this.state = 4;
                        modfunctions._showmessage(ba, "No Backup Selected to Restore", true);
                        Common.ReturnFromResumableSub(this, false);
                        return;
                    case 4:
                        this.state = -1;
                        // _handleloadresult is not awaited, so the true result only means a file
                        // was chosen. The read and restore finish later.
                        parent._handleloadresult(_result);
                        Common.ReturnFromResumableSub(this, true);
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Saves a new password from _txtpw2 and _txtpw3. It completes with false when either is blank
     * or they differ, and with true once the settings file holds only the new "HaveIT" entry.
     */
    public Common.ResumableSubWrapper _oldpasswordcorrect() throws Exception {
        ResumableSub_OLDPasswordCorrect rsub = new ResumableSub_OLDPasswordCorrect(this);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public static class ResumableSub_OLDPasswordCorrect extends BA.ResumableSub {
        public ResumableSub_OLDPasswordCorrect(com.wallet.prcy.modloginclass parent) {
            this.parent = parent;
        }

        com.wallet.prcy.modloginclass parent;
        String _correctpw = "";
        boolean _returnvalue = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = 1;
                        // Runs before the blank check, so a rejected attempt still leaves the
                        // in-memory settings empty until they are loaded again.
                        parent._loginsettings.Clear();
                        _correctpw = "";
                        _returnvalue = false;
                        break;
                    case 1:
                        this.state = 4;
                        if ((parent._txtpw2.getText().trim()).equals("") || (parent._txtpw3.getText().trim()).equals("")) {
                            this.state = 3;
                        }
                        break;
                    case 3:
                        this.state = 4;
                        modfunctions._showmessage(ba, "New Password cannot be empty", true);
                        Common.ReturnFromResumableSub(this, false);
                        return;
                    case 4:
                        this.state = 5;
                        // Trimmed the same way as in _createpassword, so a later login with the
                        // trimmed text matches the stored value.
                        parent._txtpw2.setText(BA.ObjectToCharSequence(parent._txtpw2.getText().trim()));
                        parent._txtpw3.setText(BA.ObjectToCharSequence(parent._txtpw3.getText().trim()));
                        break;
                    case 5:
                        if ((parent._txtpw2.getText()).equals(parent._txtpw3.getText())) {
                            this.state = 7;
                        } else {
                            this.state = 9;
                        }
                        break;
                    case 7:
                        this.state = 10;
                        // Same derivation as _createpassword: the new text is passed twice with
                        // the last argument true, and the result becomes the stored value.
                        _correctpw = modfunctions._processpassword(ba, parent._txtpw2.getText(), parent._txtpw2.getText(), true);
                        parent._loginsettings.Put("HaveIT", _correctpw);
                        File.WriteMap(File.getDirInternal(), parent._loginfilename, parent._loginsettings);
                        // the change is saved, so the next SetLoginINI pass keeps the file
                        parent._resetrequested = false;
                        _returnvalue = true;
                        break;
                    case 9:
                        this.state = 10;
                        _returnvalue = false;
                        break;
                    case 10:
                        this.state = -1;
                        Common.ReturnFromResumableSub(this, _returnvalue);
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sends the temporary backup file to the file handler's save, with MIME type text/plain under
     * the given name. It shows a message for either outcome and completes with the handler's
     * boolean.
     */
    public Common.ResumableSubWrapper _savefile(String _filename) throws Exception {
        ResumableSub_SaveFile rsub = new ResumableSub_SaveFile(this, _filename);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public static class ResumableSub_SaveFile extends BA.ResumableSub {
        public ResumableSub_SaveFile(com.wallet.prcy.modloginclass parent, String _filename) {
            this.parent = parent;
            this._filename = _filename;
        }

        com.wallet.prcy.modloginclass parent;
        String _filename;
        byte[] _b = null;
        File.InputStreamWrapper _in = null;
        boolean _success = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = 1;
                        // Reads the whole temporary backup into memory, so the file must already
                        // exist. _startbackuptocsv makes sure of this by running _createcsv first.
                        _b = File.ReadBytes(File.getDirInternal(), parent._backupfilename);
                        _in = new File.InputStreamWrapper();
                        // Wraps the byte array as an input stream covering all of it, from offset
                        // 0 for _b.length bytes.
                        _in.InitializeFromBytesArray(_b, 0, _b.length);
                        Common.WaitFor("complete", ba, this, parent._filehandler._savestream(_in, "text/plain", _filename));
                        this.state = 7;
                        return;
                    case 7:
                        this.state = 1;
                        _success = (Boolean) result[0];
                        break;
                    case 1:
                        if (_success) {
                            this.state = 3;
                        } else {
                            this.state = 5;
                        }
                        break;
                    case 3:
                        this.state = 6;
                        modfunctions._showmessage(ba, "File " + _filename + " saved successfully", true);
                        break;
                    case 5:
                        this.state = 6;
                        modfunctions._showmessage(ba, "File not saved", true);
                        break;
                    case 6:
                        this.state = -1;
                        Common.ReturnFromResumableSub(this, _success);
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Makes sure the settings file exists. If a reset was requested, it deletes the file first and
     * then creates it again empty. It completes with true.
     */
    public Common.ResumableSubWrapper _setloginini() throws Exception {
        ResumableSub_SetLoginINI rsub = new ResumableSub_SetLoginINI(this);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public static class ResumableSub_SetLoginINI extends BA.ResumableSub {
        public ResumableSub_SetLoginINI(com.wallet.prcy.modloginclass parent) {
            this.parent = parent;
        }

        com.wallet.prcy.modloginclass parent;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = 1;
                        break;
                    case 1:
                        this.state = 8;
                        // When no file exists yet, control skips the reset check and goes straight
                        // to creation in state 8.
                        if (File.Exists(File.getDirInternal(), parent._loginfilename)) {
                            this.state = 3;
                        }
                        break;
                    case 3:
                        this.state = 4;
                        break;
                    case 4:
                        this.state = 7;
                        // _resetrequested is set only by _startpasswordchange and cleared by
                        // _initialize, _class_globals, a saved change and main's change button.
                        // While set, every pass here deletes the settings file.
                        if (parent._resetrequested) {
                            this.state = 6;
                        }
                        break;
                    case 6:
                        this.state = 7;
                        File.Delete(File.getDirInternal(), parent._loginfilename);
                        break;
                    case 7:
                        this.state = 8;
                        break;
                    case 8:
                        this.state = 11;
                        // Reached after a delete, or when there was never a file. A file that
                        // exists and was not reset is left as it is.
                        if (!File.Exists(File.getDirInternal(), parent._loginfilename)) {
                            this.state = 10;
                        }
                        break;
                    case 10:
                        // creates an empty settings file
                        this.state = 11;
                        File.OpenOutput(File.getDirInternal(), parent._loginfilename, false).Close();
                        break;
                    case 11:
                        this.state = -1;
                        Common.ReturnFromResumableSub(this, true);
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Passing true masks all three fields and false shows their text. _initialize starts them
     * masked.
     */
    public String _setpasswordmode(boolean _passwordmode) throws Exception {
        _txtpw1.setPasswordMode(_passwordmode);
        _txtpw2.setPasswordMode(_passwordmode);
        _txtpw3.setPasswordMode(_passwordmode);
        return "";
    }

    /**
     * Checks the typed password, reads the wallet and settings files into maps, writes them to the
     * temporary backup, and saves it through the file handler. It completes with the save result,
     * or with false after a caught error.
     */
    public Common.ResumableSubWrapper _startbackuptocsv() throws Exception {
        ResumableSub_StartBackupToCSV rsub = new ResumableSub_StartBackupToCSV(this);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    /**
     * catchState 9 is set in state 1 and stays set through every wait. An exception in any step up
     * to the save lands in state 9.
     */
    public static class ResumableSub_StartBackupToCSV extends BA.ResumableSub {
        public ResumableSub_StartBackupToCSV(com.wallet.prcy.modloginclass parent) {
            this.parent = parent;
        }

        com.wallet.prcy.modloginclass parent;
        boolean _havepw = false;
        Map _wmap = null;
        Map _pmap = null;
        List _havecsv = null;
        boolean _success = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    switch (state) {
                        case -1:
                            Common.ReturnFromResumableSub(this, null);
                            return;
                        case 0:
                            this.state = 1;
                            break;
                        case 1:
                            this.state = 10;
                            this.catchState = 9;
                            this.state = 3;
                            break;
                        case 3:
                            this.state = 4;
                            this.catchState = 9;
                            Common.WaitFor("complete", ba, this, parent._getpassword());
                            this.state = 11;
                            return;
                        case 11:
                            this.state = 4;
                            _havepw = (Boolean) result[0];
                            break;
                        case 4:
                            this.state = 7;
                            // The backup is only built after the entered password matches. On a
                            // mismatch, GetPassword has already shown "Wrong Login", this adds its own
                            // message, and it completes with true.
                            if (!_havepw) {
                                this.state = 6;
                            }
                            break;
                        case 6:
                            this.state = 7;
                            modfunctions._showmessage(ba, "Your Password is wrong" + "\n" + "\n" + "Please try again", true);
                            Common.ReturnFromResumableSub(this, true);
                            return;
                        case 7:
                            this.state = 10;
                            _wmap = new Map();
                            _pmap = new Map();
                            _wmap.Initialize();
                            _pmap.Initialize();
                            // Both files are read from internal storage. If either read fails, the
                            // exception goes to state 9, which shows "Error Create Backup".
                            _wmap = File.ReadMap(File.getDirInternal(), modfunctions._walletfilename);
                            _pmap = File.ReadMap(File.getDirInternal(), parent._loginfilename);
                            Common.WaitFor("complete", ba, this, parent._createcsv(_wmap, _pmap));
                            this.state = 12;
                            return;
                        case 12:
                            this.state = 10;
                            _havecsv = (List) result[0];
                            // Saves under the same name as the temporary file, so the saved copy
                            // carries the backup file name.
                            Common.WaitFor("complete", ba, this, parent._savefile(parent._backupfilename));
                            this.state = 13;
                            return;
                        case 13:
                            this.state = 10;
                            _success = (Boolean) result[0];
                            break;
                        // Reports the exception's message through _showerror. _success keeps its
                        // default of false.
                        case 9:
                            this.state = 10;
                            this.catchState = 0;
                            modfunctions._showerror(ba, "Error Create Backup " + Common.LastException(ba).getMessage(), false);
                            break;
                        case 10:
                            this.state = -1;
                            this.catchState = 0;
                            Common.ReturnFromResumableSub(this, _success);
                            return;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    if (this.catchState == 0) {
                        throw e;
                    }
                    this.state = this.catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    /**
     * Loads the settings and sets up the panel. With no stored entry it shows the create-password
     * help when create mode is set. With a stored entry it runs _stoplogin. It completes with
     * _getloginsettings's result.
     */
    public Common.ResumableSubWrapper _startlogin() throws Exception {
        ResumableSub_StartLogin rsub = new ResumableSub_StartLogin(this);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public static class ResumableSub_StartLogin extends BA.ResumableSub {
        public ResumableSub_StartLogin(com.wallet.prcy.modloginclass parent) {
            this.parent = parent;
        }

        com.wallet.prcy.modloginclass parent;
        boolean _result = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = 1;
                        Common.WaitFor("complete", ba, this, parent._getloginsettings());
                        this.state = 11;
                        return;
                    case 11:
                        this.state = 1;
                        _result = (Boolean) result[0];
                        break;
                    case 1:
                        // false means the settings file was empty (create mode), and true means a
                        // password is stored.
                        if (!_result) {
                            this.state = 3;
                        } else {
                            this.state = 9;
                        }
                        break;
                    case 3:
                        this.state = 4;
                        break;
                    case 4:
                        this.state = 7;
                        if (parent._createmode) {
                            this.state = 6;
                        }
                        break;
                    case 6:
                        this.state = 7;
                        parent._showcreatepasswordhelp();
                        break;
                    case 7:
                        this.state = 10;
                        break;
                    case 9:
                        this.state = 10;
                        // Runs right after _getloginsettings has switched to the login layout and
                        // shown its help.
                        parent._stoplogin();
                        break;
                    case 10:
                        this.state = -1;
                        Common.ReturnFromResumableSub(this, _result);
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Checks the password fields before opening the file picker. When _txtpw2 is visible the two
     * must match, and _txtpw1 must not be empty. The text is not trimmed here, so a single space
     * passes the empty check.
     */
    public Common.ResumableSubWrapper _startrestorebackup() throws Exception {
        ResumableSub_StartRestoreBackup rsub = new ResumableSub_StartRestoreBackup(this);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public static class ResumableSub_StartRestoreBackup extends BA.ResumableSub {
        public ResumableSub_StartRestoreBackup(com.wallet.prcy.modloginclass parent) {
            this.parent = parent;
        }

        com.wallet.prcy.modloginclass parent;
        boolean _haveload = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = 1;
                        break;
                    case 1:
                        this.state = 8;
                        // _txtpw2 is visible in the create and change layouts and hidden in the
                        // login layout, so the match check only applies there.
                        if (parent._txtpw2.getVisible()) {
                            this.state = 3;
                        }
                        break;
                    case 3:
                        this.state = 4;
                        break;
                    case 4:
                        this.state = 7;
                        if (!(parent._txtpw1.getText()).equals(parent._txtpw2.getText())) {
                            this.state = 6;
                        }
                        break;
                    case 6:
                        this.state = 7;
                        modfunctions._showmessage(ba, "Password's are different", true);
                        Common.ReturnFromResumableSub(this, false);
                        return;
                    case 7:
                        this.state = 8;
                        break;
                    case 8:
                        this.state = 11;
                        if ((parent._txtpw1.getText()).equals("")) {
                            this.state = 10;
                        }
                        break;
                    case 10:
                        this.state = 11;
                        modfunctions._showmessage(ba, "Password cannot be empty", true);
                        Common.ReturnFromResumableSub(this, false);
                        return;
                    case 11:
                        this.state = -1;
                        // The state is set to -1 before the wait, then replaced by 12 so the
                        // framework resumes after the picker.
                        Common.WaitFor("complete", ba, this, parent._loadbackup());
                        this.state = 12;
                        return;
                    case 12:
                        this.state = -1;
                        _haveload = (Boolean) result[0];
                        // Completes with true whenever the picker step returns, whatever
                        // _loadbackup reported in _haveload.
                        Common.ReturnFromResumableSub(this, true);
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns nothing to wait on. The 100 ms pause in its second state runs after this method has
     * returned.
     */
    public void _stoplogin() throws Exception {
        new ResumableSub_StopLogin(this).resume(ba, null);
    }

    public static class ResumableSub_StopLogin extends BA.ResumableSub {
        public ResumableSub_StopLogin(com.wallet.prcy.modloginclass parent) {
            this.parent = parent;
        }

        com.wallet.prcy.modloginclass parent;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        this.state = -1;
                        // Publishes this instance's flag to the module so other code can read the
                        // login state there.
                        modfunctions._loggedin = parent._loggedin;
                        Common.Sleep(ba, this, 100);
                        this.state = 1;
                        return;
                    case 1:
                        this.state = -1;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Switches the panel to the change layout: three visible fields with new hints, the button
     * relabeled, and backup and restore hidden. It then has main show the steps through CallMess.
     */
    public String _showchangepasswordhelp() throws Exception {
        _btnlogin.setText(BA.ObjectToCharSequence("Save your new Master Password"));
        _txtpw1.setHint("Enter your current Master Password");
        _txtpw2.setHint("Enter your new Master Password");
        _txtpw3.setHint("Confirm your new Master Password");
        _txtpw2.setVisible(true);
        _txtpw3.setVisible(true);
        _btnbackup.setVisible(false);
        _btnrestore.setVisible(false);
        String _str = "";
        _str = "To create a new Master Password." + "\n" + "\n" + "1) Enter your current Master Password." + "\n" + "2) Enter your new Master Password." + "\n" + "3) Verify your new Master Password." + "\n" + "\n" + "4) Press Save your new Master Password.";
        // Passes the help text to main's CallMess, which displays it.
        Common.CallSubNew2(ba, main.getObject(), "CallMess", _str);
        return "";
    }

    /**
     * Sets up the create layout. Only _txtpw3 is hidden here, and _txtpw2 keeps its current
     * visibility.
     */
    public String _showcreatepasswordhelp() throws Exception {
        _btnlogin.setText(BA.ObjectToCharSequence("Save your Master Password"));
        _txtpw1.setHint("Enter your new Master Password");
        _txtpw2.setHint("Verify your new Master Password");
        _txtpw3.setHint("Confirm your new Master Password");
        _txtpw3.setVisible(false);
        _btnbackup.setVisible(false);
        _btnrestore.setVisible(false);
        String _str = "";
        _str = "Here you can create your Master Password to enable all the features of this app." + "\n" + "\n" + "Enter your New Master Password and enter the same Password in the second box To verify." + "\n" + "\n" + "When both passwords match you can click on 'Save your Master Password'";
        Common.CallSubNew2(ba, main.getObject(), "CallMess", _str);
        return "";
    }

    /**
     * Sets up the login layout: only _txtpw1 stays visible, backup and restore are shown, and the
     * login steps are sent to main.
     */
    public String _showloginhelp() throws Exception {
        _btnlogin.setText(BA.ObjectToCharSequence("Press to Login"));
        _txtpw1.setHint("Enter your Master Password");
        _txtpw2.setHint("Verify your new Master Password");
        _txtpw3.setHint("Confirm your new Master Password");
        _txtpw2.setVisible(false);
        _txtpw3.setVisible(false);
        _btnbackup.setVisible(true);
        _btnrestore.setVisible(true);
        String _str = "";
        _str = "To Login" + "\n" + "\n" + "1) Enter your Master Password." + "\n" + "2) Press the button 'Press to Login." + "\n" + "\n" + "To Restore or Backup your Wallet(s)." + "\n" + "3) Enter your Master Password." + "\n";
        _str = _str + "4) Press 'Restore your Wallet(s)'." + "\n" + "5) Select your Backup and goto step 2" + "\n";
        Common.CallSubNew2(ba, main.getObject(), "CallMess", _str);
        return "";
    }

    /**
     * BringToFront keeps the panel above other views on the same parent, so it covers them while
     * it is shown.
     */
    public String _showpanel() throws Exception {
        _panpw.setVisible(true);
        _panpw.BringToFront();
        return "";
    }

    /**
     * Records the sender and reports SubNotFound for every name. No sub is handled here, so
     * dispatch falls to the framework.
     */
    @Override
    public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
        BA.senderHolder.set(_sender);
        return BA.SubDelegator.SubNotFound;
    }
}
