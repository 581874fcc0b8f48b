/*
 * Wraps the app's REST endpoints in one lazily created singleton: each method packs its arguments
 * into a request bean or parameter list, picks a fixed path, and hands both to RestClient along
 * with a response parser that turns the reply into the returned object. The login and registration
 * methods also keep client state. updateLoginState writes credentials into AdLayoutConfig before
 * the request is sent; on success, setSessionId persists the session to MemoryProvider and
 * handleLoginResult clears the cache and records the user id and push setting. getSessionId
 * reloads the session from that provider, so once a value is written, the stored row is what
 * callers read. Many methods that return Boolean or Integer turn a null parse result into false or
 * a default, while others unbox it directly. The trailing methods are alternate names that forward
 * to the upload calls.
 */
package com.videogo.restful;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.data.messages.CommentMessage;
import com.oblatix.sports.data.messages.FavourMessage;
import com.oblatix.sports.data.messages.NoticeMessage;
import com.oblatix.sports.providers.MemoryProvider;
import com.videogo.camera.CameraInfoEx;
import com.videogo.device.DeviceInfoEx;
import com.videogo.device.SearchDeviceInfo;
import com.videogo.restful.UploadProgress.ProgressListener;
import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.AddDev;
import com.videogo.restful.bean.req.AddVodComment;
import com.videogo.restful.bean.req.AddVodPlayCount;
import com.videogo.restful.bean.req.BaseCameraInfo;
import com.videogo.restful.bean.req.CheckSmsCode;
import com.videogo.restful.bean.req.CountInfo;
import com.videogo.restful.bean.req.DeleteVod;
import com.videogo.restful.bean.req.Follow;
import com.videogo.restful.bean.req.GetLiveInfo;
import com.videogo.restful.bean.req.GetSmsBind;
import com.videogo.restful.bean.req.GetSmsRegister;
import com.videogo.restful.bean.req.GetSmsResetPwd;
import com.videogo.restful.bean.req.GetSquareCameraInfo;
import com.videogo.restful.bean.req.GetSquareComment;
import com.videogo.restful.bean.req.GetVodListParams;
import com.videogo.restful.bean.req.LoginInfo;
import com.videogo.restful.bean.req.ModifyPwdInfo;
import com.videogo.restful.bean.req.RegistInfo;
import com.videogo.restful.bean.req.Relationship;
import com.videogo.restful.bean.req.ResetPwdInfo;
import com.videogo.restful.bean.req.SaveSquareComment;
import com.videogo.restful.bean.req.SearchInfo;
import com.videogo.restful.bean.req.SquareShareInfo;
import com.videogo.restful.bean.req.UpLoadAliCloudInfo;
import com.videogo.restful.bean.req.UpdateAvatar;
import com.videogo.restful.bean.req.push.PushSwitch;
import com.videogo.restful.bean.req.vod.AddVideoInfo;
import com.videogo.restful.bean.req.vod.UploadVideoBytes;
import com.videogo.restful.bean.req.vod.UploadVideoCoverBytes;
import com.videogo.restful.bean.req.vod.UploadVideoDomainPorts;
import com.videogo.restful.bean.req.vod.UploadVideoOffset;
import com.videogo.restful.bean.resp.AddData;
import com.videogo.restful.bean.resp.BaseVideoInfo;
import com.videogo.restful.bean.resp.CameraItem;
import com.videogo.restful.bean.resp.CameraUpgradeInfo;
import com.videogo.restful.bean.resp.FriendDynamicsVideoInfo;
import com.videogo.restful.bean.resp.LiveInfo;
import com.videogo.restful.bean.resp.LoginRespData;
import com.videogo.restful.bean.resp.MessageCount;
import com.videogo.restful.bean.resp.RegisterRespInfo;
import com.videogo.restful.bean.resp.RemoteVersion;
import com.videogo.restful.bean.resp.RetrievePwdRespInfo;
import com.videogo.restful.bean.resp.ServerInfo;
import com.videogo.restful.bean.resp.push.PushRegistInfo;
import com.videogo.restful.bean.req.push.PushLogout;
import com.videogo.restful.bean.req.push.PushRegist;
import com.videogo.restful.model.push.LogoutPushResp;
import com.videogo.restful.model.push.RegistPushResp;
import com.videogo.restful.bean.resp.SearchDevice;
import com.videogo.restful.bean.resp.SquareCommentInfo;
import com.videogo.restful.bean.resp.TalentUserInformation;
import com.videogo.restful.bean.resp.UpLoadAliCloudFileInfoResp;
import com.videogo.restful.bean.resp.UserDto;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.restful.bean.resp.VodInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;
import com.videogo.restful.model.accountmgr.LoginReq;
import com.videogo.restful.model.accountmgr.LoginResp;
import com.videogo.restful.model.accountmgr.LogoutReq;
import com.videogo.restful.model.accountmgr.LogoutResp;
import com.videogo.restful.model.accountmgr.ModifyPwdReq;
import com.videogo.restful.model.accountmgr.ModifyPwdResp;
import com.videogo.restful.model.accountmgr.RegisterReq;
import com.videogo.restful.model.accountmgr.RegisterResp;
import com.videogo.restful.model.accountmgr.ResetPwdReq;
import com.videogo.restful.model.accountmgr.ResetPwdResp;
import com.videogo.restful.model.accountmgr.UpdateAvatarReq;
import com.videogo.restful.model.accountmgr.UpdateAvatarResp;
import com.videogo.restful.model.accountmgr.VerifySmsCodeReq;
import com.videogo.restful.model.accountmgr.VerifySmsCodeResp;
import com.videogo.restful.model.devicemgr.AddDevReq;
import com.videogo.restful.model.devicemgr.AddDevResp;
import com.videogo.restful.model.devicemgr.SearchBySerialReq;
import com.videogo.restful.model.devicemgr.SearchBySerialResp;
import com.videogo.restful.model.other.CheckVersionReq;
import com.videogo.restful.model.other.CheckVersionResp;
import com.videogo.restful.model.other.GetSmsCodeForBindReq;
import com.videogo.restful.model.other.GetSmsCodeForBindResp;
import com.videogo.restful.model.other.GetSmsCodeForRegisterReq;
import com.videogo.restful.model.other.GetSmsCodeForRegisterResp;
import com.videogo.restful.model.other.GetSmsCodeForResetPwdReq;
import com.videogo.restful.model.other.GetSmsCodeForResetPwdResp;
import com.videogo.restful.model.push.SetPushOnReq;
import com.videogo.restful.model.push.SetPushOnResp;
import com.videogo.restful.model.social.AddSquareLikeReq;
import com.videogo.restful.model.social.AddSquareLikeResp;
import com.videogo.restful.model.social.AddViewdCountReq;
import com.videogo.restful.model.social.AddViewdCountResp;
import com.videogo.restful.model.social.GetSquareCameraReq;
import com.videogo.restful.model.social.GetSquareCameraResp;
import com.videogo.restful.model.social.GetSquareCommentReq;
import com.videogo.restful.model.social.GetSquareCommentResp;
import com.videogo.restful.model.social.SaveSquareCommentReq;
import com.videogo.restful.model.social.SaveSquareCommentResp;
import com.videogo.restful.model.social.SquareShareReq;
import com.videogo.restful.model.social.SquareShareResp;
import com.videogo.restful.model.vod.AddVideoResp;
import com.videogo.restful.model.vod.AddVodCommentReq;
import com.videogo.restful.model.vod.AddVodCommentResp;
import com.videogo.restful.model.vod.AddVodPlayCountReq;
import com.videogo.restful.model.vod.AddVodPlayCountResp;
import com.videogo.restful.model.vod.CheckCameraUpgrade;
import com.videogo.restful.model.vod.DeleteVodReq;
import com.videogo.restful.model.vod.DeleteVodResp;
import com.videogo.restful.model.vod.FollowReq;
import com.videogo.restful.model.vod.FollowResp;
import com.videogo.restful.model.vod.GetDynamicCount;
import com.videogo.restful.model.vod.GetFollowerList;
import com.videogo.restful.model.vod.GetFollowerList.Follower;
import com.videogo.restful.model.vod.GetFriendVideoList;
import com.videogo.restful.model.vod.GetLiveInfoReq;
import com.videogo.restful.model.vod.GetLiveInfoResp;
import com.videogo.restful.model.vod.GetMessageCount;
import com.videogo.restful.model.vod.GetMyVideoList;
import com.videogo.restful.model.vod.GetMyVideoListResp;
import com.videogo.restful.model.vod.GetPersonVideoList;
import com.videogo.restful.model.vod.GetRelationshipReq;
import com.videogo.restful.model.vod.GetRelationshipResp;
import com.videogo.restful.model.vod.GetSelectedVideoList;
import com.videogo.restful.model.vod.GetTalentPerson;
import com.videogo.restful.model.vod.GetUpLoadAliCloudFileInfoReq;
import com.videogo.restful.model.vod.GetUpLoadAliCloudFileInfoResp;
import com.videogo.restful.model.vod.GetUpLoadAliCloudReq;
import com.videogo.restful.model.vod.GetUpLoadAliCloudResp;
import com.videogo.restful.model.vod.GetUpLoadCloudTypeReq;
import com.videogo.restful.model.vod.GetUpLoadCloudTypeResp;
import com.videogo.restful.model.vod.GetUploadDomainPortReq;
import com.videogo.restful.model.vod.GetUploadDomainPortsResp;
import com.videogo.restful.model.vod.GetUserInformation;
import com.videogo.restful.model.vod.GetVideoBanner;
import com.videogo.restful.model.vod.GetVideoBanner.VideoBanner;
import com.videogo.restful.model.vod.GetVideoCategoryList;
import com.videogo.restful.model.vod.GetVideoCategoryList.VideoCategoryInfor;
import com.videogo.restful.model.vod.GetVideoIsLiked;
import com.videogo.restful.model.vod.GetVideoLikeList;
import com.videogo.restful.model.vod.GetVodCommentList;
import com.videogo.restful.model.vod.GetVodInfo;
import com.videogo.restful.model.vod.GetVodListReq;
import com.videogo.restful.model.vod.GetVodListResp;
import com.videogo.restful.model.vod.QueryPerson;
import com.videogo.restful.model.vod.Report;
import com.videogo.restful.model.vod.UpdateUserBgImg;
import com.videogo.restful.model.vod.UpdateUserInfo;
import com.videogo.restful.model.vod.UploadVideoCoverResp;
import com.videogo.restful.model.vod.UploadVideoResp;
import com.videogo.restful.model.vod.VodLike;
import com.videogo.user.UserInfoHolder;
import com.videogo.util.MD5Util;
import com.videogo.util.AdLayoutConfig;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoGoNetSDK {
    /**
     * Log tag built from this class through the app's Logger; setSessionId logs under it.
     */
    private static final String TAG = Logger.tagFor(VideoGoNetSDK.class);
    /**
     * Single shared instance, created on the first getInstance call and never replaced afterwards.
     */
    private static VideoGoNetSDK instance;
    /**
     * In-memory copy of the session. It is volatile, so a thread reading it outside the
     * synchronized accessors sees the latest write. setSessionId writes it through to the account
     * row, and getSessionId refreshes it from there.
     */
    private volatile String sessionId = "";
    /**
     * Holds whether the last login reply carried sportsFlag 1. It starts true, is overwritten by
     * each successful login path, and is read back through getSportsUser.
     */
    private boolean sportsUser = true;
    /**
     * Emptied by clearCache when non-null; clearCache runs on every handled login result and on
     * logout.
     */
    private List<String> cache = null;
    private String cursor = null;
    /**
     * Reset to 0 by clearCache together with the cache list.
     */
    private long lastSyncTime = 0L;
    private String pendingAccount = "";
    private long lastRefreshTime = 0L;

    /**
     * Lazy singleton. It is synchronized so that two threads making the first call at the same
     * time still get the same object.
     */
    public synchronized static VideoGoNetSDK getInstance() {
        if(instance == null) {
            instance = new VideoGoNetSDK();
        }
        return instance;
    }

    /**
     * Asks how many friend-dynamic items relate to the given createTime. The params bean carries
     * only the timestamp, and the Integer that GetDynamicCountResp yields is unboxed into the
     * returned count.
     */
    public int getDynamicCount(long timestamp) throws VideoGoNetSDKException {
        int res = 0;
        GetDynamicCount.GetDynamicCountParams params = new GetDynamicCount.GetDynamicCountParams();
        params.createTime = timestamp;
        BaseResponse response = new GetDynamicCount.GetDynamicCountResp();
        return ((Integer)RestClient.getInstance().request(params, "/vod/api/dynamic/count", response)).intValue();
    }

    /**
     * Builds a name-value parameter list from the info bean rather than sending the bean itself,
     * and unboxes the Integer parsed by GetSquareCameraResp.
     */
    public int getSquareCamera(GetSquareCameraInfo info) {
        List<NameValuePair> params = new GetSquareCameraReq().buildParams(info);
        BaseResponse response = new GetSquareCameraResp();
        return ((Integer)RestClient.getInstance().request(params, "/api/square/getSquareCamera", response)).intValue();
    }

    /**
     * Registers an account and then treats the result as a login. Credentials go to
     * updateLoginState before anything is sent, so AdLayoutConfig holds the password as typed
     * while the request carries only its MD5 hash.
     */
    public RegisterRespInfo regist(SDKRegistInfo registInfo) {
        this.updateLoginState(registInfo.getAccount(), registInfo.getPassword(), registInfo.getSessionKey());
        RegistInfo registRequest = new RegistInfo();
        registRequest.setAppVersion(registInfo.getAppVersion());
        registRequest.setEmail(registInfo.getEmail());
        registRequest.setProvince(registInfo.getProvince());
        registRequest.setCountryCode(registInfo.getCountryCode());
        // When AdLayoutConfig says to use the account as the nickname, the account replaces the
        // supplied nickname. The same flag, on the verify-code line below, sends an empty code
        // instead of the account.
        registRequest.setNickName(AdLayoutConfig.getInstance().useAccountAsNickName()?registInfo.getAccount():registInfo.getNickName());
        registRequest.setMobile(registInfo.getMobile());
        registRequest.setCity(registInfo.getCity());
        registRequest.setDeviceModel(registInfo.getDeviceModel());
        // A session key stands in for the password. With a key present, no password is set on the
        // request at all; without one, the MD5 hash of the password is sent instead of the text
        // itself.
        if(TextUtils.isEmpty(registInfo.getSessionKey())) {
            registRequest.setPassword(MD5Util.md5(registInfo.getPassword()));
        }

        registRequest.setVerifyCode(AdLayoutConfig.getInstance().useAccountAsNickName()?"":registInfo.getAccount());
        registRequest.setClientType(registInfo.getClientType());
        registRequest.setUserName(registInfo.getUserName());
        registRequest.setUserType(registInfo.getUserType());
        registRequest.setBirthday(registInfo.getSessionKey());
        registRequest.setSignature(registInfo.getSignature());
        registRequest.setAvatarUrl(registInfo.getAvatarUrl());
        registRequest.setGender(registInfo.getGender());
        List params = (new RegisterReq()).buildRegisterParams(registRequest);
        BaseResponse response = new RegisterResp();
        RegisterRespInfo res = (RegisterRespInfo)RestClient.getInstance().request(params, "/api/user/regist", response);
        // A non-empty register code becomes the session, which setSessionId also writes to the
        // account row. An empty code leaves the earlier session in place.
        if(!TextUtils.isEmpty(res.getRegisterCode())) {
            this.setSessionId(res.getRegisterCode());
        }

        // Push is switched on for each new registration. handleLoginResult may then set it again
        // from the cached user profile.
        AdLayoutConfig.getInstance().setPushEnabled(true, true);
        // The server's register account is stored as the user id and the typed account as the
        // login name. The null session key leaves the stored password untouched.
        this.handleLoginResult(res.getRegisterAccount(), registInfo.getAccount(), null);
        return res;
    }

    /**
     * Requests an SMS code for a password reset. The temp token, account and phone travel together
     * in one GetSmsResetPwd bean, and the reply parses to RetrievePwdRespInfo.
     */
    public RetrievePwdRespInfo requestResetPwdSms(String tempToken, String account, String phone) {
        GetSmsResetPwd getSmsResetPwdParams = new GetSmsResetPwd();
        getSmsResetPwdParams.setTempToken(tempToken);
        getSmsResetPwdParams.setAccount(account);
        getSmsResetPwdParams.setPhone(phone);

        List params = (new GetSmsCodeForResetPwdReq()).buildGetSmsCodeForResetPwdParams(getSmsResetPwdParams);
        BaseResponse response = new GetSmsCodeForResetPwdResp();
        return (RetrievePwdRespInfo)RestClient.getInstance().request(params, "/api/other/smsCode/reset", response);
    }

    /**
     * Returns the parsed response object itself rather than a value extracted from it; the
     * parameter list comes from GetSquareCommentReq.
     */
    public GetSquareCommentResp getSquareComments(GetSquareComment getSquareComment) {
        return (GetSquareCommentResp)RestClient.getInstance().request((new GetSquareCommentReq()).buildParams(getSquareComment), "/api/square/comment/list", new GetSquareCommentResp());
    }

    /**
     * Same pattern as getSquareComments: the caller's bean is turned into parameters and the whole
     * SquareShareResp comes back.
     */
    public SquareShareResp shareSquare(SquareShareInfo squareShareInfo) {
        return (SquareShareResp)RestClient.getInstance().request((new SquareShareReq()).buildParams(squareShareInfo), "/api/square/share", new SquareShareResp());
    }

    /**
     * Posts a comment or a reply to a video. replyId goes out as parentId, and the replyNickname
     * argument is stored in the replyContent field. addVodCommentNoDetail sends only the video,
     * content and parent.
     */
    public GetVodCommentList.VodCommentInfo addVodComment(String videoId, String content, String replyId, String replyUserId, String replyNickname) {
        AddVodComment params = new AddVodComment();
        params.videoId = videoId;
        params.content = content;
        params.parentId = replyId;
        params.replyUserId = replyUserId;
        params.replyContent = replyNickname;
        return (GetVodCommentList.VodCommentInfo)RestClient.getInstance().request((new AddVodCommentReq()).buildParams(params), "/vod/api/comments/add", new AddVodCommentResp());
    }

    /**
     * Turns server push on or off, sending 1 for true and 0 for false. A null parse result is
     * reported as false, so false covers both a refusal and a missing reply.
     */
    public Boolean setPushOn(Boolean flag) {
        PushSwitch params = new PushSwitch();
        params.setEnabled(flag.booleanValue()?1:0);
        BaseResponse response = new SetPushOnResp();
        Boolean res = (Boolean)RestClient.getInstance().request((new SetPushOnReq()).buildSetPushOnParams(params), "/vod/api/push/set", response);
        if(res == null) {
            res = Boolean.valueOf(false);
        }

        return res.booleanValue();
    }

    /**
     * Asks the server to sign an upload request. The caller supplies the method, content MD5,
     * type, date, headers and resource, plus a cloudType, and gets back the signature string from
     * the parser. getOssSignature forwards here.
     */
    public String getUploadSign(int cloudType, String md5, String method, String type, String date, String headers, String resource) {
        UpLoadAliCloudInfo params = new UpLoadAliCloudInfo();
        params.cloudType = cloudType;
        params.date = date;
        params.md5 = md5;
        params.method = method;
        params.headers = headers;
        params.resource = resource;
        params.type = type;
        return (String)RestClient.getInstance().request((new GetUpLoadAliCloudReq()).buildParams(params), "/vod/api/upload/sign", new GetUpLoadAliCloudResp());
    }

    /**
     * Plain login: the normal endpoint, no verified-flag output and the request overload without a
     * timeout.
     */
    public String login(LoginInfo loginInfo) {
        return this.loginWithSportsFlag(loginInfo, false, null);
    }

    /**
     * Same as login but through the timeout path, which also posts a null ErrorHolder event before
     * storing the session.
     */
    public String loginWithTimeout(LoginInfo loginInfo, int timeout) throws VideoGoNetSDKException {
        return this.loginWithSportsFlagAndTimeout(loginInfo, false, null, timeout);
    }

    /**
     * Core login, with steps in a fixed order: store the raw credentials, hash the password on the
     * caller's LoginInfo, send, then on a non-null reply fill the verified flag, record
     * sportsFlag, persist the session and run handleLoginResult. A null reply returns null and
     * leaves the earlier session as it was.
     */
    public String loginWithSportsFlag(LoginInfo loginInfo, boolean isSportsUser, boolean[] accountVerified) {
        this.updateLoginState(loginInfo.getUserName(), loginInfo.getPassword(), loginInfo.getSessionKey());
        // The caller's LoginInfo is changed in place: when no session key is set, its password
        // becomes the MD5 hash. Passing the same object in a second time would therefore hash the
        // already hashed value.
        if(TextUtils.isEmpty(loginInfo.getSessionKey())) {
            loginInfo.setPassword(MD5Util.md5(loginInfo.getPassword()));
        }

        // isSportsUser only picks the endpoint here. The stored sportsUser flag comes from the
        // reply, not from this argument.
        String url = isSportsUser?"/api/user/login/sports":"/api/user/login";
        List params = (new LoginReq()).buildLoginParams(loginInfo);
        BaseResponse response = new LoginResp();
        LoginRespData info = (LoginRespData)RestClient.getInstance().request(params, url, response);
        if(info == null) {
            return null;
        }

        // accountVerified is a one-element output array. It is written only when supplied and the
        // reply is non-null, so its earlier value survives a null reply.
        if(accountVerified != null) {
            accountVerified[0] = info.isAccountVerified();
        }

        UserDto userInfo = info.getUserDto();
        // Only a sportsFlag of exactly 1 gives true; for example, 0 and 2 both give false.
        this.sportsUser = info.getSportsFlag() == 1;
        this.setSessionId(info.getSessionId());
        this.handleLoginResult(userInfo.getUserId(), loginInfo.getUserName(), null);
        return userInfo.getUserId();
    }

    /**
     * Timeout twin of loginWithSportsFlag. The steps are the same except for the request overload
     * used and the EventBus post before the session is stored.
     */
    public String loginWithSportsFlagAndTimeout(LoginInfo loginInfo, boolean isSportsUser, boolean[] accountVerified, int timeout) throws VideoGoNetSDKException {
        this.updateLoginState(loginInfo.getUserName(), loginInfo.getPassword(), loginInfo.getSessionKey());
        if(TextUtils.isEmpty(loginInfo.getSessionKey())) {
            loginInfo.setPassword(MD5Util.md5(loginInfo.getPassword()));
        }

        String url = isSportsUser?"/api/user/login/sports":"/api/user/login";
        List params = (new LoginReq()).buildLoginParams(loginInfo);
        BaseResponse response = new LoginResp();
        // The five-argument request overload receives false and the caller's timeout; how it
        // applies them is decided inside RestClient.
        LoginRespData info = (LoginRespData)RestClient.getInstance().request(params, url, response, false, timeout);
        if(info == null) {
            return null;
        }

        if(accountVerified != null) {
            accountVerified[0] = info.isAccountVerified();
        }

        UserDto userInfo = info.getUserDto();
        this.sportsUser = info.getSportsFlag() == 1;
        // Posts an ErrorHolder wrapping null on the default EventBus after a non-null reply and
        // before the session is stored, so subscribers to RootActivity.ErrorHolder see it on each
        // successful timed login.
        EventBus.getDefault().post(new RootActivity.ErrorHolder(null));
        this.setSessionId(info.getSessionId());
        this.handleLoginResult(userInfo.getUserId(), loginInfo.getUserName(), null);
        return userInfo.getUserId();
    }

    /**
     * Uploads a profile background image file. It uses the four-argument request overload with
     * true, unlike the plain JSON calls, and returns the parser's String.
     */
    public String setBackgroundImage(File imageFile) throws VideoGoNetSDKException {
        UpdateUserBgImg.UpdateUserBgImgParams params = new UpdateUserBgImg.UpdateUserBgImgParams();
        params.imageFile = imageFile;
        BaseResponse response = new UpdateUserBgImg.UpdateUserBgImgResp();
        return (String) RestClient.getInstance().request(params, "/vod/api/user/info/bgImage/set", response, true);
    }

    /**
     * Asks the upload server what it holds for fileName and returns the parsed String. serverUrls
     * has the same map type that getUploadDomainPorts returns. The last three arguments are null,
     * serverUrls and 0.
     */
    public String getUploadedSize(String fileName, HashMap<String, String> serverUrls) throws VideoGoNetSDKException {
        UploadVideoOffset params = new UploadVideoOffset();
        params.setFileName(fileName);
        BaseResponse response = new UploadVideoResp();
        return (String)RestClient.getInstance().request(params, "/api/vod/uploadsize", response, false, true, null, serverUrls, 0);
    }

    /**
     * Sends one chunk of a video. position is the offset written into the bean, md5 travels as the
     * checksum, and totalSize and uploadedSize fill the total and current size fields. Unlike
     * getUploadedSize, it passes the progress listener and 60000 as the final argument.
     */
    public String uploadVideo(byte[] videoBuf, long position, String fileName, String md5, long totalSize, long uploadedSize, ProgressListener progressListener, HashMap<String, String> serverUrls) throws VideoGoNetSDKException {
        UploadVideoBytes params = new UploadVideoBytes();
        params.setFileName(fileName);
        params.setOffset(position);
        params.setChecksum(md5);
        params.setTotalSize(totalSize);
        params.setCurSize(uploadedSize);
        params.setFileData(videoBuf);
        BaseResponse response = new UploadVideoResp();
        return (String)RestClient.getInstance().request(params, "/api/vod/upload/video", response, false, true, progressListener, serverUrls, 60000);
    }

    /**
     * Uses a parameter-list builder. getPersonVideoList hits the same /vod/api/video/playlists
     * path but with a params bean and a different parser.
     */
    public ArrayList<VodInfo> getVodList(GetVodListParams getVodListParams) {
        return (ArrayList)RestClient.getInstance().request((new GetVodListReq()).buildParams(getVodListParams), "/vod/api/video/playlists", new GetVodListResp());
    }

    /**
     * The caller's params bean goes out unchanged, and GetFriendVideoListResp supplies the list.
     */
    public ArrayList<FriendDynamicsVideoInfo> getFriendVideoList(GetFriendVideoList.GetFriendVideoListParams getFriendVideoListParams) throws VideoGoNetSDKException {
        return (ArrayList)RestClient.getInstance().request(getFriendVideoListParams, "/vod/api/dynamic", new GetFriendVideoList.GetFriendVideoListResp());
    }

    /**
     * Current user's own uploads; GetMyVideoListResp builds the list.
     */
    public ArrayList<BaseVideoInfo> getMyVideoList(GetMyVideoList.GetMyVideoListParams getMyVideoListParams) throws VideoGoNetSDKException {
        return (ArrayList)RestClient.getInstance().request(getMyVideoListParams, "/vod/api/video/my/playlists", new GetMyVideoListResp());
    }

    /**
     * Fetches recommended talent users. params is an anonymous BaseInfo whose only field is tagged
     * pageSize through JsonParam, and the inline parser turns the reply's list array into
     * UserInformation objects.
     */
    public List<UserInformation> getTalentRecommendList(final int pageSize) throws VideoGoNetSDKException {
        BaseInfo params = new BaseInfo() {
            @JsonParam(name = "pageSize")
            private int size = pageSize;
        };

        BaseResponse response = new BaseResponse() {
            @Override
            public Object parseResponse(String respStr) throws VideoGoNetSDKException, JSONException {
                // checkResponse gates the parse: when it returns false the method hands back null,
                // so callers receive null rather than an empty list.
                if(checkResponse(respStr)) {
                    ArrayList list = new ArrayList();
                    JSONObject jsonResp = new JSONObject(respStr);
                    // org.json throws JSONException if the list key is absent. An empty array
                    // yields an empty list, not null.
                    JSONArray jsonList = jsonResp.getJSONArray("list");
                    int size = jsonList.length();

                    for(int i = 0; i < size; ++i) {
                        JSONObject jsonObj = (JSONObject)jsonList.get(i);
                        UserInformation info = new UserInformation();
                        // populateFromJson fills the fresh bean from the element's JSON object.
                        // The same helper fills each element in every inline parser of this class.
                        ReflectionUtils.populateFromJson(jsonObj, info);
                        list.add(info);
                    }

                    return list;
                } else {
                    return null;
                }
            }
        };
        return (List)RestClient.getInstance().request(params, "/vod/api/user/talent/recommend", response);
    }

    /**
     * Fetches unread comment messages, with createTime and pageSize as the paging values. Both are
     * captured by an anonymous BaseInfo.
     */
    public List<CommentMessage> getUnreadCommentMessages(long createTime, final int pageSize) throws VideoGoNetSDKException {
        BaseInfo params = new BaseInfo() {
            // The tag is lower-case createtime while its neighbour is camel-case pageSize. Keep
            // each spelling exactly as it is.
            @JsonParam(name = "createtime")
            private long time = createTime;
            @JsonParam(name = "pageSize")
            private int size = pageSize;
        };

        BaseResponse response = new BaseResponse() {
            @Override
            public Object parseResponse(String respStr) throws VideoGoNetSDKException, JSONException {
                // Same shape as the talent parser: null when checkResponse fails, otherwise one
                // CommentMessage per element of list, in array order.
                if(checkResponse(respStr)) {
                    ArrayList messageInfos = new ArrayList();
                    JSONObject jsonObject = new JSONObject(respStr);
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    int size = jsonArray.length();

                    for(int i = 0; i < size; ++i) {
                        JSONObject jsonMessage = jsonArray.getJSONObject(i);
                        CommentMessage message = new CommentMessage();
                        ReflectionUtils.populateFromJson(jsonMessage, message);
                        messageInfos.add(message);
                    }

                    return messageInfos;
                } else {
                    return null;
                }
            }
        };
        return (List)RestClient.getInstance().request(params, "/vod/api/message/comments/unread", response);
    }

    /**
     * Returns the users in the square watch list. The caller's params bean goes out unchanged, and
     * an inline parser builds Follower objects.
     */
    public List<Follower> getWatchers(GetFollowerList.GetFollowerListParams getFollowerListParams) throws VideoGoNetSDKException {
        BaseResponse response = new BaseResponse() {
            @Override
            public Object parseResponse(String respStr) throws VideoGoNetSDKException, JSONException {
                // Returns null when checkResponse fails; otherwise returns one Follower per list
                // element, in order.
                if(checkResponse(respStr)) {
                    ArrayList followers = new ArrayList();
                    JSONObject jsonObject = new JSONObject(respStr);
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    int size = jsonArray.length();

                    for(int i = 0; i < size; ++i) {
                        JSONObject follow = (JSONObject)jsonArray.get(i);
                        Follower follower = new Follower();
                        ReflectionUtils.populateFromJson(follow, follower);
                        followers.add(follower);
                    }

                    return followers;
                } else {
                    return null;
                }
            }
        };

        return (List)RestClient.getInstance().request(getFollowerListParams, "/vod/api/square/watchlist", response);
    }

    /**
     * Shares the playlists path with getVodList, but sends a params bean and parses with
     * GetPersonVideoListResp.
     */
    public List<BaseVideoInfo> getPersonVideoList(GetPersonVideoList.GetPersonVideoListParams getPersonVideoListParams) throws VideoGoNetSDKException {
        return (ArrayList)RestClient.getInstance().request(getPersonVideoListParams, "/vod/api/video/playlists", new GetPersonVideoList.GetPersonVideoListResp());
    }

    /**
     * Premium video list, parsed by SelectedVideoListResp.
     */
    public List<BaseVideoInfo> getSelectedVideoList(GetSelectedVideoList.SelectedVideoListParams selectedVideoListParams) throws VideoGoNetSDKException {
        return (List)RestClient.getInstance().request(selectedVideoListParams, "/vod/api/video/premium", new GetSelectedVideoList.SelectedVideoListResp());
    }

    /**
     * Talent user list, parsed by GetTalentPersonResp.
     */
    public List<TalentUserInformation> getTalentPersonList(GetTalentPerson.GetTalentPersonParams getTalentPersonParams) throws VideoGoNetSDKException {
        return (List)RestClient.getInstance().request(getTalentPersonParams, "/vod/api/user/talent/list", new GetTalentPerson.GetTalentPersonResp());
    }

    /**
     * Users who liked a video, parsed by GetVideoLikeListResp.
     */
    public List<UserInformation> getVideoLikeList(GetVideoLikeList.GetVideoLikeListParams getVideoLikeListParams) throws VideoGoNetSDKException {
        return (List)RestClient.getInstance().request(getVideoLikeListParams, "/vod/api/video/statfavour/list", new GetVideoLikeList.GetVideoLikeListResp());
    }

    /**
     * Comments on a video, parsed into VodCommentInfo items by GetVodCommentListResp.
     */
    public List<GetVodCommentList.VodCommentInfo> getVodCommentList(GetVodCommentList.GetVodCommentListParams getVodCommentListParams) throws VideoGoNetSDKException {
        return (List)RestClient.getInstance().request(getVodCommentListParams, "/vod/api/comments/list", new GetVodCommentList.GetVodCommentListResp());
    }

    /**
     * User search on the talent query path, parsed by QueryPersonResp.
     */
    public List<UserInformation> queryPerson(QueryPerson.QueryPersonParams queryPersonParams) throws VideoGoNetSDKException {
        return (List)RestClient.getInstance().request(queryPersonParams, "/vod/api/user/talent/query", new QueryPerson.QueryPersonResp());
    }

    /**
     * Stores a new session in memory and writes it to the session_id column through ACCOUNT_URI
     * with no selection. It is synchronized with getSessionId, so a read cannot interleave with
     * this write.
     */
    public synchronized void setSessionId(String session) {
        this.sessionId = session;
        Logger.info(TAG, "setSessionID");
        Context context = DomorApplication.getInstance().getContext();
        ContentValues cv = new ContentValues();
        cv.put("session_id", session);
        context.getContentResolver().update(MemoryProvider.ACCOUNT_URI, cv, null, null);
    }

    /**
     * Looks up a device by serial and copies ten fields of the result into the caller's
     * deviceInfo. When the parse yields null, the object is left exactly as passed in.
     */
    public void searchDevice(String deviceName, SearchDeviceInfo deviceInfo) {
        SearchInfo info = new SearchInfo();
        info.setDeviceSerial(deviceName);
        List params = (new SearchBySerialReq()).buildSearchBySerialParams(info);
        BaseResponse response = new SearchBySerialResp();
        SearchDevice searchResult = (SearchDevice)RestClient.getInstance().request(params, "/api/device/search", response);
        if(searchResult != null) {
            deviceInfo.setOnlineStatus(searchResult.getOnlineStatus());
            deviceInfo.setIpAddress(searchResult.getIpAddress());
            deviceInfo.setSerialNo(searchResult.getSerialNo());
            deviceInfo.setDeviceAlias(searchResult.getDeviceAlias());
            deviceInfo.setDeviceVersion(searchResult.getDeviceVersion());
            deviceInfo.setHttpPort(searchResult.getHttpPort());
            deviceInfo.setMac(searchResult.getMac());
            deviceInfo.setDeviceModel(searchResult.getDeviceModel());
            deviceInfo.setPort(searchResult.getPort());
            deviceInfo.setDeviceCategory(searchResult.getDeviceCategory());
        }

    }

    /**
     * Adds a device by serial and validate code, then appends to the caller's lists: one
     * CameraInfoEx per camera item, in order, and one DeviceInfoEx for the device. Nothing is
     * cleared first, and a null reply adds nothing. For example, a reply with two camera items
     * grows cameraInfoExList by two and deviceInfoExList by one.
     */
    public void addDevice(String deviceName, String code, List<CameraInfoEx> cameraInfoExList, List<DeviceInfoEx> deviceInfoExList) {
        AddDev info = new AddDev();
        info.setDeviceSerial(deviceName);
        info.setValidateCode(code);
        List params = (new AddDevReq()).buildAddDevParams(info);
        BaseResponse response = new AddDevResp();
        AddData addData = (AddData)RestClient.getInstance().request(params, "/api/device/add", response);
        if(addData != null) {
            List cameraItems = addData.getCameraItems();

            for(int i = 0; i < cameraItems.size(); ++i) {
                cameraInfoExList.add(((CameraItem)cameraItems.get(i)).toCameraInfoEx());
            }

            deviceInfoExList.add(addData.getDevice().toDeviceInfoEx());
        }

    }

    /**
     * Saves profile fields. Null strings become empty strings so each text field has a value,
     * while the numeric codes and birthday pass through as given. A null reply is reported as
     * false.
     */
    public boolean updateUserInfo(int gender, String name, String sign, int education, String hometown, int singleOrMarried, int profession, long birthday, String hobby) throws VideoGoNetSDKException {
        Boolean res = Boolean.valueOf(false);
        UpdateUserInfo.UpdateUserInfoParams params = new UpdateUserInfo.UpdateUserInfoParams();
        params.sex = gender;
        params.nickname = name == null?"":name;
        params.sign = sign == null?"":sign;
        params.education = education;
        params.location = hometown == null?"":hometown;
        params.emotionalStatus = singleOrMarried;
        params.job = profession;
        params.birthday = birthday;
        params.interest = hobby == null?"":hobby;
        BaseResponse response = new UpdateUserInfo.UpdateUserInfoResp();
        res = (Boolean)RestClient.getInstance().request(params, "/vod/api/user/info/set", response);
        if(res == null) {
            res = Boolean.valueOf(false);
        }

        return res.booleanValue();
    }

    /**
     * Unboxes the Boolean from AddSquareLikeResp directly, returning the parser's result as it
     * stands.
     */
    public boolean addSquareLike(BaseCameraInfo camera) {
        List params = (new AddSquareLikeReq()).buildParams(camera);
        BaseResponse response = new AddSquareLikeResp();
        return ((Boolean)RestClient.getInstance().request(params, "/api/square/addLike", response)).booleanValue();
    }

    /**
     * Reports a video with targetType 100; reportVodWithType is the same call with targetType 400.
     * A null reply gives false.
     */
    public boolean reportVod(String vodId, int reportType) throws VideoGoNetSDKException {
        Boolean res = Boolean.valueOf(false);
        Report.ReportParams params = new Report.ReportParams();
        params.reportType = reportType;
        params.targetId = vodId;
        params.targetType = 100;
        BaseResponse response = new Report.ReportResp();
        res = (Boolean)RestClient.getInstance().request(params, "/vod/api/report/save", response);
        if(res == null) {
            res = Boolean.valueOf(false);
        }

        return res.booleanValue();
    }

    /**
     * Checks an SMS code for an account. The parse result is discarded, and true comes back
     * whenever the request call returns normally, so the outcome rests on how that call signals
     * failure.
     */
    public boolean verifySmsCode(String account, String code) {
        CheckSmsCode info = new CheckSmsCode();
        info.setAccount(account);
        info.setCode(code);
        List params = (new VerifySmsCodeReq()).buildVerifySmsCodeParams(info);
        BaseResponse response = new VerifySmsCodeResp();
        RestClient.getInstance().request(params, "/api/user/sms/check", response);
        return true;
    }

    /**
     * Publishes metadata for an uploaded video. hasCover is always sent as 1, and category goes
     * into the transformed field. subCategory is narrowed from long to int, keeping its low 32
     * bits; for example, 4294967297 becomes 1. publishVideo forwards here.
     */
    public boolean addVideo(String videoId, String videoTitle, String memo, String lable, int isPublic, String longitude, String latitude, int category, long subCategory) throws VideoGoNetSDKException {
        AddVideoInfo info = new AddVideoInfo();
        info.setVideoId(videoId);
        info.setTitle(videoTitle);
        info.setMemo(memo);
        info.setTags(lable);
        info.setPublicType(isPublic);
        info.setLongitude(longitude);
        info.setLatitude(latitude);
        info.setTransformed(category);
        info.setSubCategory((int)subCategory);
        info.setHasCover(1);
        BaseResponse response = new AddVideoResp();
        // Uses the overload taking a listener and a final number, passing null and 0.
        return ((Boolean)RestClient.getInstance().request(info, "/api/vod/addvideo", response, null, 0)).booleanValue();
    }

    /**
     * Follows or unfollows a user by sending action follow or unfollow. A null reply reads as
     * false.
     */
    public boolean follow(String userId, boolean isFollow) {
        Boolean res = Boolean.valueOf(false);
        Follow info = new Follow();
        info.followedUserId = userId;
        info.action = isFollow?"follow":"unfollow";
        BaseResponse response = new FollowResp();
        res = (Boolean)RestClient.getInstance().request((new FollowReq()).buildParams(info), "/vod/api/followers", response);
        if(res == null) {
            res = Boolean.valueOf(false);
        }

        return res.booleanValue();
    }

    /**
     * Uploads a cover image for a video. fileName serves both as the videoId in the bean and as
     * the final path segment; for example, fileName abc posts to /api/vod/upload/cover/abc. The
     * parsed Boolean is unboxed directly.
     */
    public boolean uploadVideoCover(String fileName, byte[] videoBuf, ProgressListener progressListener, HashMap<String, String> serverUrls) throws VideoGoNetSDKException {
        UploadVideoCoverBytes params = new UploadVideoCoverBytes();
        params.setFileData(videoBuf);
        params.setVideoId(fileName);
        BaseResponse response = new UploadVideoCoverResp();
        return ((Boolean)RestClient.getInstance().request(params, "/api/vod/upload/cover/" + fileName, response, false, true, progressListener, serverUrls, 60000)).booleanValue();
    }

    /**
     * Cover upload without progress reporting; uploadCover forwards here.
     */
    public boolean uploadVideoCoverDefault(String fileName, byte[] videoBuf, HashMap<String, String> serverUrls) throws VideoGoNetSDKException {
        return this.uploadVideoCover(fileName, videoBuf, null, serverUrls);
    }

    /**
     * Sends an empty BaseInfo because the version check takes no arguments. The reply parses to
     * RemoteVersion.
     */
    public RemoteVersion checkVersion() {
        BaseInfo info = new BaseInfo();
        List params = (new CheckVersionReq()).buildCheckVersionParams(info);
        BaseResponse response = new CheckVersionResp();
        return (RemoteVersion)RestClient.getInstance().request(params, "/api/other/version/check", response);
    }

    /**
     * Reads one video's details from the square endpoint by video id.
     */
    public VodInfo getVodInfo(String vodId) throws VideoGoNetSDKException {
        GetVodInfo.GetVodInfoParams params = new GetVodInfo.GetVodInfoParams();
        params.videoId = vodId;
        BaseResponse response = new GetVodInfo.GetVodInfoResp();
        return (VodInfo)RestClient.getInstance().request(params, "/vod/api/square/get", response);
    }

    /**
     * Login that forces the sports client type into the parameters. Unlike loginWithSportsFlag,
     * the endpoint follows the session key: the sports path only when a session key is set, the
     * plain path otherwise. Success handling matches the other logins.
     */
    public String loginSports(LoginInfo loginInfo) {
        this.updateLoginState(loginInfo.getUserName(), loginInfo.getPassword(), loginInfo.getSessionKey());
        if(TextUtils.isEmpty(loginInfo.getSessionKey())) {
            loginInfo.setPassword(MD5Util.md5(loginInfo.getPassword()));
        }

        LoginReq req = new LoginReq();
        // buildLoginParams fills req.params, which the following lines edit and then send. The
        // list it returns is not used.
        req.buildLoginParams(loginInfo);
        // Replace the second request parameter with the sports client type
        req.params.remove(1);
        BasicNameValuePair clientTypeParam = new BasicNameValuePair("clientType", "97");
        // Inserting at index 1 puts the new clientType where the removed entry was and keeps every
        // other parameter in its place. This relies on buildLoginParams having put clientType
        // second.
        req.params.add(1, clientTypeParam);
        BaseResponse response = new LoginResp();
        String url = "/api/user/login";
        if(!TextUtils.isEmpty(loginInfo.getSessionKey())) {
            url = "/api/user/login/sports";
        }

        LoginRespData info = (LoginRespData)RestClient.getInstance().request(req.params, url, response);
        if(info == null) {
            return null;
        } else {
            UserDto userInfo = info.getUserDto();
            this.sportsUser = info.getSportsFlag() == 1;
            this.setSessionId(info.getSessionId());
            this.handleLoginResult(userInfo.getUserId(), loginInfo.getUserName(), null);
            return userInfo.getUserId();
        }
    }

    /**
     * Asks for the domain and ports of one server type and returns them as the String map the
     * parser builds. getServerInfo reads domain and httpPort from this map for type 10.
     */
    public HashMap<String, String> getUploadDomainPorts(int serverType) {
        UploadVideoDomainPorts params = new UploadVideoDomainPorts();
        params.setServerType(serverType);
        BaseResponse response = new GetUploadDomainPortsResp();
        return (HashMap)RestClient.getInstance().request((new GetUploadDomainPortReq()).buildParams(params), "/api/server/info/getByType", response);
    }

    /**
     * Fetches unread like messages, using the same createtime and pageSize tags as the comment and
     * notice variants.
     */
    public List<FavourMessage> getUnreadFavourMessages(long createTime, final int pageSize) throws VideoGoNetSDKException {
        BaseInfo params = new BaseInfo() {
            @JsonParam(name = "createtime")
            private long time = createTime;
            @JsonParam(name = "pageSize")
            private int size = pageSize;
        };

        BaseResponse response = new BaseResponse() {
            @Override
            public Object parseResponse(String respStr) throws VideoGoNetSDKException, JSONException {
                // Null when checkResponse fails; otherwise one FavourMessage per list element.
                if(checkResponse(respStr)) {
                    ArrayList messageInfos = new ArrayList();
                    JSONObject jsonObject = new JSONObject(respStr);
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    int size = jsonArray.length();

                    for(int i = 0; i < size; ++i) {
                        JSONObject jsonMessage = jsonArray.getJSONObject(i);
                        FavourMessage message = new FavourMessage();
                        ReflectionUtils.populateFromJson(jsonMessage, message);
                        messageInfos.add(message);
                    }

                    return messageInfos;
                } else {
                    return null;
                }
            }
        };
        return (List)RestClient.getInstance().request(params, "/vod/api/message/statfavour/unread", response);
    }

    /**
     * Fans list, parsed inline exactly like getWatchers but from the fanslist path.
     */
    public List<Follower> getFans(GetFollowerList.GetFollowerListParams getFollowerListParams) throws VideoGoNetSDKException {
        BaseResponse response = new BaseResponse() {
            @Override
            public Object parseResponse(String respStr) throws VideoGoNetSDKException, JSONException {
                // Same null-or-list rule as the watcher parser, building Follower objects.
                if(checkResponse(respStr)) {
                    ArrayList followers = new ArrayList();
                    JSONObject jsonObject = new JSONObject(respStr);
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    int size = jsonArray.length();

                    for(int i = 0; i < size; ++i) {
                        JSONObject follow = (JSONObject)jsonArray.get(i);
                        Follower follower = new Follower();
                        ReflectionUtils.populateFromJson(follow, follower);
                        followers.add(follower);
                    }

                    return followers;
                } else {
                    return null;
                }
            }
        };

        return (List)RestClient.getInstance().request(getFollowerListParams, "/vod/api/square/fanslist", response);
    }

    /**
     * Same report call as reportVod except that targetType is 400 instead of 100.
     */
    public boolean reportVodWithType(String vodId, int reportType) throws VideoGoNetSDKException {
        Boolean res = Boolean.valueOf(false);
        Report.ReportParams params = new Report.ReportParams();
        params.reportType = reportType;
        params.targetId = vodId;
        params.targetType = 400;
        BaseResponse response = new Report.ReportResp();
        res = (Boolean)RestClient.getInstance().request(params, "/vod/api/report/save", response);
        if(res == null) {
            res = Boolean.valueOf(false);
        }

        return res.booleanValue();
    }

    /**
     * Requests an SMS code for binding, with the password sent as its MD5 hash. As with
     * verifySmsCode, the result is true whenever the request call returns.
     */
    public boolean requestBindSms(String account, String password) {
        GetSmsBind info = new GetSmsBind();
        info.setAccount(account);
        info.setPassword(MD5Util.md5(password));
        List params = (new GetSmsCodeForBindReq()).buildGetSmsCodeForBindParams(info);
        BaseResponse response = new GetSmsCodeForBindResp();
        RestClient.getInstance().request(params, "/api/other/smsCode/bind", response);
        return true;
    }

    /**
     * Requests a registration SMS code for a phone, country code and device id. True comes back
     * whenever the request call returns, and the parse result is ignored.
     */
    public boolean requestRegisterSms(String phone, String countryCode, String androidId) {
        GetSmsRegister info = new GetSmsRegister();
        info.setPhone(phone);
        info.setCountryCode(countryCode);
        info.setAndroidId(androidId);
        List params = (new GetSmsCodeForRegisterReq()).buildGetSmsCodeForRegisterParams(info);
        BaseResponse response = new GetSmsCodeForRegisterResp();
        RestClient.getInstance().request(params, "/api/other/smsCode/regist", response);
        return true;
    }

    /**
     * Reloads the session from the session_id column into the field and returns it. If the
     * provider gives no cursor or no rows, the in-memory value is returned unchanged. The cursor
     * is closed in finally even when the read throws.
     */
    public synchronized String getSessionId() {
        Context context = DomorApplication.getInstance().getContext();
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(MemoryProvider.ACCOUNT_URI, new String[]{"session_id"}, null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                // Only the first row is read, and its value replaces the in-memory session.
                this.sessionId = cursor.getString(0);
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }

        return this.sessionId;
    }

    /**
     * Fetches unread notices with the same paging fields as the other unread-message calls.
     */
    public List<NoticeMessage> getUnreadNoticeMessages(long createTime, final int pageSize) throws VideoGoNetSDKException {
        BaseInfo params = new BaseInfo() {
            @JsonParam(name = "createtime")
            private long time = createTime;
            @JsonParam(name = "pageSize")
            private int size = pageSize;
        };

        BaseResponse response = new BaseResponse() {
            @Override
            public Object parseResponse(String respStr) throws VideoGoNetSDKException, JSONException {
                // Null when checkResponse fails; otherwise one NoticeMessage per list element, in
                // order.
                if(checkResponse(respStr)) {
                    ArrayList messageInfos = new ArrayList();
                    JSONObject jsonObject = new JSONObject(respStr);
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    int size = jsonArray.length();

                    for(int i = 0; i < size; ++i) {
                        JSONObject jsonMessage = jsonArray.getJSONObject(i);
                        NoticeMessage message = new NoticeMessage();
                        ReflectionUtils.populateFromJson(jsonMessage, message);
                        messageInfos.add(message);
                    }

                    return messageInfos;
                } else {
                    return null;
                }
            }
        };
        return (List)RestClient.getInstance().request(params, "/vod/api/message/unread", response);
    }

    /**
     * Followers list with the ready-made GetFollowerResp parser, whereas getWatchers and getFans
     * build inline parsers.
     */
    public List<Follower> getFollowers(GetFollowerList.GetFollowerListParams getFollowerListParams) throws VideoGoNetSDKException {
        return (List)RestClient.getInstance().request(getFollowerListParams, "/vod/api/followers/list", new GetFollowerList.GetFollowerResp());
    }

    /**
     * Records credentials in AdLayoutConfig before a login or registration request. Whenever the
     * config exists, the session key is overwritten, even with null or empty. User name and
     * password are written only when non-empty, so a blank value keeps the earlier one.
     */
    public void updateLoginState(String userName, String password, String sessionKey) {
        AdLayoutConfig user = AdLayoutConfig.getInstance();
        if(user != null) {
            user.setSessionKey(sessionKey);
            if(!TextUtils.isEmpty(userName)) {
                user.setUserName(userName);
            }

            if(!TextUtils.isEmpty(password)) {
                user.setPassword(password);
            }
        }

        // hasCredentials is true only when both password and user name are non-empty; for example,
        // a login with a session key and an empty password sets it to false.
        user.setHasCredentials(!TextUtils.isEmpty(password) && !TextUtils.isEmpty(userName));
    }

    /**
     * Increments a square camera's view count. A null parse reads as false.
     */
    public boolean addViewedCount(int id) {
        boolean res = false;
        CountInfo info = new CountInfo(id);
        List params = (new AddViewdCountReq()).buildParams(info);
        BaseResponse response = new AddViewdCountResp();
        Boolean resp = (Boolean)RestClient.getInstance().request(params, "/api/square/addViewdCount", response);
        if(resp != null) {
            res = resp.booleanValue();
        }
        return res;
    }

    /**
     * Likes a video. A null reply reads as false.
     */
    public boolean favourVod(String vodId) throws VideoGoNetSDKException {
        Boolean res = Boolean.valueOf(false);
        VodLike.VodLikeParams params = new VodLike.VodLikeParams();
        params.videoId = vodId;
        BaseResponse response = new VodLike.VodLikeResp();
        res = (Boolean)RestClient.getInstance().request(params, "/vod/api/square/statfavour", response);
        if(res == null) {
            res = Boolean.valueOf(false);
        }

        return res.booleanValue();
    }

    /**
     * Both passwords are MD5-hashed before sending. True comes back whenever the request call
     * returns, since the parse result is discarded.
     */
    public boolean modifyPassword(String oldPwd, String pwd) {
        ModifyPwdInfo info = new ModifyPwdInfo();
        info.setOldPassword(MD5Util.md5(oldPwd));
        info.setNewPassword(MD5Util.md5(pwd));
        List params = (new ModifyPwdReq()).buildModifyPwdParams(info);
        BaseResponse response = new ModifyPwdResp();
        RestClient.getInstance().request(params, "/api/user/password/modify", response);
        return true;
    }

    /**
     * Gets the follow relationship with a user. GetRelationshipResp.NONE is returned when the
     * parse yields null.
     */
    public int getRelationship(String userId) {
        int res = GetRelationshipResp.NONE;
        Relationship info = new Relationship();
        info.userId = userId;
        List params = (new GetRelationshipReq()).buildParams(info);
        BaseResponse response = new GetRelationshipResp();
        Integer resp = (Integer)RestClient.getInstance().request(params, "/vod/api/followers/relationship", response);
        if(resp != null) {
            res = resp.intValue();
        }

        return res;
    }

    /**
     * Gets upload configuration for a cloud type; getAliCloudFileInfo forwards here.
     */
    public UpLoadAliCloudFileInfoResp getUploadInfo(int cloudType) {
        UpLoadAliCloudInfo info = new UpLoadAliCloudInfo();
        info.cloudType = cloudType;
        List params = (new GetUpLoadAliCloudFileInfoReq()).buildParams(info);
        BaseResponse response = new GetUpLoadAliCloudFileInfoResp();
        return (UpLoadAliCloudFileInfoResp)RestClient.getInstance().request(params, "/vod/api/upload/info", response);
    }

    /**
     * Uploads an avatar already encoded as base64 text, along with its file name, and returns the
     * parsed String.
     */
    public String uploadAvatar(String base64Data, String fileName) {
        UpdateAvatar info = new UpdateAvatar();
        info.setData(base64Data);
        info.setFileName(fileName);
        List params = (new UpdateAvatarReq()).buildUpdateAvatarParams(info);
        BaseResponse response = new UpdateAvatarResp();
        return (String)RestClient.getInstance().request(params, "/api/user/avatar/upload", response);
    }

    /**
     * Current user's followers, using the same GetFollowerResp parser as getFollowers.
     */
    public List<Follower> getMyFollowers(GetFollowerList.GetFollowerListParams getFollowerListParams) throws VideoGoNetSDKException {
        return (List)RestClient.getInstance().request(getFollowerListParams, "/vod/api/followers/me", new GetFollowerList.GetFollowerResp());
    }

    /**
     * Applies a login outcome to client state. The cache is cleared first; then the user id, login
     * name and session key are written to AdLayoutConfig, each only when non-empty. Every call in
     * this class passes null as sessionKey, so that last write never runs from here.
     */
    public void handleLoginResult(String userId, String userName, String sessionKey) {
        this.clearCache();
        AdLayoutConfig user = AdLayoutConfig.getInstance();
        if(user != null) {
            if(!TextUtils.isEmpty(userId)) {
                user.setUserId(userId);
            }

            if(!TextUtils.isEmpty(userName)) {
                user.setLoginName(userName);
            }

            if(!TextUtils.isEmpty(sessionKey)) {
                user.setPassword(sessionKey);
            }
        }

        UserInformation userInformation;
        try {
            // Push state follows the cached user profile: isPush 0 turns push off and any other
            // value turns it on. A missing profile leaves the setting untouched, and any exception
            // here is printed and swallowed so the login still returns its result.
            userInformation = UserInfoHolder.getInstance().getUserInfo();
            if(userInformation != null) {
                boolean pushOn = userInformation.isPush != 0;
                user.setPushEnabled(pushOn, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Value taken from the last login reply; true before any login has completed.
     */
    public boolean getSportsUser() {
        return this.sportsUser;
    }

    /**
     * The video id is sent in the cameraId field for the live lookup.
     */
    public LiveInfo getLiveInfo(String videoId) {
        GetLiveInfo params = new GetLiveInfo();
        params.cameraId = videoId;
        BaseResponse response = new GetLiveInfoResp();
        return (LiveInfo)RestClient.getInstance().request((new GetLiveInfoReq()).buildParams(params), "/vod/api/live/get", response);
    }

    /**
     * Ends the server session while the old session is still stored, then persists an empty
     * session and clears the cache. The local clearing happens only after the request call
     * returns.
     */
    public void logout() {
        BaseInfo info = new BaseInfo();
        List params = (new LogoutReq()).buildLogoutParams(info);
        BaseResponse response = new LogoutResp();
        RestClient.getInstance().request(params, "/api/user/logout", response);
        this.setSessionId("");
        this.clearCache();
    }

    /**
     * Resets the password using an SMS code. The new password is MD5-hashed, and nothing is
     * returned.
     */
    public void resetPassword(String account, String code, String password) {
        ResetPwdInfo info = new ResetPwdInfo();
        info.setAccount(account);
        info.setCode(code);
        info.setPassword(MD5Util.md5(password));
        List params = (new ResetPwdReq()).buildResetPwdParams(info);
        BaseResponse response = new ResetPwdResp();
        RestClient.getInstance().request(params, "/api/user/password/reset", response);
    }

    /**
     * type must be an integer string, or Integer.valueOf throws NumberFormatException; for
     * example, 2 parses but two throws. content is set only when non-empty, while ids is always
     * set.
     */
    public SquareCommentInfo saveSquareComment(String type, String content, String ids) {
        SaveSquareComment info = new SaveSquareComment();
        if(!TextUtils.isEmpty(content)) {
            info.setType(Integer.valueOf(type).intValue());
            info.setContent(content);
        } else {
            info.setType(Integer.valueOf(type).intValue());
        }

        info.setIds(ids);
        List params = (new SaveSquareCommentReq()).buildParams(info);
        BaseResponse response = new SaveSquareCommentResp();
        return (SquareCommentInfo)RestClient.getInstance().request(params, "/api/square/comment/save", response);
    }

    /**
     * Empties the cache list when it exists and resets lastSyncTime to 0, whether or not the list
     * existed.
     */
    public void clearCache() {
        if(this.cache != null) {
            this.cache.clear();
        }

        this.lastSyncTime = 0L;
    }

    /**
     * Deletes a video. A null reply reads as false.
     */
    public boolean deleteVod(String videoId) {
        DeleteVod params = new DeleteVod();
        params.videoId = videoId;
        Boolean res = (Boolean)RestClient.getInstance().request((new DeleteVodReq()).buildParams(params), "/vod/api/video/delete", new DeleteVodResp());
        return res != null?res.booleanValue():false;
    }

    /**
     * Only defers to Object's finalizer.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Top-level or threaded comment with no reply user or reply text.
     */
    public GetVodCommentList.VodCommentInfo addVodCommentNoDetail(String videoId, String content, String parentId) {
        AddVodComment params = new AddVodComment();
        params.videoId = videoId;
        params.content = content;
        params.parentId = parentId;
        return (GetVodCommentList.VodCommentInfo)RestClient.getInstance().request((new AddVodCommentReq()).buildParams(params), "/vod/api/comments/add", new AddVodCommentResp());
    }

    /**
     * Asks whether cloud upload is available. The Integer comes back as parsed, null included, and
     * getUploadStatus forwards here.
     */
    public Integer getCloudAvailability() {
        BaseInfo params = new BaseInfo();
        BaseResponse response = new GetUpLoadCloudTypeResp();
        return (Integer)RestClient.getInstance().request((new GetUpLoadCloudTypeReq()).buildParams(params), "/vod/api/cloud/available", response);
    }

    /**
     * Counts one play of a video. A null reply reads as false.
     */
    public boolean addVodPlayCount(String videoId) {
        AddVodPlayCount params = new AddVodPlayCount();
        params.videoId = videoId;
        Boolean res = (Boolean)RestClient.getInstance().request((new AddVodPlayCountReq()).buildParams(params), "/vod/api/video/statplay", new AddVodPlayCountResp());
        return res != null?res.booleanValue():false;
    }

    /**
     * Checks for a firmware upgrade by sending the camera type, firmware version and device
     * version. It uses the eight-argument overload with false, false, null, null and 0.
     */
    public CameraUpgradeInfo checkCameraUpgrade(String cameraType, String firmwareVersion, String deviceVersion) throws VideoGoNetSDKException {
        CheckCameraUpgrade.CheckCameraUpgradeParams params = new CheckCameraUpgrade.CheckCameraUpgradeParams();
        params.cameraType = cameraType;
        params.version = firmwareVersion;
        params.deviceVersion = deviceVersion;
        return (CameraUpgradeInfo)RestClient.getInstance().request(params, "/vod/api/index/upgrade", new CheckCameraUpgrade.CheckCameraUpgradeResp(), false, false, null, null, 0);
    }

    /**
     * Unread count for one message type, returned as the parsed MessageCount.
     */
    public MessageCount getMessageCount(String type) throws VideoGoNetSDKException {
        GetMessageCount.GetMessageCountParams params = new GetMessageCount.GetMessageCountParams();
        params.messageType = type;
        return (MessageCount)RestClient.getInstance().request(params, "/vod/api/message/unreadCount", new GetMessageCount.GetMessageCountResp());
    }

    /**
     * Sends an empty BaseInfo; the category list comes entirely from the parser.
     */
    public List<VideoCategoryInfor> getVideoCategories() throws VideoGoNetSDKException {
        BaseInfo detailInfo = new BaseInfo();
        return (List)RestClient.getInstance().request(detailInfo, "/vod/api/index/category", new GetVideoCategoryList.GetVideoCategoryListResp());
    }

    /**
     * An empty or null userId selects the own-profile path /vod/api/user/info/me, and any other id
     * asks for that user at /vod/api/user/info. The id is placed in the params either way.
     */
    public UserInformation getUserInformation(String userId) throws VideoGoNetSDKException {
        GetUserInformation.GetUserInfoParams userInfoParams = new GetUserInformation.GetUserInfoParams();
        userInfoParams.userId = userId;
        return (UserInformation)RestClient.getInstance().request(userInfoParams, TextUtils.isEmpty(userId)?"/vod/api/user/info/me":"/vod/api/user/info", new GetUserInformation.GetUserInformationResp());
    }

    /**
     * Sends an empty banner params bean and returns the parsed banner list.
     */
    public List<VideoBanner> getVideoBanners() throws VideoGoNetSDKException {
        GetVideoBanner.GetVideoBannerParams getVideoBannerParams = new GetVideoBanner.GetVideoBannerParams();
        return (List)RestClient.getInstance().request(getVideoBannerParams, "/vod/api/index/banner", new GetVideoBanner.GetVideoBannerResp());
    }

    /**
     * Asks whether the current user has liked a video. A null reply reads as false.
     */
    public boolean isVideoLiked(String videoId) throws VideoGoNetSDKException {
        Boolean res = Boolean.valueOf(false);
        GetVideoIsLiked.GetVideoIsLikedParams getVideoIsLikedParams = new GetVideoIsLiked.GetVideoIsLikedParams();
        getVideoIsLikedParams.videoId = videoId;
        res = (Boolean)RestClient.getInstance().request(getVideoIsLikedParams, "/vod/api/video/statfavour/has", new GetVideoIsLiked.GetVideoIsLikedResp());
        if(res == null) {
            res = Boolean.valueOf(false);
        }

        return res.booleanValue();
    }

    /**
     * Overloads named login forward to the specific login methods, so callers choose a path by
     * argument list.
     */
    public String login(LoginInfo loginInfo, boolean isSportsUser, boolean[] accountVerified) {
        return this.loginWithSportsFlag(loginInfo, isSportsUser, accountVerified);
    }

    /**
     * Forwards to loginWithTimeout, which uses the normal endpoint.
     */
    public String login(LoginInfo loginInfo, int timeout) throws VideoGoNetSDKException {
        return this.loginWithTimeout(loginInfo, timeout);
    }

    /**
     * Forwards to the timed sports-flag login with every option passed through.
     */
    public String login(LoginInfo loginInfo, boolean isSportsUser, boolean[] accountVerified, int timeout) throws VideoGoNetSDKException {
        return this.loginWithSportsFlagAndTimeout(loginInfo, isSportsUser, accountVerified, timeout);
    }

    /** Logs in again with the saved account, the session of the last login being gone. */
    public String relogin(LoginInfo loginInfo) {
        // Goes through the plain login path: normal endpoint, no verified flag and no timeout.
        return this.login(loginInfo);
    }

    /** The push server (serverType 10 of /api/server/info/getByType), or null when none is named. */
    public ServerInfo getServerInfo() throws VideoGoNetSDKException {
        HashMap<String, String> map = this.getUploadDomainPorts(PUSH_SERVER_TYPE);
        // Without a non-empty domain in the map no ServerInfo is built, whatever the port entry
        // says.
        if (map == null || TextUtils.isEmpty(map.get("domain"))) {
            return null;
        }
        ServerInfo info = new ServerInfo();
        info.setHost(map.get("domain"));
        String port = map.get("httpPort");
        // The port falls back to 80 when httpPort is missing or empty, and a non-numeric value
        // makes Integer.parseInt throw NumberFormatException. For example, httpPort 8080 gives
        // port 8080.
        info.setPort(TextUtils.isEmpty(port) ? 80 : Integer.parseInt(port));
        return info;
    }

    /**
     * Server type that getServerInfo passes to getUploadDomainPorts to find the push server.
     */
    public static final int PUSH_SERVER_TYPE = 10;

    /** Registers this device with the push server at serverUrl. */
    public PushRegistInfo registerPush(String serverUrl, PushRegist pushRegist) throws VideoGoNetSDKException {
        // The path is appended directly to serverUrl, so serverUrl should hold scheme and host
        // without a trailing slash, or the path gains a double slash.
        return (PushRegistInfo)RestClient.getInstance().request(pushRegist, serverUrl + "/api/push/regist", new RegistPushResp());
    }

    public void logoutPush(String serverUrl, PushLogout pushLogout) throws VideoGoNetSDKException {
        // Logs the device out of the push server at serverUrl. The parse result is discarded.
        RestClient.getInstance().request(pushLogout, serverUrl + "/api/push/logout", new LogoutPushResp());
    }

    // The upload screen's names for the upload calls above.

    public String getOssSignature(int cloudType, String md5, String method, String type, String date, String headers, String resource) {
        // Forwards every argument to getUploadSign in the same order.
        return this.getUploadSign(cloudType, md5, method, type, date, headers, resource);
    }

    public HashMap<String, String> getInternalSession(int serverType) {
        // Same map as getUploadDomainPorts for the given server type.
        return this.getUploadDomainPorts(serverType);
    }

    public Integer getUploadStatus() {
        // Same nullable Integer as getCloudAvailability.
        return this.getCloudAvailability();
    }

    public UpLoadAliCloudFileInfoResp getAliCloudFileInfo(int cloudType) {
        // Forwards to getUploadInfo for the given cloud type.
        return this.getUploadInfo(cloudType);
    }

    public String getUploadedLength(String fileName, HashMap<String, String> serverUrls) throws VideoGoNetSDKException {
        // Forwards to getUploadedSize with the same server map.
        return this.getUploadedSize(fileName, serverUrls);
    }

    public String uploadVideoSlice(byte[] videoBuf, long position, String fileName, String md5, long totalSize, long uploadedSize, ProgressListener progressListener, HashMap<String, String> serverUrls) throws VideoGoNetSDKException {
        // Forwards to uploadVideo unchanged, progress listener included.
        return this.uploadVideo(videoBuf, position, fileName, md5, totalSize, uploadedSize, progressListener, serverUrls);
    }

    public boolean uploadCover(String fileName, byte[] coverBuf, HashMap<String, String> serverUrls) throws VideoGoNetSDKException {
        // Cover upload without a progress listener, through uploadVideoCoverDefault.
        return this.uploadVideoCoverDefault(fileName, coverBuf, serverUrls);
    }

    public boolean publishVideo(String videoId, String videoTitle, String memo, String lable, int isPublic, String longitude, String latitude, int category, long subCategory) throws VideoGoNetSDKException {
        // Forwards to addVideo, so hasCover is sent as 1 and subCategory is narrowed to int.
        return this.addVideo(videoId, videoTitle, memo, lable, isPublic, longitude, latitude, category, subCategory);
    }
}
