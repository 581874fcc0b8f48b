/*
 * Fetches video data through the VideoGoNetSDK singleton and turns each SDK record into an
 * OnlineVideoInfo for display. Single-video lookups go through getVideoInfo, which picks the
 * on-demand (type 1) or live (type 2) request. Each list request fetches a list and passes every
 * element through a toOnlineVideoInfo overload. Cover, avatar, share and play addresses all pass
 * through toFullUrl, so an absent one becomes "" and a relative one gets the configured server
 * prefix. addComment returns null when the SDK fails, and addViewCount returns false for unknown
 * types or non-numeric ids.
 */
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
import com.videogo.util.AdLayoutConfig;

import java.util.ArrayList;
import java.util.List;

public class OnlineVideoMgr {
    /**
     * Type 1 goes to the on-demand lookup and type 2 to the live lookup. Any other type returns
     * null without a network call. Either lookup also returns null when the SDK returns no record.
     */
    public static OnlineVideoInfo getVideoInfo(int type, String videoId) throws VideoGoNetSDKException {
        return type == 1 ? OnlineVideoMgr.getVodInfo(videoId) : (type == 2 ? OnlineVideoMgr.getLiveInfo(videoId) : null);
    }

    /**
     * Returns an empty OnlineVideoInfo, not null, when the record is null or has no videoId. This
     * way list results keep one entry per SDK element, even for blank records.
     */
    private static OnlineVideoInfo toOnlineVideoInfo(BaseVideoInfo videoInfo) {
        OnlineVideoInfo info = new OnlineVideoInfo();
        if (videoInfo != null) {
            if (TextUtils.isEmpty(videoInfo.videoId))
                return info;
            info.videoId = videoInfo.videoId;
            info.userId = videoInfo.ownerId;
            info.userName = videoInfo.ownerName;
            info.nickName = videoInfo.nickname;
            info.uploadTime = videoInfo.addTime;
            info.updateTime = videoInfo.updateTime;
            info.coverUrl = videoInfo.videoCoverUrl;
            info.title = videoInfo.title;
            info.description = videoInfo.memo;
            // The three counts come from the stat fields: statPlay for views, statComment for
            // comments and statFavour for praises.
            info.viewCount = videoInfo.statPlay;
            info.commentCount = videoInfo.statComment;
            info.praiseCount = videoInfo.statFavour;
            info.videoType = videoInfo.videoType;
            info.reviewState = videoInfo.videoStatus;
            info.latitude = videoInfo.latitude;
            info.longitude = videoInfo.longitude;
            info.duration = videoInfo.videoLength;
            // Overwrites the raw value set above. The suffix is added only when a cover path is
            // present, otherwise the cover stays "".
            info.coverUrl = TextUtils.isEmpty(videoInfo.videoCoverUrl) ? "" : toFullUrl(videoInfo.videoCoverUrl) + "@640w_360h_80Q";
            // Avatar, share and play addresses become "" when absent and get the server prefix
            // with a "/" when relative.
            info.avatarUrl = toFullUrl(videoInfo.ownerAvatar);
            info.shareUrl = toFullUrl(videoInfo.shareUrl);
            info.playUrl = toFullUrl(videoInfo.playUrl);
        }
        return info;
    }

    /**
     * Same mapping as the BaseVideoInfo overload, but ownerId, actTime and hasStatFavor come from
     * the outer friend record, not friendInfo.videoRecord.
     */
    private static OnlineVideoInfo toOnlineVideoInfo(FriendDynamicsVideoInfo friendInfo) {
        OnlineVideoInfo info = new OnlineVideoInfo();
        // As in the other overload, a missing videoRecord or an empty videoId gives an empty,
        // non-null result.
        if (friendInfo != null && friendInfo.videoRecord != null) {
            if (TextUtils.isEmpty(friendInfo.videoRecord.videoId))
                return info;
            info.actTime = friendInfo.actTime;
            info.userId = friendInfo.userId;
            info.isPraised = friendInfo.hasStatFavour;
            info.videoId = friendInfo.videoRecord.videoId;
            info.userName = friendInfo.videoRecord.ownerName;
            info.nickName = friendInfo.videoRecord.nickname;
            info.uploadTime = friendInfo.videoRecord.addTime;
            info.updateTime = friendInfo.videoRecord.updateTime;
            info.coverUrl = friendInfo.videoRecord.videoCoverUrl;
            info.title = friendInfo.videoRecord.title;
            info.description = friendInfo.videoRecord.memo;
            info.viewCount = friendInfo.videoRecord.statPlay;
            info.commentCount = friendInfo.videoRecord.statComment;
            info.praiseCount = friendInfo.videoRecord.statFavour;
            info.videoType = friendInfo.videoRecord.videoType;
            info.reviewState = friendInfo.videoRecord.videoStatus;
            info.latitude = friendInfo.videoRecord.latitude;
            info.longitude = friendInfo.videoRecord.longitude;
            info.duration = friendInfo.videoRecord.videoLength;
            info.coverUrl = TextUtils.isEmpty(friendInfo.videoRecord.videoCoverUrl) ? "" : toFullUrl(friendInfo.videoRecord.videoCoverUrl) + "@640w_360h_80Q";
            info.avatarUrl = toFullUrl(friendInfo.videoRecord.ownerAvatar);
            info.shareUrl = toFullUrl(friendInfo.videoRecord.shareUrl);
            info.playUrl = toFullUrl(friendInfo.videoRecord.playUrl);
        }
        return info;
    }

