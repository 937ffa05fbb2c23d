// Stand-in for the B4A runtime's EditText.
package anywheresoftware.b4a.objects;

import android.text.InputType;
import android.widget.EditText;

import anywheresoftware.b4a.BA;

public class EditTextWrapper extends TextViewWrapper<EditText> {
    @Override
    protected EditText createView(BA ba) {
        return new EditText(ba.context);
    }

    public void setHint(String hint) {
        getObject().setHint(hint);
    }

    public void setPasswordMode(boolean password) {
        getObject().setInputType(InputType.TYPE_CLASS_TEXT
                | (password ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_NORMAL));
    }
}
