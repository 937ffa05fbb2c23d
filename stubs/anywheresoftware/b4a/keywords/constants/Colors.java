// Stand-in for the B4A runtime's Colors constants.
package anywheresoftware.b4a.keywords.constants;

public class Colors {
    public static final int Black = 0xff000000;
    public static final int Transparent = 0;

    public static int RGB(int r, int g, int b) {
        return ARGB(255, r, g, b);
    }

    public static int ARGB(int a, int r, int g, int b) {
        return android.graphics.Color.argb(a, r, g, b);
    }
}
