/*
 * Retrofit declarations for Baidu's OAuth token endpoint and three OCR endpoints. Callers get an
 * access token with getAccessToken first. They then pass it as the access_token query parameter to
 * each recognition call, which posts the image as a form field.
 */
package norravio.android.dada.api.baidu;

import norravio.android.dada.ocr.model.AccessToken;
import norravio.android.dada.ocr.model.RecognitionResponse;
import norravio.android.dada.ocr.model.detail.ParagraphGroup;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Baidu OCR API
 */

public interface BaiduServer {
    /**
     * 获取授权接口(通用)
     */
    @POST("/oauth/2.0/token")
    Call<AccessToken> getAccessToken(@Query("grant_type") String grantType,
                                     @Query("client_id") String clientId,
                                     @Query("client_secret") String clientSecret);

    @FormUrlEncoded
    @POST("/rest/2.0/ocr/v1/doc_analysis")
    Call<RecognitionResponse> startOCR(@Query("access_token") String accessToken,
                                       @Field("image") String image, @Field("result_type") String result_type);

    /**
     * Returns ParagraphGroup rather than RecognitionResponse, and sends disp_formula as a boolean
     * form value.
     */
    @FormUrlEncoded
    @POST("/rest/2.0/ocr/v1/formula")
    Call<ParagraphGroup> startFormulaOCR(@Query("access_token") String accessToken,
                                         @Field("image") String image, @Field("disp_formula") boolean disp_formula);

    /**
     * Takes the same parameters and returns the same response type as startOCR, but posts to the
     * office document path.
     */
    @FormUrlEncoded
    @POST("/rest/2.0/ocr/v1/doc_analysis_office")
    Call<RecognitionResponse> startOCROffice(@Query("access_token") String accessToken,
                                             @Field("image") String image, @Field("result_type") String result_type);
}
