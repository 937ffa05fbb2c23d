// Stand-in for the B4A runtime's B4XCanvas: bound to a view; B4XRect holds a rectangle.
package anywheresoftware.b4a.objects;

public class B4XCanvas {
    public B4XViewWrapper target;

    /**
     * Only stores the view in this stub, unlike B4A, where Initialize also sets up a canvas for
     * drawing on that view.
     */
    public void Initialize(B4XViewWrapper view) {
        target = view;
    }

    public static class B4XRect {
        private float left, top, right, bottom;

        public void Initialize(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public float getLeft() {
            return left;
        }

        public float getTop() {
            return top;
        }

        public float getRight() {
            return right;
        }

        public float getBottom() {
            return bottom;
        }

        public void setLeft(float v) {
            left = v;
        }

        public void setTop(float v) {
            top = v;
        }

        public void setRight(float v) {
            right = v;
        }

        public void setBottom(float v) {
            bottom = v;
        }
    }
}
