// Stand-in for the B4A runtime's BA (events, resumable subs, activity results); written from its callers.
package anywheresoftware.b4a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

import anywheresoftware.b4a.keywords.Common;

public class BA {
    public static Context applicationContext;
    public static final ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();
    private static final HashMap<Integer, IOnActivityResult> pendingResults = new HashMap<Integer, IOnActivityResult>();
    private static int lastRequestCode;

    public final Context context;
    public final Activity activity;
    public final Object eventsTarget;
    public HashMap<String, Method> htSubs;
    private final HashMap<String, ArrayList<Object[]>> waiting = new HashMap<String, ArrayList<Object[]>>();
    private Exception lastException;

    /** A module's BA (activity, receiver): its subs are static methods of the module class. */
    public BA(Context context, BALayout vg, BA processBA, SharedProcessBA.ModuleType type, String className) {
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.eventsTarget = null;
        applicationContext = context.getApplicationContext();
        Common.Density = context.getResources().getDisplayMetrics().density;
    }

    /** A class instance's BA: it shares the context and activity of the BA that created it. */
    public BA(BA parent, Object eventsTarget, HashMap<String, Method> htSubs, String className) {
        this.context = parent.context;
        this.activity = parent.activity;
        this.eventsTarget = eventsTarget;
        this.htSubs = htSubs;
    }

    public void loadHtSubs(Class<?> c) {
        htSubs = new HashMap<String, Method>();
        for (Method m : c.getMethods()) {
            if (m.getName().startsWith("_"))
                htSubs.put(m.getName().toLowerCase(), m);
        }
    }

    public boolean subExists(String sub) {
        return htSubs != null && htSubs.containsKey("_" + sub.toLowerCase());
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    /** Resumes a sub waiting for this event, else calls the sub named "_" + event; a missing sub is skipped. */
    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissing, Object... params) {
        event = event.toLowerCase();
        ArrayList<Object[]> list = waiting.get(event);
        if (list != null) {
            for (Object[] w : list) {
                if (w[1] == null || w[1] == sender) {
                    list.remove(w);
                    resumeNow((ResumableSub) w[0], params);
                    return null;
                }
            }
        }
        // allowDuringPause and throwErrorIfMissing are ignored in this stub, so a missing sub
        // always gives null, whereas B4A throws for a missing sub when throwErrorIfMissing is
        // true.
        Method m = htSubs == null ? null : htSubs.get("_" + event);
        if (m == null)
            return null;
        senderHolder.set(sender);
        try {
            return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : eventsTarget, params);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw rethrow(e);
        }
    }

    public void waitFor(String event, ResumableSub rs, Object sender) {
        ArrayList<Object[]> list = waiting.get(event.toLowerCase());
        if (list == null)
            waiting.put(event.toLowerCase(), list = new ArrayList<Object[]>());
        list.add(new Object[] {rs, sender});
    }

    public void resumeNow(ResumableSub rs, Object[] result) {
        try {
            rs.resume(this, result);
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    public static RuntimeException rethrow(Throwable e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }

    public static void post(Runnable r, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delay);
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    public Exception getLastException() {
        return lastException;
    }

    /**
     * The body is empty in this stub, so paused state is never recorded, unlike B4A, which tracks
     * it to decide whether events may be raised while the activity is paused.
     */
    public void setActivityPaused(boolean paused) {
    }

    /** Starts an activity for its result, which comes back through the activity's onActivityResult. */
    public void startActivityForResult(IOnActivityResult ion, Intent intent) {
        int code = ++lastRequestCode & 0xffff;
        pendingResults.put(code, ion);
        activity.startActivityForResult(intent, code);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        IOnActivityResult ion = pendingResults.remove(requestCode);
        if (ion != null)
            ion.ResultArrived(resultCode, data);
    }

    public static boolean isShellModeRuntimeCheck(BA ba) {
        // Always false in this stub; in B4A it tells whether the app runs in the rapid debugger's
        // shell mode.
        return false;
    }

    public static void LogInfo(String text) {
        Log.i("B4A", text);
    }

    public static String ObjectToString(Object o) {
        return String.valueOf(o);
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o);
    }

    public static boolean ObjectToBoolean(Object o) {
        return o instanceof Boolean ? (Boolean) o : Boolean.parseBoolean(String.valueOf(o));
    }

    public static double ObjectToNumber(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
    }

    public static String NumberToString(double d) {
        return d == (long) d ? Long.toString((long) d) : Double.toString(d);
    }

    public static String NumberToString(long l) {
        return Long.toString(l);
    }

    public static <T extends Enum<T>> T getEnumFromString(Class<T> c, String name) {
        return Enum.valueOf(c, name);
    }

    /** Index of the first value equal to o, or -1. */
    public static int switchObjectToInt(Object o, Object... values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(o))
                return i;
        }
        return -1;
    }

    public interface SubDelegator {
        Object SubNotFound = new Object();

        Object callSub(String sub, Object sender, Object[] args) throws Exception;
    }

    public static class SharedProcessBA {
        public enum ModuleType {ACTIVITY, RECEIVER}
    }

    /** A sub with Wait For or Sleep: a state machine resumed with the awaited event's values. */
    public abstract static class ResumableSub {
        public int state;
        public int catchState;
        boolean completed;
        Object returnValue;
        ResumableSub waiter;
        BA waiterBA;

        public abstract void resume(BA ba, Object[] result) throws Exception;

        /** Hands the return value to the sub waiting for "complete", now or once it waits. */
        public void complete(Object value) {
            if (completed)
                return;
            completed = true;
            returnValue = value;
            deliver();
        }

        public void awaitedBy(BA ba, ResumableSub rs) {
            waiter = rs;
            waiterBA = ba;
            if (completed)
                deliver();
        }

        private void deliver() {
            if (waiter == null)
                return;
            final ResumableSub w = waiter;
            final BA b = waiterBA;
            waiter = null;
            post(() -> b.resumeNow(w, new Object[] {returnValue}), 0);
        }
    }
}
