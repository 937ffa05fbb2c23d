/*
 * Reads and writes the Android clipboard for a B4A class. _initialize first sets up the BA
 * runtime, which resets clipText through class_globals, and then stores the trimmed clipboard text
 * in clipText. readClipboardText and writeClipboardText wrap this instance in a JavaObject and
 * call GetTextFromClipboard or SetTextToClipboard by name, passing a Context obtained through
 * Reflection. hasClipText checks the text saved during initialization, while HasTextCopied asks
 * the clipboard as it is now.
 */
package com.wallet.prcy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.reflection.Reflection;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.object.JavaObject;

import java.lang.reflect.Method;
import java.util.HashMap;

public class clpb
    extends B4AClass.ImplB4AClass
    implements BA.SubDelegator
{
    /**
     * Static, so every instance shares it: the first instance fills it through loadHtSubs, and
     * later instances pass it to the BA constructor.
     */
    private static HashMap<String, Method> htSubs;
    public Common common = null;
    public String clipText = "";
    public main mainModule = null;
    public modfunctions modFunctions = null;
    public starter starterModule = null;
    public b4xtimeouthandler timeoutHandler = null;
    public b4xaes aes = null;
    public httputils2service httpUtils = null;
    public b4xcollections collections = null;

    private void innerInitialize(BA ba) throws Exception
    {
        // The BA is created only once per instance, so calling _initialize again reuses it.
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "com.wallet.prcy.clpb");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        // In shell mode _class_globals is called through reflection; otherwise it is raised as an
        // event through the BA.
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", com.wallet.prcy.clpb.class).invoke(this, new Object[] { null });
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    public String _class_globals() throws Exception
    {
        clipText = "";
        return "";
    }

    public String _initialize(BA ba) throws Exception
    {
        innerInitialize(ba);

        // innerInitialize has to run first because readClipboardText needs ba to get the Context.
        // With trim, "  abc\n" becomes "abc", and text that is only whitespace becomes "".
        clipText = readClipboardText().trim();
        return "";
    }

    public String readClipboardText() throws Exception
    {
        Reflection r = new Reflection();

        // Wrap this instance so its Java methods can be called by name
        JavaObject clp = AbsObjectWrapper.ConvertToWrapper(new JavaObject(), this);

        return BA.ObjectToString(clp.RunMethod("GetTextFromClipboard", new Object[]{r.GetContext(ba) }));
    }

    public boolean writeClipboardText(String clpbTextIn) throws Exception
    {
        Reflection r = new Reflection();

        // Wrap this instance so its Java methods can be called by name
        JavaObject clp = AbsObjectWrapper.ConvertToWrapper(new JavaObject(), this);

        return BA.ObjectToBoolean(clp.RunMethod("SetTextToClipboard", new Object[] {clpbTextIn, r.GetContext(ba) }));
    }

    public boolean hasClipText() throws Exception
    {
        // Only changes when _initialize runs, so anything copied after that is not seen here.
        return clipText.length() != 0;
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        // This class handles no subs itself, so after storing the sender it always returns
        // SubNotFound.
        return BA.SubDelegator.SubNotFound;
    }


    public Boolean SetTextToClipboard(Object theText, Object theContext) {

        // Any exception, such as theText not being a String, returns false instead of being
        // thrown.
        try{

            ClipboardManager clipboard = (ClipboardManager) ((Context)theContext).getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", (String)theText);
            clipboard.setPrimaryClip(clip);
    
            return true;
    
        } catch (Exception e) {
            return false;
        }
    
    }
    

    public String GetTextFromClipboard(Object theContext) {
    
        // There is no try here, so a bad cast or a missing service throws to the caller.
        ClipboardManager clipboard = (ClipboardManager) ((Context)theContext).getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();

        // An empty clipboard or a clip without text yields an empty string
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }

        // Only the first item is read, and toString drops any styling in the text.
        return clip.getItemAt(0).getText().toString();
    
    }
    

    public Boolean HasTextCopied(Object theContext) {
        
            ClipboardManager clipboard = (ClipboardManager) ((Context)theContext).getSystemService(Context.CLIPBOARD_SERVICE);
        
            // Check if there are any items in the clip board
            if (!clipboard.hasPrimaryClip()) {
                return false;
            }
    
            // Check if MIMETYPE is plain text
            if (!clipboard.getPrimaryClipDescription().hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                return false;
            }
    
            return true;
    }
}
