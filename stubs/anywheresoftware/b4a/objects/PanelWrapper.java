// Stand-in for the B4A runtime's Panel: a BALayout whose children sit at absolute positions.
package anywheresoftware.b4a.objects;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class PanelWrapper extends ViewWrapper<BALayout> {
    @Override
    protected BALayout createView(BA ba) {
        BALayout layout = new BALayout(ba.context);
        if (ba.subExists(eventName + "_touch"))
            layout.setOnTouchListener((v, e) -> {
                ba.raiseEvent(v, eventName + "_touch", e.getAction(), e.getX(), e.getY());
                return true;
            });
        return layout;
    }

    public void AddView(View v, int left, int top, int width, int height) {
        getObject().addView(v, new BALayout.LayoutParams(left, top, width, height));
    }

    public void RemoveAllViews() {
        getObject().removeAllViews();
    }
}
