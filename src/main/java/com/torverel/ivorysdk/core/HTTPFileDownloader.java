/*
 * Downloads one file on an `AsyncTask` background thread and reports the outcome to native code.
 * `RunHTTPFileDownloader` starts a task with three string arguments. The task sends a conditional
 * request with the cached ETag. When the server returns that same ETag, it asks native code to
 * load its cached copy. Otherwise it reads the body and hands the bytes and the new ETag to
 * `OnHTTPFileDownloaded`. Failures go to `OnHTTPFileDownloadError` with the same file name.
 */
package com.torverel.ivorysdk.core;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPFileDownloader
  extends AsyncTask<String, Void, Void>
{
  public String _url;
  
  /**
   * The handle must be a task returned by `RunHTTPFileDownloader`, or the cast throws;
   * `cancel(true)` may interrupt the running background thread.
   */
  public static void CancelHTTPFileDownloader(@NonNull Object downloader)
  {
    ((HTTPFileDownloader)downloader).cancel(true);
  }
  
  /**
   * `execute` queues the task on AsyncTask's default serial executor, so downloads started this
   * way run one after another.
   */
  public static HTTPFileDownloader RunHTTPFileDownloader(String... args)
  {
    HTTPFileDownloader downloader = new HTTPFileDownloader();
    downloader.execute(args);
    return downloader;
  }
  
  // Arguments: file name inside the Ivory directory, URL to download from, ETag of the cached copy
  @Override
  protected Void doInBackground(String... params)
  {
    String fileName = params[0];
    String fileUrl = params[1];
    String cachedETag = params[2];
    InputStream inputStream = null;
    HttpURLConnection connection = null;
    try
    {
      URL url = new URL(fileUrl);
      connection = (HttpURLConnection)url.openConnection();
      // The 10-second timeouts apply to connecting and to each single read separately.
      connection.setUseCaches(true);
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      PlatformHelper helper = PlatformHelper.Instance;
      helper.FileExists(helper.GetIvoryDirectory() + fileName);
      // Only ask for a conditional download when a local copy exists
      if (helper.FileExists(helper.GetIvoryDirectory() + fileName) && cachedETag != null && !cachedETag.isEmpty()) {
        connection.setRequestProperty("If-None-Match", cachedETag);
      }
      connection.connect();
      // Stays empty when the server sends no ETag, so a non-empty cached ETag cannot match it and
      // the cache is skipped.
      String responseETag = "";
      if (connection.getHeaderField("ETag") != null && !connection.getHeaderField("ETag").isEmpty()) {
        responseETag = connection.getHeaderField("ETag");
      }
      boolean loadedFromCache;
      // The cache is used only when the server's ETag equals the cached one; if the native load
      // fails, a 200 response's body is read instead.
      if (cachedETag != null && !cachedETag.isEmpty() && cachedETag.equals(responseETag)) {
        loadedFromCache = TryLoadDataFromCache(fileName);
      } else {
        loadedFromCache = false;
      }
      if (loadedFromCache)
      {
        OnHTTPFileLoadedFromCache(fileName);
        return null;
      }
      // Any status other than 200 is reported as an error without reading the body: a 304 that
      // the cache could not answer has no body to hand on.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
      {
        OnHTTPFileDownloadError(fileName);
        return null;
      }
      inputStream = connection.getInputStream();
      try
      {
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while (true)
        {
          int read = inputStream.read(buffer);
          // `read` returns -1 at end of stream and never 0 for a non-empty buffer, so the loop
          // ends only when the body is exhausted.
          if (read <= 0) {
            break;
          }
          outputStream.write(buffer, 0, read);
        }
        // `toByteArray` returns a fresh copy on each call, so the length passed equals the array's
        // length.
        OnHTTPFileDownloaded(fileName, responseETag, outputStream.toByteArray(), outputStream.toByteArray().length);
      }
      catch (IOException readException)
      {
        PlatformHelper.Instance.LogErrorNative("Failed while reading bytes from " + url.toExternalForm() + ":" + readException.getMessage());
        readException.printStackTrace();
        OnHTTPFileDownloadError(fileName);
      }
    }
    catch (Exception exception)
    {
      // Covers malformed URLs, connect failures and timeouts; `fileName` is bound before the try,
      // so the error callback still names the file.
      PlatformHelper.Instance.LogErrorNative("Exception when downloading file:\n" + exception.getMessage());
      OnHTTPFileDownloadError(fileName);
    }
    finally
    {
      // Runs after the early returns too, closing the stream and connection on every path.
      if (inputStream != null) {
        try
        {
          inputStream.close();
        }
        catch (IOException closeException)
        {
          closeException.printStackTrace();
        }
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
    return null;
  }
  
  public native void OnHTTPFileDownloadError(String fileName);
  
  public native void OnHTTPFileDownloaded(String fileName, String eTag, byte[] data, int length);
  
  public native void OnHTTPFileLoadedFromCache(String fileName);
  
  public native boolean TryLoadDataFromCache(String fileName);
}
