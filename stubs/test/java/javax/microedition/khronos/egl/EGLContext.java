package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for android-all's EGLContext, whose EGL is made natively when the class is first used,
 * and which Robolectric cannot shadow: it never loads a javax class into its sandbox. This copy
 * comes first on the tests' class path. Its EGL does nothing and answers defaults, but for the
 * current context, whose GL does nothing. No GL call has an effect.
 */
public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = (EGL) nothing(EGL10.class);
    private static final EGLContext CURRENT = new EGLContext() {
        @Override
        public GL getGL() {
            return (GL) nothing(GL10.class);
        }
    };

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    /** An object of the interface whose methods do nothing and answer their type's default. */
    private static Object nothing(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("eglGetCurrentContext")) {
                return CURRENT;
            }
            Class<?> result = method.getReturnType();
            if (result == boolean.class) {
                return false;
            }
            if (result == int.class) {
                return 0;
            }
            return null;
        });
    }
}
