// Stand-in for the B4A runtime's view wrapper base: absolute geometry and the click event.
package anywheresoftware.b4a.objects;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public abstract class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
    protected BA ba;
    protected String eventName;

    protected abstract T createView(BA ba);

    /** Creates the view; with an event name its clicks raise eventName_click on ba. */
    public void Initialize(final BA ba, String eventName) {
        this.ba = ba;
        this.eventName = eventName.toLowerCase();
        setObject(createView(ba));
        // Only the click listener is set here, while the B4A runtime's views also raise
        // eventName_longclick.
        if (ba.subExists(this.eventName + "_click"))
            getObject().setOnClickListener(v -> ba.raiseEvent(v, this.eventName + "_click"));
    }

    private BALayout.LayoutParams lp() {
        ViewGroup.LayoutParams p = getObject().getLayoutParams();
        if (!(p instanceof BALayout.LayoutParams)) {
            p = new BALayout.LayoutParams(0, 0, p == null ? 0 : p.width, p == null ? 0 : p.height);
            getObject().setLayoutParams(p);
        }
        return (BALayout.LayoutParams) p;
    }

    public int getLeft() {
        return lp().left;
    }

    public int getTop() {
        return lp().top;
    }

    public int getWidth() {
        return lp().width;
    }

    public int getHeight() {
        return lp().height;
    }

    public void setLeft(int v) {
        lp().left = v;
        getObject().requestLayout();
    }

    public void setTop(int v) {
        lp().top = v;
        getObject().requestLayout();
    }

    public void setWidth(int v) {
        lp().width = v;
        getObject().requestLayout();
    }

    public void setHeight(int v) {
        lp().height = v;
        getObject().requestLayout();
    }

    public boolean getVisible() {
        return getObject().getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        getObject().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEnabled(boolean enabled) {
        getObject().setEnabled(enabled);
    }

    public void setColor(int color) {
        getObject().setBackgroundColor(color);
    }

    public void setBackground(Drawable d) {
        getObject().setBackground(d);
    }

    public void BringToFront() {
        getObject().bringToFront();
    }

    public void RequestFocus() {
        getObject().requestFocus();
    }
}
