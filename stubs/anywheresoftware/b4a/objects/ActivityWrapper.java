// Stand-in for the B4A runtime's Activity object: the activity's root BALayout.
package anywheresoftware.b4a.objects;

import android.view.View;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BALayout;

public class ActivityWrapper extends AbsObjectWrapper<BALayout> {
    public void AddView(View v, int left, int top, int width, int height) {
        getObject().addView(v, new BALayout.LayoutParams(left, top, width, height));
    }
}
