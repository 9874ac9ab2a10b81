/*
 * Runs one HTTP request for native code and reports it through native callbacks. The caller builds
 * a task for a URL, adds headers and a method, then calls `StartTask`. `StartTask` connects,
 * uploads any body, and reads the response or error body on a new single-thread executor. On
 * success `OnResponse` comes first, then `OnProgress` at zero and after each chunk. Failures call
 * `OnError`, and `OnCompleted` runs last in every case, after which `GetData` holds what was
 * captured.
 */
package com.torverel.ivorysdk.core;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class NativeHTTPTaskInstance
{
  /**
   * Null until the worker assigns it; it holds the response body on success or the error body,
   * possibly empty, on failure.
   */
  private byte[] _data;
  private final HttpURLConnection _httpURLConnection;
  /**
   * Starts `Suspended`, becomes `Running` once connect succeeds and `Completed` when the worker
   * finishes; `Canceling` is never assigned here.
   */
  private State _state;
  
  NativeHTTPTaskInstance(@NonNull URL url)
    throws IOException
  {
    this._data = null;
    this._state = State.Suspended;
    this._httpURLConnection = ((HttpURLConnection)url.openConnection());
  }
  
  void AddHeaderFields(@NonNull HashMap<String, String> headers)
  {
    for (Map.Entry<String, String> entry : headers.entrySet())
    {
      // `addRequestProperty` appends rather than replaces, so a repeated key keeps its earlier
      // values as well.
      this._httpURLConnection.addRequestProperty(entry.getKey(), entry.getValue());
    }
  }
  
  byte[] GetData()
  {
    return this._data;
  }
  
  String GetDataString()
  {
    byte[] data = this._data;
    if (data != null) {
      return new String(data, StandardCharsets.UTF_8);
    }
    return "";
  }
  
  byte GetState()
  {
    // The ordinal follows State's declaration order (Running 0, Suspended 1, Canceling 2,
    // Completed 3), so reordering the enum changes what native code reads.
    return (byte)this._state.ordinal();
  }
  
  // Writes the method field directly, also on every wrapped connection, since setRequestMethod rejects PATCH
  void RecursiveSetRequestMethod(@NonNull String method, @NonNull HttpURLConnection connection)
    throws NoSuchFieldException, IllegalAccessException
  {
    // Looked up on `HttpURLConnection` itself, so it applies to any subclass; wrapped connections
    // among the class's own declared fields are set before the outer one.
    Field methodField = HttpURLConnection.class.getDeclaredField("method");
    methodField.setAccessible(true);
    Field[] fields = connection.getClass().getDeclaredFields();
    int count = fields.length;
    for (int i = 0; i < count; i++)
    {
      Field field = fields[i];
      if (HttpURLConnection.class.isAssignableFrom(field.getType()))
      {
        field.setAccessible(true);
        HttpURLConnection innerConnection = (HttpURLConnection)field.get(connection);
        if (innerConnection != null)
        {
          methodField.set(innerConnection, method);
          RecursiveSetRequestMethod(method, innerConnection);
        }
      }
    }
    methodField.set(connection, method);
  }
  
  void SetRequestMethod(@NonNull String method)
    throws NoSuchFieldException, IllegalAccessException, ProtocolException
  {
    if (method.equals("PATCH"))
    {
      // `setRequestMethod` refuses changes once connected, and the same check is made here by
      // reading the private connected flag.
      Field connectedField = URLConnection.class.getDeclaredField("connected");
      connectedField.setAccessible(true);
      if (!connectedField.getBoolean(this._httpURLConnection))
      {
        RecursiveSetRequestMethod(method, this._httpURLConnection);
        return;
      }
      throw new ProtocolException("Can't reset method: already connected");
    }
    this._httpURLConnection.setRequestMethod(method);
  }
  
  void StartTask(@Nullable final byte[] requestBody)
    throws IllegalStateException, RejectedExecutionException, NullPointerException, ProtocolException, NoSuchFieldException, IllegalAccessException
  {
    if (requestBody != null)
    {
      // Output is enabled only when a body is given, and the current method is then applied again
      // through `SetRequestMethod`, so an earlier PATCH passes the reflective path once more.
      String requestMethod = this._httpURLConnection.getRequestMethod();
      this._httpURLConnection.setDoOutput(true);
      SetRequestMethod(requestMethod);
    }
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          _httpURLConnection.connect();
          // Set only after connect returns, so a task that never connects goes straight from
          // `Suspended` to `Completed`.
          _state = State.Running;
          if (requestBody != null)
          {
            OutputStream outputStream = _httpURLConnection.getOutputStream();
            outputStream.write(requestBody);
            outputStream.flush();
          }
          OnResponse("", _httpURLConnection.getURL().toString(), _httpURLConnection.getResponseCode());
          // For a status of 400 or above this throws, sending control to the catch block after
          // `OnResponse` has already fired.
          InputStream inputStream = _httpURLConnection.getInputStream();
          long contentLength;
          // Both return -1 when the length is unknown, so `totalBytes` can be -1 in every progress
          // report.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            contentLength = _httpURLConnection.getContentLength();
          } else {
            contentLength = _httpURLConnection.getContentLengthLong();
          }
          OnProgress(0L, contentLength);
          ByteArrayOutputStream stream = new ByteArrayOutputStream();
          byte[] buffer = new byte[4096];
          while (true)
          {
            int read = inputStream.read(buffer);
            if (read <= 0) {
              break;
            }
            stream.write(buffer, 0, read);
            // Reports the running total, for example 4096 and then 5096 after chunks of 4096 and
            // 1000 bytes.
            OnProgress(stream.size(), contentLength);
          }
          _data = stream.toByteArray();
        }
        catch (Exception exception)
        {
          // Keep the error body as the task's data
          try
          {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // getErrorStream is null when there is no error body, for example after a failed
            // connect; the data is then empty. Without a response code (a failed connect) the
            // error is reported with -1, as getResponseCode gives when none can be discerned.
            InputStream errorStream = _httpURLConnection.getErrorStream();
            while (errorStream != null)
            {
              int read = errorStream.read(buffer);
              if (read <= 0) {
                break;
              }
              stream.write(buffer, 0, read);
            }
            _data = stream.toByteArray();
            OnError(_httpURLConnection.getResponseCode(), _httpURLConnection.getResponseMessage());
          }
          catch (Exception errorStreamException)
          {
            exception.printStackTrace();
            errorStreamException.printStackTrace();
            // Here `_data` stays null, so `GetDataString` gives an empty string.
            OnError(-1, exception.getMessage());
          }
        }
        finally
        {
          // By the time `OnCompleted` fires, the connection is closed and `_data` holds whatever
          // was captured.
          _httpURLConnection.disconnect();
          _state = State.Completed;
          OnCompleted();
        }
      }
    });
    // The worker thread ends once the request is done.
    executor.shutdown();
  }
  
  private native void OnCompleted();
  
  private native void OnError(long responseCode, String responseMessage);
  
  private native void OnProgress(long bytesReceived, long totalBytes);
  
  private native void OnResponse(String headers, String url, long responseCode);
  
  private static enum State
  {
    Running,  Suspended,  Canceling,  Completed;
    
    private State() {}
  }
}
