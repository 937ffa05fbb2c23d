// Stand-in for the Reflection library used with B4A; only GetContext is called.
package anywheresoftware.b4a.agraham.reflection;

import android.content.Context;

import anywheresoftware.b4a.BA;

public class Reflection {
    public Context GetContext(BA ba) {
        return ba.context;
    }
}
