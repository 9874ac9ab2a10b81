/*
 * Keeps two JSON configuration documents, a master file and a house file, for banner and
 * interstitial ads, and hands them to registered listeners. The constructor restores the last
 * copies saved in private SharedPreferences, so listeners can be served before any network call.
 * obtainMasterFile downloads both documents on background AsyncTasks from URLs held in string
 * resources, parses them with libGDX Json, saves them back to the preferences and notifies
 * whichever listeners are set. Each registration method stores its listener and immediately
 * replays the cached document if one exists, so registering before or after the download both
 * deliver data.
 */
package com.symenia.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.symenia.games.classic.maze.labyrinth.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MasterFileManager {
    
    /**
     * Keys under which the pretty-printed JSON of each document is stored in the preferences file.
     */
    String PREFS_MASTER_FILE = "MASTER_FILE";
    String PREFS_HOUSE_FILE = "HOUSE_FILE";
    
    String masterFileUri;
    MasterFileGO masterFileGO;
    String houseFileUri;
    HouseFileGO houseFileGO;
    
    /**
     * One listener slot per consumer; registering again replaces the previous listener rather than
     * adding another.
     */
    MasterFileListener bannerMasterFileListener;
    MasterFileListener interstitialMasterFileListener;
    HouseFileListener bannerHouseFileListener;
    HouseFileListener interstitialHouseFileListener;
    InterstitialIntervalListener interstitialIntervalListener;
    
    Activity activity;
    Json json;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEdit;
    
    public MasterFileManager( Activity activity ) {
        this.activity = activity;
        json = new Json();
        json.setOutputType( JsonWriter.OutputType.json );
        // The preferences file name is the package name plus a fixed suffix, e.g. package "a.b"
        // gives "a.b.banner_interstitial_master_file".
        prefs = activity.getSharedPreferences( activity.getPackageName() + ".banner_interstitial_master_file", Context.MODE_PRIVATE );
        prefsEdit = prefs.edit();
        
        // The contains check ensures the null default from getString is never handed to the
        // parser; on a first run both cached objects stay null.
        if( prefs.contains( PREFS_MASTER_FILE ) )
         masterFileGO = json.fromJson( MasterFileGO.class, prefs.getString( PREFS_MASTER_FILE, null ) );
        
        if( prefs.contains( PREFS_HOUSE_FILE ) )
            houseFileGO = json.fromJson( HouseFileGO.class, prefs.getString( PREFS_HOUSE_FILE, null ) );
    }
    
    /**
     * Both downloads are started here and run independently, so listeners may receive master and
     * house data in either order, and from a background thread rather than the UI thread.
     */
    public void obtainMasterFile() {
        //master file
        AsyncTask<String, Void, Object> masterFileTask = new AsyncTask<String, Void, Object>(){
            @Override
            protected Object doInBackground( String... params ) {
                System.out.println( "MasterFileManager: Master File" );
                masterFileUri = activity.getString( R.string.master_file );
                try {
                    String fileString = "";
                    URL url = new URL( masterFileUri );
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty( "Content-Type", "application/json" );
                    BufferedReader reader = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
                    String s = "";
                    // readLine strips line breaks, so the lines are joined without separators;
                    // JSON treats those breaks as whitespace, so parsing is unaffected.
                    while ( (s = reader.readLine()) != null ) {
                        fileString += s;
                    }
                    reader.close();
                    
                    // If the fetch or parse throws before this assignment completes, the catch
                    // below runs and the previously cached object stays in place.
                    masterFileGO = json.fromJson( MasterFileGO.class, fileString );
                    
                    System.out.println( "MasterFileManager: Obtained Master File from Cloud" );
                    
                    // Saving the re-serialized object, not the raw download, means the next
                    // constructor run restores exactly what was parsed here.
                    prefsEdit.putString( PREFS_MASTER_FILE, json.prettyPrint( masterFileGO ) );
                    // commit writes synchronously, which is acceptable here because this runs off
                    // the UI thread.
                    prefsEdit.commit();
                    
                    if( bannerMasterFileListener != null )
                        bannerMasterFileListener.masterFileObtained( masterFileGO );
                    if( interstitialMasterFileListener != null )
                        interstitialMasterFileListener.masterFileObtained( masterFileGO );
                    
                    if( interstitialIntervalListener != null ) {
                        // Every interstitial entry whose app equals this package name fires the
                        // listener, so two matching entries produce two calls with their
                        // respective intervals; no match produces none.
                        for( int i = 0; i < masterFileGO.interstitial.size; i++ ) {
                            if( masterFileGO.interstitial.get( i ).app.equals( activity.getPackageName() ) ) {
                                interstitialIntervalListener.interstitialIntervalObtained( masterFileGO.interstitial.get( i ).interstitialInterval );
                            }
                        }
                    }
                        
                    
                } catch ( Exception e ) {
                    System.out.println( "#####error obtaining master file from cloud: " + e.getMessage() );
                    e.printStackTrace();
                }
                return null;
            }
        };
        // The String parameter is never read by doInBackground; the array only satisfies the
        // varargs signature.
        masterFileTask.execute(new String[]{""});
        
        //house file
        AsyncTask<String, Void, Object> houseFileTask = new AsyncTask<String, Void, Object>(){
            @Override
            protected Object doInBackground( String... params ) {
                HttpURLConnection conn = null;
                try {
                    String fileString = "";
                    System.out.println( "MasterFileManager: obtaining House Master File" );
                    houseFileUri = activity.getString( R.string.house_file );
                    URL url = new URL( houseFileUri );
                    
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty( "Content-Type", "application/json" );
                    BufferedReader reader = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
                    String s = "";
                    while ( (s = reader.readLine()) != null ) {
                        fileString += s;
                    }
                    reader.close();
                    
                    houseFileGO = json.fromJson( HouseFileGO.class, fileString );     
                    
                    System.out.println( "MasterFileManager: Obtained House File from Cloud" );

                    prefsEdit.putString( PREFS_HOUSE_FILE, json.prettyPrint( houseFileGO ) );
                    prefsEdit.commit();
                    
                    if( bannerHouseFileListener != null )
                        bannerHouseFileListener.houseFileObtained( houseFileGO );
                    if( interstitialHouseFileListener != null )
                        interstitialHouseFileListener.houseFileObtained( houseFileGO );
                    
                } catch ( Exception e ) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure, releasing the connection opened above
                    // whenever it was created.
                    if( conn != null )
                        conn.disconnect();
                }
                return null;
            }
        };
        houseFileTask.execute(new String[]{""});
    }
    
    /**
     * Callback receiving the parsed master document, either replayed from cache on registration or
     * delivered after a download.
     */
    public interface MasterFileListener {
        void masterFileObtained( MasterFileGO masterFile );
    }
    
    public interface HouseFileListener {
        void houseFileObtained( HouseFileGO houseFile );
    }
    
    /**
     * Despite its name this registers rather than returns a listener; a non-null cached document
     * is delivered synchronously on the caller's thread before returning.
     */
    public void getBannerMasterFileListener( MasterFileListener listener ) {
        bannerMasterFileListener = listener;
        System.out.println( "MasterFileManager: obtaining Banner Master File" );
        if( masterFileGO != null ) {
            bannerMasterFileListener.masterFileObtained( masterFileGO );
        }
    }
    
    public void getInterstitialMasterFileListener( MasterFileListener listener ) {
        interstitialMasterFileListener = listener;
        System.out.println( "MasterFileManager: obtaining Interstitial Master File" );
        if( masterFileGO != null ) {
            interstitialMasterFileListener.masterFileObtained( masterFileGO );
        }
    }
    
    public void getBannerHouseFileListener( HouseFileListener listener ) {
        bannerHouseFileListener = listener;
        System.out.println( "MasterFileManager: obtaining Banner House File" );
        if( houseFileGO != null ) {
            bannerHouseFileListener.houseFileObtained( houseFileGO );
        }
    }
    
    public void getInterstitialHouseFileListener( HouseFileListener listener ) {
        interstitialHouseFileListener = listener;
        System.out.println( "MasterFileManager: obtaining Interstitial House File" );
        if( houseFileGO != null ) {
            interstitialHouseFileListener.houseFileObtained( houseFileGO );
        }
    }
    
    /**
     * Registers the interval listener and, when a master document is already cached, applies the
     * same package-name match as the download path, so the interval arrives whichever comes first.
     */
    public void getInterstitialInterval( InterstitialIntervalListener listener ) {
        interstitialIntervalListener = listener;
        if( masterFileGO != null ) {
            for( int i = 0; i < masterFileGO.interstitial.size; i++ ) {
                if( masterFileGO.interstitial.get( i ).app.equals( activity.getPackageName() ) ) {
                    interstitialIntervalListener.interstitialIntervalObtained( masterFileGO.interstitial.get( i ).interstitialInterval );
                }
            }
        }
    }
}
