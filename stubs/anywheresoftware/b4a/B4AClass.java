// Stand-in for the B4A runtime's class base; written from its callers.
package anywheresoftware.b4a;

public interface B4AClass {
    BA getActivityBA();

    abstract class ImplB4AClass implements B4AClass {
        public BA ba;

        public BA getActivityBA() {
            return ba;
        }

        public boolean IsInitialized() {
            return ba != null;
        }
    }
}
