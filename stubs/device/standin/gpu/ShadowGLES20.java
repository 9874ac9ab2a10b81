/*
 * Imitates GLES20 without a GPU: unlike real GL, shader compile and program link report success
 * for any source, glGetError never reports an error, framebuffers always report complete, and draw
 * calls render nothing and only add to drawCalls.
 */
package standin.gpu;

import android.opengl.GLES20;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** GLES20 stand-in: compile/link always succeed, objects get fresh ids, queries answer sensible values. */
@Implements(GLES20.class)
public class ShadowGLES20 {
    private static final AtomicInteger ids = new AtomicInteger(1);
    private static final Map<String, Integer> locations = new HashMap<>();
    public static final AtomicInteger drawCalls = new AtomicInteger();

    private static void gen(int n, int[] a, int off) { for (int i = 0; i < n; i++) a[off + i] = ids.getAndIncrement(); }
    private static void gen(int n, IntBuffer b) { int p = b.position(); for (int i = 0; i < n; i++) b.put(p + i, ids.getAndIncrement()); }

    @Implementation protected static int glCreateShader(int type) { return ids.getAndIncrement(); }
    @Implementation protected static int glCreateProgram() { return ids.getAndIncrement(); }
    @Implementation protected static void glGenTextures(int n, int[] a, int off) { gen(n, a, off); }
    @Implementation protected static void glGenTextures(int n, IntBuffer b) { gen(n, b); }
    @Implementation protected static void glGenBuffers(int n, int[] a, int off) { gen(n, a, off); }
    @Implementation protected static void glGenBuffers(int n, IntBuffer b) { gen(n, b); }
    @Implementation protected static void glGenFramebuffers(int n, int[] a, int off) { gen(n, a, off); }
    @Implementation protected static void glGenFramebuffers(int n, IntBuffer b) { gen(n, b); }
    @Implementation protected static void glGenRenderbuffers(int n, int[] a, int off) { gen(n, a, off); }
    @Implementation protected static void glGenRenderbuffers(int n, IntBuffer b) { gen(n, b); }

    @Implementation protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? GLES20.GL_TRUE : 0);
    }
    @Implementation protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? GLES20.GL_TRUE : 0);
    }
    @Implementation protected static String glGetShaderInfoLog(int shader) { return ""; }
    @Implementation protected static String glGetProgramInfoLog(int program) { return ""; }

    @Implementation protected static int glGetUniformLocation(int program, String name) { return location(program, name); }
    @Implementation protected static int glGetAttribLocation(int program, String name) { return location(program, name); }
    private static synchronized int location(int program, String name) {
        // Any name, even one that no shader declares, gets a location counted from 0 across all
        // programs, whereas real GL returns -1 for a name that is not an active uniform or
        // attribute.
        return locations.computeIfAbsent(program + "/" + name, k -> locations.size());
    }

    @Implementation protected static void glGetIntegerv(int pname, IntBuffer params) {
        int v = 0;
        if (pname == GLES20.GL_MAX_TEXTURE_SIZE) v = 4096;
        else if (pname == GLES20.GL_MAX_VERTEX_ATTRIBS) v = 16;
        else if (pname == GLES20.GL_MAX_TEXTURE_IMAGE_UNITS || pname == GLES20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS) v = 8;
        params.put(params.position(), v);
    }
    @Implementation protected static void glGetFloatv(int pname, FloatBuffer params) { params.put(params.position(), 0f); }
    @Implementation protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_VERSION: return "OpenGL ES 2.0 stand-in";
            case GLES20.GL_VENDOR: return "stand-in";
            case GLES20.GL_RENDERER: return "stand-in";
            case GLES20.GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 1.00";
            default: return "";
        }
    }
    @Implementation protected static int glGetError() { return GLES20.GL_NO_ERROR; }
    @Implementation protected static int glCheckFramebufferStatus(int target) { return GLES20.GL_FRAMEBUFFER_COMPLETE; }
    @Implementation protected static void glDrawElements(int mode, int count, int type, java.nio.Buffer indices) { drawCalls.incrementAndGet(); }
    @Implementation protected static void glDrawElements(int mode, int count, int type, int offset) { drawCalls.incrementAndGet(); }
    @Implementation protected static void glDrawArrays(int mode, int first, int count) { drawCalls.incrementAndGet(); }
}