    private static OnlineVideoInfo getVodInfo(String videoId) throws VideoGoNetSDKException {
        // A null VodInfo from the SDK makes this return null rather than an empty object, unlike
        // toOnlineVideoInfo.
        VodInfo vodInfo = VideoGoNetSDK.getInstance().getVodInfo(videoId);
        if (vodInfo != null) {
            OnlineVideoInfo info = new OnlineVideoInfo();
            // videoType is fixed to 1 rather than read from the record, and videoId is the id that
            // was requested.
            info.videoType = 1;
            info.videoId = videoId;
            info.userId = vodInfo.ownerId;
            info.userName = vodInfo.ownerName;
            info.nickName = vodInfo.nickname;
            // uploadTime takes the record's updateTime. This lookup sets no separate updateTime,
            // reviewState or actTime.
            info.uploadTime = vodInfo.updateTime;
            info.title = vodInfo.title;
            info.description = vodInfo.memo;
            info.coverUrl = toFullUrl(vodInfo.videoCoverUrl);
            info.avatarUrl = toFullUrl(vodInfo.ownerAvatar);
            info.shareUrl = toFullUrl(vodInfo.shareUrl);
            info.viewCount = vodInfo.statPlay;
            info.commentCount = vodInfo.statComment;
            info.praiseCount = vodInfo.statFavour;
            info.latitude = (vodInfo.latitude);
            info.longitude = (vodInfo.longitude);
            info.duration = (vodInfo.videoLength);
            String playUrl = vodInfo.playUrl;
            // playUrl prefers videoCqUrl, then videoGqUrl, then videoBqUrl, and falls back to
            // playUrl. For example, with videoCqUrl empty and videoGqUrl set, playUrl comes from
            // videoGqUrl. All three are still kept separately below.
            if (!TextUtils.isEmpty(vodInfo.videoCqUrl))
                playUrl = vodInfo.videoCqUrl;
            else if (!TextUtils.isEmpty(vodInfo.videoGqUrl))
                playUrl = vodInfo.videoGqUrl;
            else if (!TextUtils.isEmpty(vodInfo.videoBqUrl))
                playUrl = vodInfo.videoBqUrl;

            // Each quality address is also kept in its own field, and an empty one becomes ""
            // through toFullUrl. playUrl holds whichever address the chain above chose.
            info.playUrl = toFullUrl(playUrl);
            info.tertiaryPlayUrl = toFullUrl(vodInfo.videoBqUrl);
            info.secondaryPlayUrl = toFullUrl(vodInfo.videoGqUrl);
            info.primaryPlayUrl = toFullUrl(vodInfo.videoCqUrl);
            return info;
        }
        return null;
    }

