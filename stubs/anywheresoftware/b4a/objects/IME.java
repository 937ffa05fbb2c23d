// Stand-in for the B4A runtime's IME (soft keyboard) object.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import anywheresoftware.b4a.BA;

public class IME {
    /**
     * The body is empty in this stub, so the event name is dropped, unlike B4A, which uses it as
     * the prefix for the keyboard's events.
     */
    public void Initialize(String eventName) {
    }

    public void HideKeyboard(BA ba) {
        View focus = ba.activity.getCurrentFocus();
        if (focus != null)
            ((InputMethodManager) ba.context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
