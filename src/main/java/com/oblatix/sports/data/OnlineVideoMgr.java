package com.oblatix.sports.data;

import android.text.TextUtils;

import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.req.GetVodListParams;
import com.videogo.restful.bean.resp.BaseVideoInfo;
import com.videogo.restful.bean.resp.FriendDynamicsVideoInfo;
import com.videogo.restful.bean.resp.LiveInfo;
import com.videogo.restful.bean.resp.VodInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.vod.GetFriendVideoList;
import com.videogo.restful.model.vod.GetMyVideoList;
import com.videogo.restful.model.vod.GetPersonVideoList;
import com.videogo.restful.model.vod.GetSelectedVideoList;
import com.videogo.restful.model.vod.GetVideoCategoryList;

import java.util.ArrayList;
import java.util.List;

public class OnlineVideoMgr {
    /**
     * Type 1 is on-demand and type 2 is live. Any other type returns null.
     */
    public static OnlineVideoInfo getVideoInfo(int type, String videoId) throws VideoGoNetSDKException {
        return type == 1 ? OnlineVideoMgr.getVodInfo(videoId) : (type == 2 ? OnlineVideoMgr.getLiveInfo(videoId) : null);
    }

    /**
     * Returns an empty, non-null info when the input is null or has no video id. List callers
     * therefore get placeholder entries instead of nulls.
     */
    private static OnlineVideoInfo toOnlineVideoInfo(BaseVideoInfo videoInfo) {
        OnlineVideoInfo info = new OnlineVideoInfo();
        if (videoInfo != null) {
            if (TextUtils.isEmpty(videoInfo.b))
                return info;
            info.videoId = videoInfo.b;
            info.ownerId = videoInfo.c;
            info.ownerName = videoInfo.d;
            info.nickname = videoInfo.e;
            info.addTime = videoInfo.g;
            info.updateTime = videoInfo.h;
            info.videoCoverUrl = videoInfo.i;
            info.title = videoInfo.j;
            info.memo = videoInfo.k;
            info.statPlay = videoInfo.n;
            info.statComment = videoInfo.o;
            info.statFavor = videoInfo.p;
            info.videoType = videoInfo.a;
            info.status = videoInfo.q;
            info.latitude = videoInfo.s;
            info.longitude = videoInfo.r;
            info.videoLength = videoInfo.t;
            // Overwrites the raw value set above. The suffix is added even when toFullUrl returns
            // "", giving the suffix alone.
            info.videoCoverUrl = toFullUrl(videoInfo.i) + "@640w_360h_80Q";
            info.ownerAvatar = toFullUrl(videoInfo.f);
            info.shareUrl = toFullUrl(videoInfo.l);
            info.playUrl = toFullUrl(videoInfo.m);
        }
        return info;
    }

    /**
     * Same mapping as the BaseVideoInfo overload, but ownerId, actTime and hasStatFavor come from
     * the outer friend record, not friendInfo.d.
     */
    private static OnlineVideoInfo toOnlineVideoInfo(FriendDynamicsVideoInfo friendInfo) {
        OnlineVideoInfo info = new OnlineVideoInfo();
        if (friendInfo != null && friendInfo.d != null) {
            if (TextUtils.isEmpty(friendInfo.d.b))
                return info;
            info.actTime = friendInfo.b;
            info.ownerId = friendInfo.a;
            info.hasStatFavor = friendInfo.c;
            info.videoId = friendInfo.d.b;
            info.ownerName = friendInfo.d.d;
            info.nickname = friendInfo.d.e;
            info.addTime = friendInfo.d.g;
            info.updateTime = friendInfo.d.h;
            info.videoCoverUrl = friendInfo.d.i;
            info.title = friendInfo.d.j;
            info.memo = friendInfo.d.k;
            info.statPlay = friendInfo.d.n;
            info.statComment = friendInfo.d.o;
            info.statFavor = friendInfo.d.p;
            info.videoType = friendInfo.d.a;
            info.status = friendInfo.d.q;
            info.latitude = friendInfo.d.s;
            info.longitude = friendInfo.d.r;
            info.videoLength = friendInfo.d.t;
            info.videoCoverUrl = toFullUrl(friendInfo.d.i) + "@640w_360h_80Q";
            info.ownerAvatar = toFullUrl(friendInfo.d.f);
            info.shareUrl = toFullUrl(friendInfo.d.l);
            info.playUrl = toFullUrl(friendInfo.d.m);
        }
        return info;
    }

