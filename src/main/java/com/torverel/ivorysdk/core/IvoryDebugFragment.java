/*
 * Hosts a `GLSurfaceView` whose rendering and touch input are handled by native code, in a
 * fragment that lets only one instance hold a view at a time. `onCreateView` claims the static
 * slot, checks for OpenGL ES 2 support and inflates the layout. It then wires a `RendererWrapper`
 * that forwards surface and frame callbacks, plus a touch listener that forwards position and
 * press state. Pausing pauses the surface and tears down native state, while destroying the view
 * tears it down and frees the slot.
 */
package com.torverel.ivorysdk.core;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class IvoryDebugFragment
  extends Fragment
{
  /**
   * Set by the first fragment whose view is created and cleared in its `onDestroyView`; while set,
   * any other fragment gets no view.
   */
  public static IvoryDebugFragment instance;
  /**
   * Stays null when the device lacks OpenGL ES 2 or creation was refused, which makes `onPause`,
   * `onResume` and `SetGLSurfaceViewRect` do nothing.
   */
  private GLSurfaceView _glSurfaceView = null;
  
  // Position and size are fractions of the screen dimensions
  public void SetGLSurfaceViewRect(float x, float y, float width, float height)
  {
    View view = this._glSurfaceView;
    if (view != null)
    {
      // The layout params go on the surface's `FrameLayout` parent, not the surface. Example: x
      // 0.25 and width 0.5 on a 1080-pixel-wide screen give a left margin of 270 and a width of
      // 540.
      FrameLayout parent = (FrameLayout)view.getParent();
      DisplayMetrics metrics = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(width * metrics.widthPixels), (int)(height * metrics.heightPixels));
      params.leftMargin = ((int)(x * metrics.widthPixels));
      params.topMargin = ((int)(y * metrics.heightPixels));
      parent.setLayoutParams(params);
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if (instance != null)
    {
      PlatformHelper.Instance.LogErrorNative("Trying to create a second IvoryDebugFragment!");
      return null;
    }
    instance = this;
    int glEsVersion = PlatformHelper.Instance.GetReqGlEsVersion();
    // 0x20000 is OpenGL ES 2.0
    if (glEsVersion >= 131072)
    {
      PlatformHelper.Instance.LogWarningNative("This device support OpenGL ES " + Integer.toHexString(glEsVersion));
      View view = inflater.inflate(R.layout.ivorydebugfragment, container, false);
      this._glSurfaceView = view.findViewById(R.id.glSurfaceViewID);
      // Has to come before `setRenderer`, which starts the GL thread with this client version.
      this._glSurfaceView.setEGLContextClientVersion(2);
      this._glSurfaceView.setRenderer(new RendererWrapper());
      view.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        public boolean onTouch(View touchedView, MotionEvent event)
        {
          // Position is forwarded for every event; only ACTION_DOWN and ACTION_UP change
          // the pressed state, so move and cancel events only update position.
          IvoryDebugFragment.this.nativeOnTouch(event.getX(), event.getY());
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            IvoryDebugFragment.this.nativeOnTouchDown(true);
          } else if (event.getAction() == MotionEvent.ACTION_UP) {
            IvoryDebugFragment.this.nativeOnTouchDown(false);
          }
          // Returning true consumes the gesture, so the move and up events that follow keep
          // arriving.
          return true;
        }
      });
      return view;
    }
    PlatformHelper.Instance.LogErrorNative("This device does not support OpenGL ES 2.");
    return null;
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    PlatformHelper.Instance.LogInfoNative("IvoryDebugFragment.onDestroyView() has been called.");
    // A fragment that was refused a view leaves the first one's native state and slot alone.
    if (instance != this) {
      return;
    }
    nativeOnDestroy();
    instance = null;
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    if (this._glSurfaceView != null)
    {
      this._glSurfaceView.onPause();
      // Native state is dropped at each pause, and `onResume` only resumes the surface, whose
      // renderer callbacks then run again.
      nativeOnDestroy();
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    if (this._glSurfaceView != null) {
      this._glSurfaceView.onResume();
    }
  }
  
  private native void nativeOnDestroy();
  
  private native void nativeOnTouch(float x, float y);
  
  private native void nativeOnTouchDown(boolean isDown);
  
  /**
   * Its callbacks run on the `GLSurfaceView` render thread and go straight to native methods, so
   * native GL calls happen there with the context current.
   */
  public class RendererWrapper
    implements GLSurfaceView.Renderer
  {
    public RendererWrapper() {}
    
    @Override
    public void onDrawFrame(GL10 gl)
    {
      nativeOnDrawFrame();
    }
    
    public native void nativeOnDrawFrame();
    
    public native void nativeOnSurfaceChanged(int width, int height);
    
    public native void nativeOnSurfaceCreated();
    
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
      nativeOnSurfaceChanged(width, height);
    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
      nativeOnSurfaceCreated();
    }
  }
}
