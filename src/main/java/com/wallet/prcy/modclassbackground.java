/*
 * Runs a session countdown on a repeating timer and closes the app when the count runs out.
 * `_initialize` sets a limit of 240 ticks at 5000 ms apiece and starts the timer. Each tick runs a
 * resumable state machine that does several things: it disables the timer, counts the tick and
 * logs it, warns near the end, and clears the logged-in flag at the halfway point. At the limit,
 * or when `_forceclose` is set, it shows a closing message, waits 200 ms and calls `Close_APP` on
 * `main`; otherwise it re-enables the timer.
 */
package com.wallet.prcy;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.Timer;

import java.lang.reflect.Method;
import java.util.HashMap;

public class modclassbackground
        extends B4AClass.ImplB4AClass
        implements BA.SubDelegator {
    private static HashMap<String, Method> htSubs;
    /**
     * A BA is created once per instance, while the sub table is static and filled by the first
     * instance. After that, `class_globals` runs and resets the fields.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.wallet.prcy.modclassbackground");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }

        }
        if (BA.isShellModeRuntimeCheck(ba)) {
            this.getClass().getMethod("_class_globals", modclassbackground.class).invoke(this, new Object[]{null});
        } else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        // Every sub name is answered with `SubNotFound` once the sender has been stored.
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }

    public Common __c = null;
    public Timer _sessiontimer = null;
    public int _tickcount = 0;
    public int _maxticks = 0;
    public boolean _forceclose = false;
    public int _tickinterval = 0;
    public main _main = null;
    public modfunctions _modfunctions = null;
    public starter _starter = null;
    public b4xtimeouthandler _b4xtimeouthandler = null;
    public b4xaes _b4xaes = null;
    public httputils2service _httputils2service = null;
    public b4xcollections _b4xcollections = null;

    public String _class_globals() throws Exception {
        _sessiontimer = new Timer();
        _tickcount = 0;
        _maxticks = 0;
        _forceclose = false;
        _tickinterval = 0;
        return "";
    }

    public String _initialize(BA _ba) throws Exception {
        // class_globals below makes a new timer, so the one of an earlier call is stopped first.
        if (_sessiontimer != null) _sessiontimer.setEnabled(false);
        innerInitialize(_ba);
        _tickcount = 0;
        // 60 / 0.25 gives 240 ticks; at 5000 ms per tick that is 1,200,000 ms, or 20 minutes.
        _maxticks = (int) (60 / (double) 0.25);
        _tickinterval = 5000;
        _forceclose = false;
        // Calling _initialize again resets the count and re-enables the one timer.
        if (_sessiontimer.IsInitialized() == false) {
            // The `SessionTimer` prefix routes each tick to `_sessiontimer_tick`.
            _sessiontimer.Initialize(this.ba, "SessionTimer", _tickinterval);
        }
        _sessiontimer.setEnabled(__c.True);
        return "";
    }

    public void _sessiontimer_tick() throws Exception {
        // Each tick starts a fresh state machine, so no state carries over between ticks except
        // the parent's fields.
        ResumableSub_SessionTimer_Tick rsub = new ResumableSub_SessionTimer_Tick(this);
        rsub.resume(ba, null);
    }

    public static class ResumableSub_SessionTimer_Tick extends BA.ResumableSub {
        public ResumableSub_SessionTimer_Tick(modclassbackground parent) {
            this.parent = parent;
        }

        modclassbackground parent;
        boolean _timerenable = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {

            // Cases run one after another until one returns, either at state -1 or at a `Sleep`,
            // which later re-enters at state 17 or 18.
            while (true) {
                try {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = 1;
if (true) break;

case 1:
this.state = 16;
// While the tick body runs, any exception jumps to state 15.
this.catchState = 15;
this.state = 3;
if (true) break;

case 3:
this.state = 4;
this.catchState = 15;
_timerenable = parent.__c.False;
// The timer stays off while the tick is handled; `_timerenable` decides at state 13 whether it
// comes back on.
parent._sessiontimer.setEnabled(_timerenable);
parent._sessiontimer.setInterval(parent._tickinterval);
parent._tickcount = (int) (parent._tickcount+1);
parent._modfunctions._logmessage(parent.getActivityBA(),"Have Tick "+BA.NumberToString(parent._tickcount),parent.__c.True);
_timerenable = parent.__c.True;
if (true) break;

case 4:
this.state = 7;
// With 240 max ticks, the warning starts at tick 220 and shows the ticks left, 20 at first and
// then counting down.
if (parent._tickcount>=parent._maxticks-(4*5)) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
parent._modfunctions._showmessage(parent.getActivityBA(),"Closing PRivaCY Coin Web-Wallet in "+BA.NumberToString(parent._maxticks-parent._tickcount),parent.__c.True);
if (true) break;

case 7:
this.state = 10;
// The tick count is compared to 120.0, so the login flag is cleared only at exactly tick 120,
// after 10 minutes.
if (parent._tickcount==parent._maxticks/(double)2) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
parent._modfunctions._loggedin = parent.__c.False;
parent._modfunctions._showmessage(parent.getActivityBA(),"You have to login again",parent.__c.True);
if (true) break;

case 10:
this.state = 13;
// close when the tick limit is reached or closing is forced
if (parent._tickcount>=parent._maxticks || parent._forceclose==parent.__c.True) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
parent._modfunctions._showmessage(parent.getActivityBA(),"Closing PRivaCY Coin Web-Wallet",parent.__c.True);
// This leaves the timer off at state 13 once closing has begun.
_timerenable = parent.__c.False;
parent.__c.Sleep(parent.getActivityBA(),this,200);
this.state = 17;
return;
case 17:
this.state = 13;
parent.__c.CallSubNew(ba,(Object)(parent._main.getObject()),"Close_APP");
if (true) break;

case 13:
this.state = 16;
parent._sessiontimer.setEnabled(_timerenable);
if (true) break;

case 15:
this.state = 16;
this.catchState = 0;
// The catch path goes straight to state 16 and skips state 13, so the timer is not re-enabled
// after an exception.
parent._modfunctions._logmessage(parent.getActivityBA(),"App Closing",parent.__c.True);
if (true) break;

case 16:
this.state = -1;
this.catchState = 0;
// A zero-length sleep yields once before the sub ends at state -1.
parent.__c.Sleep(parent.getActivityBA(),this,0);
this.state = 18;
return;
case 18:
this.state = -1;
if (true) break;

                }
                } catch (Exception e) {
                    // jump to the catch state if one is set, else rethrow
                    if (catchState == 0)
                        throw e;
                    else {
                        state = catchState;
                        ba.setLastException(e);
                    }
                }
            }

        }
    }
}