    /**
     * Returns null when the SDK returns nothing. Unlike the list mapping, the cover gets no size
     * suffix and videoType is fixed to 1.
     */
    private static OnlineVideoInfo getVodInfo(String videoId) throws VideoGoNetSDKException {
        VodInfo vodInfo = VideoGoNetSDK.a().b(videoId);
        if (vodInfo != null) {
            OnlineVideoInfo info = new OnlineVideoInfo();
            info.videoType = 1;
            info.videoId = videoId;
            info.ownerId = vodInfo.c;
            info.ownerName = vodInfo.d;
            info.nickname = vodInfo.e;
            info.addTime = vodInfo.h;
            info.title = vodInfo.j;
            info.memo = vodInfo.k;
            info.videoCoverUrl = toFullUrl(vodInfo.i);
            info.ownerAvatar = toFullUrl(vodInfo.f);
            info.shareUrl = toFullUrl(vodInfo.l);
            info.statPlay = vodInfo.n;
            info.statComment = vodInfo.o;
            info.statFavor = vodInfo.p;
            info.latitude = (vodInfo.s);
            info.longitude = (vodInfo.r);
            info.videoLength = (vodInfo.t);
            String playUrl = vodInfo.m;
            // playUrl prefers w, then v, then u, and falls back to m. For example, with w empty
            // and v set, playUrl comes from v. All three are still kept separately below.
            if (!TextUtils.isEmpty(vodInfo.w))
                playUrl = vodInfo.w;
            else if (!TextUtils.isEmpty(vodInfo.v))
                playUrl = vodInfo.v;
            else if (!TextUtils.isEmpty(vodInfo.u))
                playUrl = vodInfo.u;

            info.playUrl = toFullUrl(playUrl);
            info.tertiaryPlayUrl = toFullUrl(vodInfo.u);
            info.secondaryPlayUrl = toFullUrl(vodInfo.v);
            info.primaryPlayUrl = toFullUrl(vodInfo.w);
            return info;
        }
        return null;
    }

    /**
     * Type 1 with empty json calls g(id, reqUrl, testId). With json it calls a(), which also
     * passes remarkTo. Type 2 calls f(). Other types, or an SDK exception, return null.
     */
    public static Object queryVideoData(int type, String id, String reqUrl, String json, String remarkTo, String testId) {
        VideoGoNetSDK sdk = VideoGoNetSDK.a();
        try {
            if (type == 1) {
                if (TextUtils.isEmpty(json))
                    return sdk.g(id, reqUrl, testId);
                return sdk.a(id, reqUrl, json, remarkTo, testId);
            } else if (type == 2)
                return sdk.f(id, remarkTo, testId);

        } catch (VideoGoNetSDKException e) {
            e.printStackTrace();
        }
        return null;

    }

    public static List<GetVideoCategoryList.VideoCategoryInfor> getVideoCategories() throws VideoGoNetSDKException {
        return VideoGoNetSDK.a().h();
    }

    /**
     * Only type 3 is handled. object must then be GetFriendVideoListParams, or the cast throws.
     * Every other type returns null.
     */
    public static List<OnlineVideoInfo> getVideoListByType(int type, Object object) throws VideoGoNetSDKException {
        switch (type) {
            case 3:
                return getFriendVideoList((GetFriendVideoList.GetFriendVideoListParams) object);
        }
        return null;
    }

    /**
     * A null SDK result gives null. An empty result gives an empty list. Each input yields exactly
     * one entry, placeholders included.
     */
    public static List<OnlineVideoInfo> getVodList(GetVodListParams params) {
        VideoGoNetSDK sdk = VideoGoNetSDK.a();
        ArrayList<VodInfo> list = sdk.a(params);
        ArrayList<OnlineVideoInfo> resultList = null;
        if (list != null) {
            resultList = new ArrayList<>();
            if (list.size() > 0) {
                for (VodInfo info : list) {
                    OnlineVideoInfo videoInfo = toOnlineVideoInfo(info);
                    resultList.add(videoInfo);
                }
            }
        }
        return resultList;
    }

    /**
     * Same null and empty rules as getVodList, but the SDK exception propagates.
     */
    private static List<OnlineVideoInfo> getFriendVideoList(GetFriendVideoList.GetFriendVideoListParams params) throws VideoGoNetSDKException {
        VideoGoNetSDK sdk = VideoGoNetSDK.a();
        ArrayList<FriendDynamicsVideoInfo> list = sdk.a(params);
        ArrayList<OnlineVideoInfo> resultList = null;
        if (list != null) {
            resultList = new ArrayList<>();
            if (list.size() > 0) {
                for (FriendDynamicsVideoInfo info : list) {
                    OnlineVideoInfo videoInfo = toOnlineVideoInfo(info);
                    resultList.add(videoInfo);
                }
            }
        }
        return resultList;
    }

