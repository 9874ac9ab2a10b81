package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL;

/**
 * Test-classpath stand-in for android-all's EGLContext. Robolectric never loads javax.* classes into its
 * sandbox (so it can't shadow them); the real class's static init builds com.google.android.gles_jni.EGLImpl,
 * whose JNI init fails on a JVM. test-classes precede android-all on the class path, so this one wins.
 * getEGL() returns an EGL10 whose calls succeed and which offers one config (libGDX's checkGL20 needs that).
 */
public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(
        EGLContext.class.getClassLoader(), new Class<?>[] {EGL10.class}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "eglChooseConfig": {
                    int[] num = (int[]) args[4];
                    if (num != null && num.length > 0) num[0] = 1;
                    return true;
                }
                case "eglGetError": return EGL10.EGL_SUCCESS;
                case "eglGetCurrentContext": return EGL10.EGL_NO_CONTEXT;
                case "eglGetDisplay": case "eglGetCurrentDisplay": return EGL10.EGL_NO_DISPLAY;
                case "eglGetCurrentSurface": return EGL10.EGL_NO_SURFACE;
                case "eglQueryString": return "";
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "toString": return "StandInEGL10";
                default: return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
            }
        });

    public static EGL getEGL() { return EGL_INSTANCE; }

    public abstract GL getGL();
}
