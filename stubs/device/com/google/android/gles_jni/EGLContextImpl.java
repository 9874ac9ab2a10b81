package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Test-classpath stand-in: the real one creates a GLImpl, whose JNI init fails on a JVM, and
 * EGL10's static init builds EGL_NO_CONTEXT from it. Same API, no GLImpl.
 */
public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) { mEGLContext = ctx; }

    @Override public GL getGL() { return null; }

    @Override public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override public int hashCode() { return Long.hashCode(mEGLContext); }
}
