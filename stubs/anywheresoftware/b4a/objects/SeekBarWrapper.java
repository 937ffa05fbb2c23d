// Stand-in for the B4A runtime's SeekBar: changes raise eventName_valuechanged(value, userChanged).
package anywheresoftware.b4a.objects;

import android.widget.SeekBar;

import anywheresoftware.b4a.BA;

public class SeekBarWrapper extends ViewWrapper<SeekBar> {
    @Override
    protected SeekBar createView(final BA ba) {
        SeekBar sb = new SeekBar(ba.context);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int value, boolean fromUser) {
                ba.raiseEvent(s, eventName + "_valuechanged", value, fromUser);
            }

            public void onStartTrackingTouch(SeekBar s) {
            }

            public void onStopTrackingTouch(SeekBar s) {
            }
        });
        return sb;
    }

    public void setMax(int max) {
        getObject().setMax(max);
    }
}