    /**
     * Type 1 with an empty replyUserName adds a comment without a reply target. With one, addVodComment
     * also gets replyCommentId. Type 2 saves a square comment. Other types, or an SDK exception, return null.
     */
    public static Object addComment(int type, String videoId, String resourceId, String replyUserName, String replyCommentId, String content) {
        VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();
        try {
            if (type == 1) {
                if (TextUtils.isEmpty(replyUserName))
                    return sdk.addVodComment(videoId, content, null, null, null);
                // replyUserName only decides the on-demand branch. The square branch below passes
                // replyCommentId whether or not a reply user is named.
                return sdk.addVodComment(videoId, content, replyCommentId, null, replyUserName);
            } else if (type == 2)
                return sdk.saveSquareComment(videoId, replyCommentId, content);

        } catch (VideoGoNetSDKException e) {
            // The exception is printed and swallowed, so callers get the same null as for an
            // unsupported type.
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Passes the SDK's category list through unchanged, and any VideoGoNetSDKException propagates
     * to the caller.
     */
    public static List<GetVideoCategoryList.VideoCategoryInfor> getVideoCategories() throws VideoGoNetSDKException {
        return VideoGoNetSDK.getInstance().getVideoCategories();
    }

    public static List<OnlineVideoInfo> getVideoListByType(int type, Object object) throws VideoGoNetSDKException {
        // Only type 3 is handled. object must then be a GetFriendVideoListParams, or the cast
        // throws ClassCastException. Every other type returns null.
        switch (type) {
            case 3:
                return getFriendVideoList((GetFriendVideoList.GetFriendVideoListParams) object);
        }
        return null;
    }

    /**
     * Unlike the other list methods, this one declares no VideoGoNetSDKException. A null SDK list
     * gives a null result and an empty one gives an empty list. Otherwise each record maps to one
     * OnlineVideoInfo in the SDK's order.
     */
    public static List<OnlineVideoInfo> getVodList(GetVodListParams params) {
        VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();
        ArrayList<VodInfo> list = sdk.getVodList(params);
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

    private static List<OnlineVideoInfo> getFriendVideoList(GetFriendVideoList.GetFriendVideoListParams params) throws VideoGoNetSDKException {
        VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();
        // Friend records go through the FriendDynamicsVideoInfo overload, so each entry also
        // carries actTime, the outer userId and isPraised.
        ArrayList<FriendDynamicsVideoInfo> list = sdk.getFriendVideoList(params);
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

    public static List<OnlineVideoInfo> getMyVideoList(GetMyVideoList.GetMyVideoListParams params) throws VideoGoNetSDKException {
        VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();
        // Same null, empty and in-order mapping as getVodList, applied to BaseVideoInfo records.
        ArrayList<BaseVideoInfo> list = sdk.getMyVideoList(params);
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
        VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();
        // The SDK result is cast to ArrayList. A null result still gives null, and each record
        // maps in order.
        ArrayList<BaseVideoInfo> list = (ArrayList<BaseVideoInfo>) sdk.getPersonVideoList(params);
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

    public static List<OnlineVideoInfo> getSelectedVideoList(GetSelectedVideoList.SelectedVideoListParams params) throws VideoGoNetSDKException {
        VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();
        // Same cast and mapping as getPersonVideoList: null stays null and an empty list stays
        // empty.
        ArrayList<BaseVideoInfo> list = (ArrayList<BaseVideoInfo>) sdk.getSelectedVideoList(params);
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

    private static OnlineVideoInfo getLiveInfo(String videoId) {
        // Returns null if the SDK has no record. Unlike toOnlineVideoInfo, no videoId check is
        // made, and the requested id is used.
        LiveInfo liveInfo = VideoGoNetSDK.getInstance().getLiveInfo(videoId);
        if (liveInfo != null) {
            OnlineVideoInfo info = new OnlineVideoInfo();
            // videoType is fixed to 2. As in the on-demand lookup, uploadTime comes from
            // updateTime.
            info.videoType = 2;
            info.videoId = videoId;
            info.userId = liveInfo.ownerId;
            info.userName = liveInfo.ownerName;
            info.nickName = liveInfo.nickname;
            info.uploadTime = liveInfo.updateTime;
            info.title = liveInfo.title;
            info.description = liveInfo.memo;
            info.viewCount = liveInfo.statPlay;
            info.commentCount = liveInfo.statComment;
            info.praiseCount = liveInfo.statFavour;
            // Only this lookup fills deviceSerial and channelNo, from subSerial and channelNo.
            // duration, updateTime and reviewState are left at their defaults.
            info.deviceSerial = liveInfo.subSerial;
            info.channelNo = liveInfo.channelNo;
            info.coverUrl = toFullUrl(liveInfo.videoCoverUrl);
            info.avatarUrl = toFullUrl(liveInfo.ownerAvatar);
            info.shareUrl = toFullUrl(liveInfo.shareUrl);
            info.latitude = (liveInfo.latitude);
            info.longitude = (liveInfo.longitude);
            info.playUrl = toFullUrl(liveInfo.playUrl);
            return info;
        }
        return null;
    }


    // Relative paths get the configured base address as prefix
    private static String toFullUrl(String url) {
        // Null or empty input returns "" rather than the bare server address.
        if (TextUtils.isEmpty(url))
            return "";

        String fullUrl = "";
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            fullUrl = AdLayoutConfig.getInstance().getServerUrl() + "/" + url;
        } else {
            fullUrl = url;
        }
        return fullUrl;
    }


    /**
     * Counts one view of the video: type 1 through the video play count, type 2 through the square
     * view count. The player calls it on its first load and then broadcasts the view.
     * Type 2 ids must parse as int. A non-numeric id is caught and gives false, as does any type
     * other than 1 or 2.
     */
    public static boolean addViewCount(int type, String vodId) {
        VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();
        boolean result = false;
        // Only the NumberFormatException from parseInt is caught. For the id "42", addViewedCount
        // receives 42.
        try {
            if (type == 1)
                result = sdk.addVodPlayCount(vodId);
            else if (type == 2)
                result = sdk.addViewedCount(Integer.parseInt(vodId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }


}
