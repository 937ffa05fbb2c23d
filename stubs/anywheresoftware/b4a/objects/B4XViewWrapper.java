// Stand-in for the B4A runtime's B4XView: any view, with its absolute position and parent.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BALayout;

public class B4XViewWrapper extends AbsObjectWrapper<Object> {
    private ViewGroup.LayoutParams lp() {
        return ((View) getObject()).getLayoutParams();
    }

    public int getLeft() {
        return lp() instanceof BALayout.LayoutParams ? ((BALayout.LayoutParams) lp()).left : ((View) getObject()).getLeft();
    }

    public int getTop() {
        return lp() instanceof BALayout.LayoutParams ? ((BALayout.LayoutParams) lp()).top : ((View) getObject()).getTop();
    }

    public B4XViewWrapper getParent() {
        return ConvertToWrapper(new B4XViewWrapper(), ((View) getObject()).getParent());
    }
}
