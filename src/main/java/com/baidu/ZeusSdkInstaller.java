/*
 * Asks a cloud endpoint, through ZeusSdkRequest, which Zeus webkit package matches a given
 * version, downloads the returned file into the app cache and hands it to BdSailor to install. The
 * request posts a form-encoded JSON array and decodes the reply as UTF-8. It passes the reply to a
 * UiCallback on a pool thread, where ZeusSdkInfo reads the first entry of its data array. Failures
 * along the way record stat 2786 with the caller's version code, and a successful install records
 * 2802 with the package id. The downloaded file is deleted once BdSailor reports either install
 * outcome.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.webkit.loader.IWebkitLoaderListener;
import com.baidu.webkit.sdk.WebViewFactory;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.ResponseBody;

public class ZeusSdkInstaller
{
  /**
   * Here reserved, not secondaryId, is sent as the request's id field, because ZeusSdkRequest
   * takes its last constructor argument as the resource id.
   */
  public static void checkAndInstallZeus(final long versionCode, long secondaryId, long reserved)
  {
    new ZeusSdkRequest(new UiCallback()
    {
      public void toUI(int what, String[] results)
      {
        // Missing results, which the request also delivers when reading or decoding the body
        // throws, count as a failed check.
        if ((results == null) || (results.length <= 0))
        {
          InputCoreManager.statsRecorder.record((short)2786, versionCode);
          return;
        }
        final ZeusSdkInfo info = ZeusSdkInfo.fromJson(results[0]);
        // An empty or null file URL ends the flow without recording a stat. This happens when the
        // reply had no data entry or failed to parse.
        if (TextUtils.isEmpty(info.fileUrl))
        {
          return;
        }
        // The cache file is named by the current time in milliseconds, so each call writes to its
        // own path.
        final String localPath = InputCoreManager.getApplication().getCacheDir().getAbsolutePath() + File.separator + System.currentTimeMillis();
        DownloadRequest.Params params = new DownloadRequest.Params(info.fileUrl, localPath);
        params.showProgress = false;
        DownloadTask downloader = new DownloadTask(InputCoreManager.getApplication(), params, (byte)9, new Downloader.StateListener()
        {
          public void onStateChange(final Downloader task, int state)
          {
            // State 3 is the only state either branch acts on, and the task's success flag decides
            // between installing and recording a failure.
            if ((state == 3) && (task.isSuccess()))
            {
              WebViewFactory.initOnAppStart(InputCoreManager.getApplication(), false);
              BdSailor.getInstance().init(InputCoreManager.getApplication(), null);
              BdSailor.getInstance().initWebkit(InputCoreManager.getApplication().getPackageName(), false);
              // The listener is registered before installZeusFromDownload so the install result
              // reaches it. Both install outcomes delete the downloaded file and destroy the
              // BdSailor instance.
              BdSailor.getInstance().addListener(new IWebkitLoaderListener()
              {
                public void onInstallZeusSDKFailed(byte type, String message)
                {
                  InputCoreManager.statsRecorder.record((short)2786, versionCode);
                  FileUtils.delete(localPath);
                  BdSailor.getInstance().destroy();
                }
                
                public void onInstallZeusSDKSuccess(byte type)
                {
                  InputCoreManager.statsRecorder.record((short)2802, info.mId);
                  FileUtils.delete(localPath);
                  BdSailor.getInstance().destroy();
                }
                
                public void onLoadSysSDKFailed() {}
                
                public void onLoadSysSDKSuccess() {}
                
                public void onLoadZeusSDKFailed() {}
                
                public void onLoadZeusSDKSuccess() {}
              });
              BdSailor.getInstance().installZeusFromDownload(localPath);
              return;
            }
            if ((state == 3) && (!task.isSuccess()))
            {
              InputCoreManager.statsRecorder.record((short)2786, versionCode);
              return;
            }
          }
        });
        downloader.setRetryPolicy(4, -1);
        downloader.setShowToast(false);
        downloader.start();
      }
    }, versionCode, secondaryId, reserved).execute();
  }
  
  static class ZeusSdkInfo
  {
    public String fileUrl;
    public int mId;
    public int versionCode;

    private ZeusSdkInfo() {}
    
    /**
     * Only the first element of data is read. A JSONException is swallowed and leaves the fields
     * at their defaults: a null URL and zero ids.
     */
    public static ZeusSdkInfo fromJson(String json)
    {
      ZeusSdkInfo info = new ZeusSdkInfo();
      try
      {
        JSONArray data = new JSONObject(json).optJSONArray("data");
        if (data.length() > 0)
        {
          JSONObject item = data.optJSONObject(0);
          info.mId = item.optInt("id");
          info.versionCode = item.optInt("version_code");
          info.fileUrl = item.optString("file");
        }
      }
      catch (JSONException e) {}
      return info;
    }
  }
  
  static class ZeusSdkRequest
  {
    private UiCallback callback;
    private long resourceId;
    private long secondaryId;
    private long versionCode;
    
    public ZeusSdkRequest(UiCallback callback, long versionCode, long secondaryId, long resourceId)
    {
      this.callback = callback;
      this.versionCode = versionCode;
      this.secondaryId = secondaryId;
      this.resourceId = resourceId;
    }
    
    /**
     * The subscriber runs on the pool executor, so the UiCallback is invoked from that thread.
     */
    public void execute()
    {
      CloudApi.postRawEncoded(buildRequestBody()).observeOn(ThreadPools.getPoolExecutor()).subscribe(new Callback()
      {
        public void handleResponse(ResponseBody body)
        {
          try
          {
            // A null body makes onResponse throw while building the string, so control lands in
            // the catch and the callback gets null results.
            if (body == null) {
              ZeusSdkRequest.this.onResponse(null);
            } else {
              ZeusSdkRequest.this.onResponse(body.bytes());
            }
          }
          catch (Exception e)
          {
            if (ZeusSdkRequest.this.callback != null) {
              ZeusSdkRequest.this.callback.toUI(0, null);
            }
          }
        }
        
        public void onFailure(int code, String message) {}
        
        public void onSuccess(Object result)
        {
          handleResponse((ResponseBody)result);
        }
      });
    }
    
    protected byte[] buildRequestBody()
    {
      JSONArray jsonArray = new JSONArray();
      JSONObject jsonObject = new JSONObject();
      try
      {
        jsonObject.put("id", this.resourceId);
        jsonObject.put("version_code", this.versionCode);
        jsonArray.put(jsonObject);
      }
      catch (JSONException e) {}
      // For resource id 5 and version 12 the body is cks=[{"id":5,"version_code":12}], encoded
      // with the platform default charset.
      return ("cks=" + jsonArray.toString()).getBytes();
    }
    
    protected void onResponse(byte[] data)
      throws Exception
    {
      // The whole reply is passed on as a single-element array, which toUI reads as results[0].
      String response = new String(data, "UTF-8");
      if (this.callback != null) {
        this.callback.toUI(0, new String[] { response });
      }
    }
  }
}
