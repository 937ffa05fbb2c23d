// Stand-in for the B4A runtime's Gravity constants.
package anywheresoftware.b4a.keywords.constants;

public class Gravity {
    public static final int LEFT = android.view.Gravity.LEFT;
    public static final int CENTER_VERTICAL = android.view.Gravity.CENTER_VERTICAL;
}
