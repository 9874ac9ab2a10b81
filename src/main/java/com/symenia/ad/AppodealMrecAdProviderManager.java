/*
 * Places an Appodeal MREC view in the launcher's layout and shows or hides it on request. The
 * first showMrecAd call registers the callbacks and then, on the UI thread, adds an MrecView near
 * the bottom of the layout and gives the SDK its view id. Later calls only replace the stored
 * listener and orientation. setMrecAdVisibility posts a show or hide to the UI thread, and
 * onResume passes the activity's resume on to the SDK.
 */
package com.symenia.ad;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.MrecCallbacks;
import com.appodeal.ads.MrecView;
import com.symenia.games.classic.maze.labyrinth.AndroidLauncher;

public class AppodealMrecAdProviderManager implements MrecCallbacks, MrecAdInterface
{
    Activity activity;

    MrecAdListener mrecAdListener;

    RelativeLayout layout;
    MrecView mrecView;

    /**
     * Set before setup is queued, so repeated showMrecAd calls add the view only once.
     */
    boolean initialized;

    boolean visible;
    int orientation;

    /**
     * The id set on the MrecView and passed to setMrecViewId, so the SDK refers to the view by
     * this id.
     */
    public static final int MREC_VIEW_ID = 1;

    public AppodealMrecAdProviderManager(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void showMrecAd(MrecAdListener mrecAdListener, int orientation)
    {
        this.mrecAdListener = mrecAdListener;
        this.orientation = orientation;
        if(!initialized)
        {
            initialize();
        }
    }

    @Override
    public void setMrecAdVisibility(boolean visible)
    {
       // Each branch posts its own fixed show or hide, so the SDK call follows the value passed
       // here, not the flag's value when the task runs.
       this.visible = visible;
       if(this.visible)
       {
           activity.runOnUiThread(new Runnable()
           {
               public void run()
               {
                   Appodeal.show(activity, Appodeal.MREC);
               }
           });

       } else
       {
           activity.runOnUiThread(new Runnable()
           {
               public void run()
               {
                   Appodeal.hide(activity, Appodeal.MREC);
               }
           });
       }
    }

    @Override
    public void init()
    {

    }

    @Override
    public void onMrecLoaded(boolean isPrecache)
    {

    }

    @Override
    public void onMrecFailedToLoad()
    {

    }

    @Override
    public void onMrecShown()
    {
    }

    @Override
    public void onMrecClicked()
    {
    }

    @Override
    public void onMrecExpired()
    {
    }

    private void initialize()
    {
        initialized = true;
        // The callbacks are registered on the calling thread, before the view exists.
        Appodeal.setMrecCallbacks(this);
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The cast requires the activity to be an AndroidLauncher; any other activity
                // throws ClassCastException here.
                layout = ((AndroidLauncher)activity).getLayout();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                // The bottom margin is 15% of the screen height in pixels. For example, a height
                // of 1920 gives a margin of 288.
                layoutParams.bottomMargin = (int)(activity.getApplicationContext().getResources().getDisplayMetrics().heightPixels * .15);
                mrecView = new MrecView(activity.getBaseContext(), null);
                mrecView.setId(MREC_VIEW_ID);
                layout.addView(mrecView, layoutParams);
                // The SDK is given the view id only after the view has been added to the layout.
                Appodeal.setMrecViewId(MREC_VIEW_ID);
                Appodeal.setTesting(false);
                Appodeal.disableWriteExternalStoragePermissionCheck();
            }
        });
    }
    public void onResume()
    {
        Appodeal.onResume(activity, Appodeal.MREC);
    }
}
