/*
 * Shows a Google +1 button for a fixed store URL inside a FrameLayout that is added to or removed
 * from the activity's content view. Clicking while the GoogleApiClient is not connected launches
 * Google Sign-In; the host activity must forward onActivityResult so a successful sign-in connects
 * the client, and onConnected then replays the click. addPlusButtonToLayout must run before
 * setPlusOneButtonVisible or setPlusOneButtonPosition, since both use the wrapper and layout
 * params it creates, and onResume must run for the button to respond.
 */
package com.symenia.googleplusmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusOneButton;

public class GooglePlusManager implements GooglePlusManagerInterface, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Used as the wrapper's view id so setPlusOneButtonVisible can check whether the wrapper is
     * already in the view hierarchy.
     */
    private final static int PLUS_ONE_BUTTON_LAYOUT = 666;
    private final static int PLUS_ONE_BUTTON_PRESSED = 6666;
    
    // Request code to use when launching the sign-in activity
    private static final int RC_SIGN_IN = 6667;
    
    Activity activity;
    FrameLayout plusOneButtonLayout;
    PlusOneButton plusOneButton;
    RelativeLayout.LayoutParams layoutParams;
    GoogleApiClient googleApiClient;

    public GooglePlusManager( Activity p_activity ) {
        
        activity = p_activity;
        plusOneButton = new PlusOneButton( activity.getApplicationContext() );
        plusOneButton.setSize( 3 );
        
        
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder( GoogleSignInOptions.DEFAULT_SIGN_IN )
        .requestEmail()
        .requestScopes( new Scope("https://www.googleapis.com/auth/plus.login"), new Scope("https://www.googleapis.com/auth/plus.me") )
        .build();

        // Only built here; this class connects it solely after a successful sign-in result.
        googleApiClient = new GoogleApiClient.Builder( activity )
        .addApi( Plus.API )
        .addApi( Auth.GOOGLE_SIGN_IN_API, gso )
        .build();
        

        // Register listeners for Google+ API callbacks.
        googleApiClient.registerConnectionFailedListener( this );
        googleApiClient.registerConnectionCallbacks( this );
    }

    /**
     * Builds the wrapper and its params, anchoring it bottom-left; the passed layout is not
     * attached to, and the wrapper is added later via addContentView.
     */
    public void addPlusButtonToLayout( RelativeLayout layout ) {
        layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        layoutParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
        layoutParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
        
        plusOneButtonLayout = new FrameLayout( activity );
        plusOneButtonLayout.addView( plusOneButton );
        plusOneButtonLayout.setId( PLUS_ONE_BUTTON_LAYOUT );
    }

    public void onResume() {
        // View calls must run on the UI thread, so initialization is posted there; it is repeated
        // on each resume, rebinding the click listener.
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                plusOneButton.initialize( "https://market.android.com/details?id=com.symenia.games.classic.maze.labyrinth", new PlusOneButton.OnPlusOneClickListener() {
                    @Override
                    public void onPlusOneClick( Intent intent ) {
                        // When already connected the button's own +1 intent is launched directly;
                        // otherwise sign-in is requested first and the click is completed later in
                        // onConnected.
                        if ( googleApiClient.isConnected() ) {
                            activity.startActivityForResult( intent, 1 );
                        } else {
                            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent( googleApiClient );
                            activity.startActivityForResult( signInIntent, RC_SIGN_IN );
                        }
                    }
                });
            }
        });
    }
    
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Results with other request codes, including the +1 intent's, are ignored here.
        if ( requestCode == RC_SIGN_IN ) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent( data );
            if ( result.isSuccess() )
                googleApiClient.connect( 2 );
        }
    }

    @Override
    public void onConnectionFailed( ConnectionResult connectionResult ) {
    }

    @Override
    public void onConnected( Bundle bundle ) {
        // Performs the +1 the user originally tapped, so after sign-in no second tap is needed.
        plusOneButton.plusOneClick();
    }

    @Override
    public void onConnectionSuspended( int cause ) {
    }

    @Override
    public void setPlusOneButtonPosition( final int x, final int y ) {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // Top padding subtracts the button height so y marks the button's bottom edge,
                // e.g. y=500 with a 60-pixel button gives top padding 440; before the button is
                // laid out its height is 0 and y becomes the top edge.
                plusOneButtonLayout.setPadding( x, y - plusOneButton.getHeight(), 0, 0 );
            }
        });
    }

    @Override
    public void setPlusOneButtonVisible( final boolean visible ) {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if ( visible ) {
                    // Checking by id keeps repeated show calls from adding the wrapper to the
                    // content view twice.
                    if (activity.findViewById( plusOneButtonLayout.getId() ) == null) {
                        activity.addContentView( plusOneButtonLayout, layoutParams );
                    }
                } else {
                    // Only FrameLayout and RelativeLayout parents are handled; under any other
                    // parent type the wrapper stays where it is.
                    if ( plusOneButtonLayout.getParent() != null ) {
                        if ( plusOneButtonLayout.getParent() instanceof FrameLayout ) {
                            ( (FrameLayout) plusOneButtonLayout.getParent() ).removeView( plusOneButtonLayout );
                        } else if ( plusOneButtonLayout.getParent() instanceof RelativeLayout ) {
                            ( (RelativeLayout) plusOneButtonLayout.getParent() ).removeView( plusOneButtonLayout );
                        }
                    }
                }
            }
        });

    }

}
