// Stand-in for the JavaObject library used with B4A: methods, constructors and fields reached by name.
package anywheresoftware.b4j.object;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/**
 * This stub has no SetField, InitializeArray or CreateEvent, all of which the real JavaObject
 * library offers.
 */
public class JavaObject extends AbsObjectWrapper<Object> {
    public void InitializeContext(BA ba) {
        setObject(ba.context);
    }

    /** A class named "Outer.Inner" is looked up as "Outer$Inner". */
    private static Class<?> classFor(String name) throws ClassNotFoundException {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            int dot = name.lastIndexOf('.');
            if (dot < 0)
                throw e;
            return classFor(name.substring(0, dot) + "$" + name.substring(dot + 1));
        }
    }

    public JavaObject InitializeStatic(String className) throws Exception {
        setObject(classFor(className));
        return this;
    }

    public void InitializeNewInstance(String className, Object[] args) throws Exception {
        args = args == null ? new Object[0] : args;
        for (Constructor<?> c : classFor(className).getConstructors()) {
            if (matches(c, args)) {
                setObject(c.newInstance(args));
                return;
            }
        }
        throw new NoSuchMethodException(className);
    }

    /** Runs a method of the object, or a static method when it holds a class. */
    public Object RunMethod(String name, Object[] args) throws Exception {
        args = args == null ? new Object[0] : args;
        Object target = getObject();
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && matches(m, args)) {
                try {
                    return m.invoke(target instanceof Class ? null : target, args);
                } catch (InvocationTargetException e) {
                    throw BA.rethrow(e.getCause());
                }
            }
        }
        throw new NoSuchMethodException(c.getName() + "." + name);
    }

    public Object GetField(String name) throws Exception {
        Object target = getObject();
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        return c.getField(name).get(target instanceof Class ? null : target);
    }

    /** Boxed arguments match primitive parameters. */
    private static boolean matches(Executable e, Object[] args) {
        Class<?>[] types = e.getParameterTypes();
        if (types.length != args.length)
            return false;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i].isPrimitive() ? java.lang.invoke.MethodType.methodType(types[i]).wrap().returnType() : types[i];
            if (args[i] != null && !t.isInstance(args[i]))
                return false;
            if (args[i] == null && types[i].isPrimitive())
                return false;
        }
        return true;
    }
}
