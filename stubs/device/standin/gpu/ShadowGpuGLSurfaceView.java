/*
 * Unlike GLSurfaceView, no GL thread is started: the renderer runs only through createSurface and
 * drawFrame, requestRender just counts requests, and queueEvent runs the runnable at once on the
 * caller's thread instead of on a GL thread.
 */
package standin.gpu;

import android.opengl.GLSurfaceView;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** GLSurfaceView without a GL thread: keeps the renderer so a test drives it on the main thread. */
@Implements(GLSurfaceView.class)
public class ShadowGpuGLSurfaceView extends ShadowSurfaceView {
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private int renderRequests;

    /** GL10 handed to the renderer callbacks: glGetString answers, everything else is a no-op. */
    public static final GL10 GL10_STAND_IN = (GL10) Proxy.newProxyInstance(
        GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> {
            if (m.getName().equals("glGetString")) {
                int name = (Integer) a[0];
                return name == GL10.GL_VERSION ? "OpenGL ES 2.0 stand-in" : name == GL10.GL_EXTENSIONS ? "" : "stand-in";
            }
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (m.getName().equals("hashCode")) return System.identityHashCode(p);
            if (m.getName().equals("equals")) return p == a[0];
            if (m.getName().equals("toString")) return "GL10StandIn";
            return null;
        });

    @Implementation protected void setRenderer(GLSurfaceView.Renderer renderer) { this.renderer = renderer; }
    @Implementation protected void setRenderMode(int mode) { this.renderMode = mode; }
    @Implementation protected int getRenderMode() { return renderMode; }
    @Implementation protected void requestRender() { renderRequests++; }
    @Implementation protected void queueEvent(Runnable r) { r.run(); }
    @Implementation protected void onPause() {}
    @Implementation protected void onResume() {}

    public GLSurfaceView.Renderer getRenderer() { return renderer; }
    public int getRenderRequests() { return renderRequests; }

    /** What the GL thread would do when the surface appears. */
    public void createSurface(int width, int height) {
        renderer.onSurfaceCreated(GL10_STAND_IN, null);
        renderer.onSurfaceChanged(GL10_STAND_IN, width, height);
    }

    public void drawFrame() { renderer.onDrawFrame(GL10_STAND_IN); }
}
