/*
 * Declares the Retrofit endpoints for the app server: login and token renewal, server context,
 * chat rooms, messages, attachments and speech helper requests. Most methods return an RxJava
 * Observable of BaseResp, so a request starts when it is subscribed to. downloadFile,
 * getMessageList and generateASR instead return a Call, which the caller must run itself with
 * execute or enqueue. monitorRoomMessageModified is marked @Streaming, so its body is read as it
 * arrives and is not buffered whole. An upload takes two calls: getFileUploadUrl gets the target
 * first, then fileUploadReport reports the result with the same file id.
 */
package norravio.android.dada.api.server;

import io.reactivex.Observable;

import norravio.android.dada.model.api.BaseResp;
import norravio.android.dada.model.api.CreateRoomBody;
import norravio.android.dada.model.api.FileUploadReportBody;
import norravio.android.dada.model.api.FileUploadReportResponse;
import norravio.android.dada.model.api.FileUploadUrlBody;
import norravio.android.dada.model.api.FileUploadUrlResponse;
import norravio.android.dada.model.api.GenerateACRBody;
import norravio.android.dada.model.api.GenerateACRResponse;
import norravio.android.dada.model.api.GenerateASRBody;
import norravio.android.dada.model.api.GenerateASRResponse;
import norravio.android.dada.model.api.JoinRoomBody;
import norravio.android.dada.model.api.LoginBody;
import norravio.android.dada.model.api.LoginResponse;
import norravio.android.dada.model.api.MsgListResponse;
import norravio.android.dada.model.api.OnePassLoginBody;
import norravio.android.dada.model.api.RoomShareResponse;
import norravio.android.dada.model.api.SendMessageBody;
import norravio.android.dada.model.api.SendMessageResponse;
import norravio.android.dada.model.api.SendVerifyCodeBody;
import norravio.android.dada.model.api.ServerConfig;
import norravio.android.dada.model.api.UpdateUserInfoBody;
import norravio.android.dada.model.learn.Room;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Every path begins with "/", so Retrofit resolves it against the root of the base URL's host. Any
 * path part of the base URL is dropped.
 */
public interface ApiServer {
    /**
     * 发送短信验证码
     */
    @POST("/api/user/send_v_code")
    Observable<BaseResp<Object>> sendVerifyCode(@Body SendVerifyCodeBody body);

    /**
     * 验证验证码并登陆
     */
    @POST("/api/user/login_with_ca")
    Observable<BaseResp<LoginResponse>> userSignUpOrLogin(@Body LoginBody body);

    /**
     * 运营商一键登录
     */
    @POST("/api/user/login_with_onepass")
    Observable<BaseResp<LoginResponse>> loginWithOnePass(@Body OnePassLoginBody body);

    /**
     * 续期 Access Token 有效期
     */
    @POST("/api/user/lease_renewal")
    Observable<BaseResp<LoginResponse>> tokenLeaseRenewal();

    /**
     * 获取服务端的上下文信息
     */
    @GET("/api/context")
    Observable<BaseResp<ServerConfig>> getContext();

    /**
     * 获取当前房间的信息
     */
    @GET("/api/chatroom/{room_id}/detail")
    Observable<BaseResp<Room>> getRoom(@Path("room_id") String roomId);

    /**
     * 创建一个房间
     */
    @POST("/api/chatroom/create")
    Observable<BaseResp<Room>> createRoom(@Body CreateRoomBody body);

    /**
     * 下载文件
     */
    @GET("/api/attachment/{file_id}/download")
    Call<ResponseBody> downloadFile(@Path("file_id") String fileId, @Query("sign") String sign);

    /**
     * 获取文件上传地址
     */
    @POST("/api/attachment/request-upload")
    Observable<BaseResp<FileUploadUrlResponse>> getFileUploadUrl(@Body FileUploadUrlBody body);

    /**
     * 文件上传报告
     */
    @POST("/api/attachment/{file_id}/report-upload")
    Observable<BaseResp<FileUploadReportResponse>> fileUploadReport(@Path("file_id") String fileId, @Body FileUploadReportBody body);

    /**
     * 监控当前房间内的新消息
     */
    @Streaming
    @GET("/api/chatroom/{room_id}/monitor")
    Observable<ResponseBody> monitorRoomMessageModified(@Path("room_id") String roomId, @Query("last_message_id") String lastId);

    /**
     * 获取当前房间下的消息列表
     */
    @GET("/api/chatroom/{room_id}/fetch_message")
    Call<BaseResp<MsgListResponse>> getMessageList(@Path("room_id") String roomId,
                                                   @Query("limit") int pageSize,
                                                   @Query("next_id") String lastIdInCurrentList,
                                                   @Query("order") String order);

    /**
     * 发送消息
     *
     * @param roomId 目标房间号
     * @param body   消息内容 可见 SendMessageBody
     */
    @POST("/api/chatroom/{room_id}/send_message")
    Observable<BaseResp<SendMessageResponse>> sendMessage(@Path("room_id") String roomId, @Body SendMessageBody body);

    /**
     * 根据房间号离开房间
     */
    @POST("/api/chatroom/{room_id}/exit")
    Observable<BaseResp<Object>> exitRoom(@Path("room_id") String roomId);

    /**
     * 提交用户信息
     */
    @POST("/api/user/{userId}/modify")
    Observable<BaseResp<LoginResponse.User>> updateUserInfo(@Path("userId") String userId, @Body UpdateUserInfoBody body);

    /**
     * Joins a room with the body from JoinRoomBody. That body sends the invitation code as
     * share_sign and the extra data as ext_data. The server responds with the joined Room.
     */
    @POST("/api/chatroom/join")
    Observable<BaseResp<Room>> joinRoom(@Body JoinRoomBody body);

    /**
     * 获取房间的邀请码
     */
    @GET("/api/chatroom/{room_id}/share")
    Observable<BaseResp<RoomShareResponse>> getRoomInvitationCode(@Path("room_id") String roomId);

    /**
     * Asks the server to prepare an ACR request. Unlike generateASR, this returns an Observable.
     */
    @POST("/api/helper/generate-acr-request")
    Observable<BaseResp<GenerateACRResponse>> generateACR(@Body GenerateACRBody generateACRBody);

    /**
     * Returns a Call rather than an Observable, so the caller chooses whether to run it
     * synchronously or asynchronously.
     */
    @POST("/api/helper/generate-asr-request")
    Call<BaseResp<GenerateASRResponse>> generateASR(@Body GenerateASRBody body);
}
