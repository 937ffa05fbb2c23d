/*
 * Keeps app-wide state in static fields: login flags, the fields a QR scan fills in, and the
 * wallet file name. `_process_globals` resets all of them to their defaults. Small helpers send
 * text to the log, to a toast or to both. `_processpassword` and `_decodeqrtext` wrap b4xaes
 * encryption and decryption, and turn a failed decryption into a fixed return string instead of an
 * exception.
 */
package com.wallet.prcy;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class modfunctions {
    public static Common __c = null;
    /**
     * Static, so the value is shared by every activity instance and lasts as long as the class is
     * loaded; the tests read it to tell whether a login succeeded.
     */
    public static boolean _loggedin = false;
    public static boolean _loginflag = false;
    public static boolean _hascamera = false;
    public static boolean _haveqrcodewallet = false;
    public static String _xscannedseed = "";
    public static String _xscannedseed24 = "";
    public static String _xscannedname = "";
    public static String _xscannedpass = "";
    public static String _walletfilename = "";
    public static main _main = null;
    public static starter _starter = null;
    public static b4xtimeouthandler _b4xtimeouthandler = null;
    public static b4xaes _b4xaes = null;
    public static httputils2service _httputils2service = null;
    public static b4xcollections _b4xcollections = null;

    public static String _process_globals() throws Exception {
        _loggedin = false;
        _loginflag = false;
        _hascamera = false;
        _haveqrcodewallet = false;
        _xscannedseed = "";
        _xscannedseed24 = "";
        _xscannedname = "";
        _xscannedpass = "";
        // The tests write wallet entries to a file of this name in the app's files directory and
        // read them back from it.
        _walletfilename = "wallets.ini";
        return "";
    }

    /**
     * Writes only to the log, under tag "1"; unlike `_showerror` it shows no toast.
     */
    public static String _logmessage(BA _ba, String _text, boolean _flag) throws Exception {
        Common.LogImpl("1", _text, 0);
        return "";
    }

    public static String _showmessage(BA _ba, String _text, boolean _longduration) throws Exception {
        Common.ToastMessageShow(BA.ObjectToCharSequence(_text), _longduration);
        return "";
    }

    public static String _showerror(BA _ba, String _text, boolean _longduration) throws Exception {
        // Logs under tag "2" before showing the same text as a toast, so the error text reaches
        // both places.
        Common.LogImpl("2", _text, 0);
        Common.ToastMessageShow(BA.ObjectToCharSequence(_text), _longduration);
        return "";
    }

    public static String _xtoast(BA _ba, String _text, boolean _longduration) throws Exception {
        Common.ToastMessageShow(BA.ObjectToCharSequence(_text), _longduration);
        return "";
    }

    /**
     * Encrypt: the cipher text of text under key. Decrypt: the plain text, or " " when key is wrong
     * or text is no cipher text: no trimmed entry, the empty one included, equals it.
     */
    public static String _processpassword(BA _ba, String _text, String _key, boolean _encrypt) throws Exception {
        // Encryption is not inside the try, so any exception from `_encrypttext` reaches the
        // caller.
        if (_encrypt) {
            return b4xaes._encrypttext(_ba, _text, _key);
        }
        try {
            return b4xaes._decrypttext(_ba, _text, _key);
        } catch (Exception e) {
            // Any decryption exception is logged with its text and then swallowed, so this path
            // never throws.
            _logmessage(_ba, "Decrypt failed: " + e, true);
            return " ";
        }
    }

    /** The decrypted text, or "No AES Key" when text is no cipher text under key. */
    public static String _decodeqrtext(BA _ba, String _text, String _key, boolean _flag) throws Exception {
        try {
            return b4xaes._decrypttext(_ba, _text, _key);
        } catch (Exception e) {
            // Unlike `_processpassword`, this catch logs nothing; the caller only sees the
            // returned text.
            return "No AES Key";
        }
    }
}
