// Stand-in for the B4A runtime's keywords (Common): toasts, dialogs, subs called by name, Wait For and Sleep.
package anywheresoftware.b4a.keywords;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;

public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final Object Null = null;
    public static float Density = 1f;
    public static final File File = null;
    public static final Colors Colors = null;
    public static final Gravity Gravity = null;
    public static final Bit Bit = null;

    public static void LogImpl(String id, String text, int color) {
        // id and color are ignored in this stub, unlike B4A, which passes the color on to the
        // IDE's log.
        Log.i("B4A", text);
    }

    public static String SmartStringFormatter(String format, Object o) {
        // format is ignored in this stub, unlike B4A, which applies the number, date, time or xml
        // formatting named by it.
        return String.valueOf(o);
    }

    public static boolean Not(boolean b) {
        return !b;
    }

    public static ExceptionWrapper LastException(BA ba) {
        return AbsObjectWrapper.ConvertToWrapper(new ExceptionWrapper(), ba.getLastException());
    }

    public static void ToastMessageShow(CharSequence text, boolean longDuration) {
        Toast.makeText(BA.applicationContext, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static List ArrayToList(Object[] values) {
        List l = new List();
        l.setObject(new ArrayList<Object>(Arrays.asList(values)));
        return l;
    }

    public static int DipToCurrent(int dip) {
        return (int) (dip * Density);
    }

    private static DisplayMetrics metrics() {
        return BA.applicationContext.getResources().getDisplayMetrics();
    }

    public static int PerXToCurrent(float percent, BA ba) {
        return (int) (percent / 100 * metrics().widthPixels);
    }

    public static int PerYToCurrent(float percent, BA ba) {
        return (int) (percent / 100 * metrics().heightPixels);
    }

    public static LayoutValues GetDeviceLayoutValues(BA ba) {
        LayoutValues lv = new LayoutValues();
        lv.Width = metrics().widthPixels;
        lv.Height = metrics().heightPixels;
        return lv;
    }

    public static CanvasWrapper.BitmapWrapper LoadBitmap(String dir, String fileName) throws Exception {
        try (InputStream in = anywheresoftware.b4a.objects.streams.File.OpenInput(dir, fileName).getObject()) {
            return AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), BitmapFactory.decodeStream(in));
        }
    }

    /** Shows a dialog; its buttons raise msgbox_result (-1 positive, -3 cancel, -2 negative) on ba. */
    public static Object Msgbox2Async(CharSequence message, CharSequence title, String positive, String cancel,
            String negative, CanvasWrapper.BitmapWrapper icon, final BA ba, boolean cancelable) {
        DialogInterface.OnClickListener click = (d, which) -> ba.raiseEvent(null, "msgbox_result", which);
        AlertDialog.Builder b = new AlertDialog.Builder(ba.activity).setMessage(message).setTitle(title)
                .setCancelable(cancelable);
        if (positive.length() > 0)
            b.setPositiveButton(positive, click);
        if (cancel.length() > 0)
            b.setNeutralButton(cancel, click);
        if (negative.length() > 0)
            b.setNegativeButton(negative, click);
        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }

    public static Object MsgboxAsync(CharSequence message, CharSequence title, BA ba) {
        return Msgbox2Async(message, title, "OK", "", "", null, ba, true);
    }

    public static void Sleep(final BA ba, final BA.ResumableSub rs, int ms) {
        BA.post(() -> ba.resumeNow(rs, null), ms);
    }

    /** Parks rs until the event arrives; "complete" comes from the awaited resumable sub. */
    public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object sender) {
        if (sender instanceof ResumableSubWrapper)
            sender = ((ResumableSubWrapper) sender).getObject();
        if (event.equals("complete") && sender instanceof BA.ResumableSub)
            ((BA.ResumableSub) sender).awaitedBy(ba, rs);
        else
            ba.waitFor(event, rs, sender);
    }

    public static void ReturnFromResumableSub(BA.ResumableSub rs, Object value) {
        rs.complete(value);
    }

    public static boolean SubExists(BA ba, Object component, String sub) throws Exception {
        if (component instanceof B4AClass.ImplB4AClass)
            return ((B4AClass.ImplB4AClass) component).ba.subExists(sub);
        return component instanceof Class && findStatic((Class<?>) component, sub) != null;
    }

    public static Object CallSubNew(BA ba, Object component, String sub) throws Exception {
        return callSub(component, sub);
    }

    public static Object CallSubNew2(BA ba, Object component, String sub, Object arg) throws Exception {
        return callSub(component, sub, arg);
    }

    public static void CallSubDelayed(BA ba, final Object component, final String sub) {
        BA.post(() -> callSub(component, sub), 0);
    }

    public static void CallSubDelayed2(BA ba, final Object component, final String sub, final Object arg) {
        BA.post(() -> callSub(component, sub, arg), 0);
    }

    /** Calls a sub of a class instance, or a static sub of a module class; a receiver not running is started first. */
    private static Object callSub(Object component, String sub, Object... args) {
        if (component instanceof B4AClass.ImplB4AClass)
            return ((B4AClass.ImplB4AClass) component).ba.raiseEvent(null, sub, args);
        try {
            Class<?> c = (Class<?>) component;
            if (BroadcastReceiver.class.isAssignableFrom(c) && c.getField("processBA").get(null) == null)
                ((BroadcastReceiver) c.getDeclaredConstructor().newInstance()).onReceive(BA.applicationContext,
                        new Intent(BA.applicationContext, c));
            Method m = findStatic(c, sub);
            return m == null ? null : m.invoke(null, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw BA.rethrow(e.getCause());
        } catch (Exception e) {
            throw BA.rethrow(e);
        }
    }

    private static Method findStatic(Class<?> c, String sub) {
        for (Method m : c.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getName().equalsIgnoreCase("_" + sub))
                return m;
        }
        return null;
    }

    public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
    }

    public static class ExceptionWrapper extends AbsObjectWrapper<Exception> {
        public String getMessage() {
            return getObject() == null ? "" : String.valueOf(getObject().getMessage());
        }
    }

    public static class LayoutValues {
        public int Width;
        public int Height;
    }
}
