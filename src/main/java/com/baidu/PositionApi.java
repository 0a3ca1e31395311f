package com.baidu;

/**
 * A separate service. Its paths are relative to the base URL it is built with.
 */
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
   * Same path as ApiService.submitFeedback. The body is built by the caller.
   */
  @POST("v4/?c=fb&e=an")
  Single<ResponseBody> submitAnswer(
      @Body MultipartBody body
  );
}
