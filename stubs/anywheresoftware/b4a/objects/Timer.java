// Stand-in for the B4A runtime's Timer: while enabled, raises eventName_tick on the main looper each interval.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class Timer {
    private BA ba;
    private String eventName;
    private long interval;
    private boolean enabled;
    private Runnable tick;

    public void Initialize(BA ba, String eventName, long interval) {
        this.ba = ba;
        this.eventName = eventName.toLowerCase() + "_tick";
        this.interval = interval;
    }

    public boolean IsInitialized() {
        return ba != null;
    }

    public void setInterval(long interval) {
        this.interval = interval;
        if (enabled)
            setEnabled(true);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        final Runnable r = tick = new Runnable() {
            public void run() {
                if (tick != this || !Timer.this.enabled)
                    return;
                BA.post(this, interval);
                ba.raiseEvent(Timer.this, eventName);
            }
        };
        if (enabled)
            BA.post(r, interval);
    }
}