    /**
     * Same null and empty rules as getVodList.
     */
    public static List<OnlineVideoInfo> getMyVideoList(GetMyVideoList.GetMyVideoListParams params) throws VideoGoNetSDKException {
        VideoGoNetSDK sdk = VideoGoNetSDK.a();
        ArrayList<BaseVideoInfo> list = sdk.a(params);
        ArrayList<OnlineVideoInfo> resultList = null;
        if (list != null) {
            resultList = new ArrayList<>();
            if (list.size() > 0) {
                for (BaseVideoInfo info : list) {
                    OnlineVideoInfo videoInfo = toOnlineVideoInfo(info);
                    resultList.add(videoInfo);
                }
            }
        }
        return resultList;
    }

    public static List<OnlineVideoInfo> getPersonVideoList(GetPersonVideoList.GetPersonVideoListParams params) throws VideoGoNetSDKException {
        VideoGoNetSDK sdk = VideoGoNetSDK.a();
        // Unchecked cast. It assumes the SDK list holds BaseVideoInfo.
        ArrayList<BaseVideoInfo> list = (ArrayList<BaseVideoInfo>) sdk.a(params);
        ArrayList<OnlineVideoInfo> resultList = null;
        if (list != null) {
            resultList = new ArrayList<>();
            if (list.size() > 0) {
                for (BaseVideoInfo info : list) {
                    OnlineVideoInfo videoInfo = toOnlineVideoInfo(info);
                    resultList.add(videoInfo);
                }
            }
        }
        return resultList;
    }

    /**
     * Same null and empty rules as getVodList.
     */
    public static List<OnlineVideoInfo> getSelectedVideoList(GetSelectedVideoList.SelectedVideoListParams params) throws VideoGoNetSDKException {
        VideoGoNetSDK sdk = VideoGoNetSDK.a();
        ArrayList<BaseVideoInfo> list = (ArrayList<BaseVideoInfo>) sdk.a(params);
        ArrayList<OnlineVideoInfo> resultList = null;
        if (list != null) {
            resultList = new ArrayList<>();
            if (list.size() > 0) {
                for (BaseVideoInfo info : list) {
                    OnlineVideoInfo videoInfo = toOnlineVideoInfo(info);
                    resultList.add(videoInfo);
                }
            }
        }
        return resultList;
    }

    /**
     * Returns null when the SDK returns nothing. It also copies subSerial and channelNo, which
     * only live videos carry here. videoLength is not set.
     */
    private static OnlineVideoInfo getLiveInfo(String videoId) {
        LiveInfo liveInfo = VideoGoNetSDK.a().e(videoId);
        if (liveInfo != null) {
            OnlineVideoInfo info = new OnlineVideoInfo();
            info.videoType = 2;
            info.videoId = videoId;
            info.ownerId = liveInfo.c;
            info.ownerName = liveInfo.d;
            info.nickname = liveInfo.e;
            info.addTime = liveInfo.h;
            info.title = liveInfo.j;
            info.memo = liveInfo.k;
            info.statPlay = liveInfo.n;
            info.statComment = liveInfo.o;
            info.statFavor = liveInfo.p;
            info.subSerial = liveInfo.x;
            info.channelNo = liveInfo.y;
            info.videoCoverUrl = toFullUrl(liveInfo.i);
            info.ownerAvatar = toFullUrl(liveInfo.f);
            info.shareUrl = toFullUrl(liveInfo.l);
            info.latitude = (liveInfo.s);
            info.longitude = (liveInfo.r);
            info.playUrl = toFullUrl(liveInfo.m);
            return info;
        }
        return null;
    }


    // Relative paths get the configured base address as prefix
    private static String toFullUrl(String url) {
        // Never returns null. A missing path becomes "".
        if (TextUtils.isEmpty(url))
            return "";

        String urletail = "";
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // A "/" is inserted. For example, "v/1.mp4" becomes the prefix plus "/v/1.mp4".
            // Absolute http or https urls pass through unchanged.
            urletail = com.videogo.util.a.d().j() + "/" + url;
        } else {
            urletail = url;
        }
        return urletail;
    }


    /**
     * Type 2 ids must parse as int. A non-numeric id is caught and gives false, as does any type
     * other than 1 or 2.
     */
    public static boolean removeVideo(int type, String vodId) {
        VideoGoNetSDK sdk = VideoGoNetSDK.a();
        boolean result = false;
        try {
            if (type == 1)
                result = sdk.g(vodId);
            else if (type == 2)
                result = sdk.c(Integer.parseInt(vodId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }


}
