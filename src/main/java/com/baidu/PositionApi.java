/*
 * Declares a Retrofit interface for a url-encoded position lookup and two multipart feedback
 * posts; each method returns a cold Single of the raw ResponseBody.
 */
package com.baidu;

import io.reactivex.Single;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PositionApi {
  // ----------------------- Position endpoints -----------------------

  @FormUrlEncoded
  @POST("v5/position/info")
  Single<ResponseBody> getPositionInfo(
      @Field("apinfo") String apinfo,
      @Field("coor") String coor
  );

  // ----------------------- Feedback endpoints -----------------------

  @POST("v4/?c=fb&e=tn")
  Single<ResponseBody> submitFeedbackTn(
      @Body MultipartBody body
  );

  /**
   * This posts to the same address with the same body type as ApiService.submitFeedback.
   */
  @POST("v4/?c=fb&e=an")
  Single<ResponseBody> submitAnswer(
      @Body MultipartBody body
  );
}
