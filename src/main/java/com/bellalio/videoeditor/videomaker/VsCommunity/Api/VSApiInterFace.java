/*
 * Holds the community server's request action IDs as string constants, plus the callback signature
 * for HTTP results. Most IDs are Api_prefix followed by a server path, and several of them end in
 * '?' so query parameters can follow. One ID is a full external URL, and the sticker report is a
 * query fragment rather than a path. VSAsyncRequestEntity passes an ID to
 * VSCommunityConfig.getserveurlByActionID to build the request URL, so the string value, not the
 * constant name, decides the endpoint. Every field is a compile-time constant, so its value is
 * inlined into the classes that use it.
 */
package com.bellalio.videoeditor.videomaker.VsCommunity.Api;

/**
 * actionID api的定义
 * 
 * 
 */
public interface VSApiInterFace {
    /*
     * root path
     */
    public static final String Api_prefix = "";

    /*
     * ******user info*******
     */

    public static final String ACTION_ID_LOGIN = Api_prefix + "/user/login.htm";
    /**
     * Path for binding an account to the user. Like every prefixed ID it is a compile-time
     * constant, so a change to Api_prefix only reaches calling classes once they are recompiled.
     */
    public static final String ACTION_ID_bindUser = Api_prefix + "/user/bindUser.htm";
    /**
     * Registration path in the same /user/ folder as login, bind and the password IDs. When sent
     * through VSAsyncRequestEntity, each of them is resolved to a full URL by the same
     * getserveurlByActionID lookup.
     */
    public static final String ACTION_ID_REGISTER = Api_prefix + "/user/register.htm";
    /**
     * Holds the same value as ACTION_ID_UPDATE_PASSWORD. For equal parameters both names produce
     * identical requests, and a callback that compares its ActionID with one of them also matches
     * the other.
     */
    public static final String ACTION_ID_MODIFY_PASSWORD = Api_prefix + "/user/updatePassword.htm";
    // 获取临时用户起始视频id
    public static final String ACTION_ID_Get_OriginVideoId = Api_prefix + "/user/getStartOriginVideoId.htm";
    // 保存临时用户起始视频id
    public static final String ACTION_ID_Set_OriginVideoId = Api_prefix + "/user/generateStartOriginVideoId.htm";

    /**
     * Same value as ACTION_ID_MODIFY_PASSWORD. If only one of the two is edited, the names reach
     * different endpoints and callbacks comparing ActionIDs treat them as separate actions.
     */
    public static final String ACTION_ID_UPDATE_PASSWORD = Api_prefix + "/user/updatePassword.htm";
    /**
     * 找回密码接口
     */
    public static final String ACTION_ID_FIND_PASSWORD = Api_prefix + "/user/forgetPswd.htm";

    /***
     * user logout
     */
    public static final String ACTION_ID_LOGOUT = Api_prefix + "/user/logout.htm";
    /**
     * 
     * 用户信息页_查询相应用户信息
     */
    public static final String ACTION_ID_SELECT_USER_INFO_PAGE = Api_prefix + "/user/visitUserPage.htm";

    /**
     * 用户信息页_更新用户信息
     */
    public static final String ACTION_ID_USER_INFO_PAGE_UPLOADING = Api_prefix + "/user/updateUser.htm";

    /**
     * 用户信息页_修改用户头像
     */
    public static final String ACTION_ID_USER_INFO_PAGE_UPLOADING_HEARD = Api_prefix + "/user/156/uploadIcon.htm";
    /**
     * 用户个人中心页_获取分享的视频
     */
    public static final String ACTION_ID_GET_USER_SHAREVIDEO_LIST = Api_prefix + "/user/getShareVideos.htm";

    /**
     * 获取用户喜欢的视频列表
     * 
     */
    public static final String ACTION_ID_GET_USER_LIKE_VIDEO_LIST = Api_prefix + "/video/getUserLikeVideoList.htm";

    /**
     * 获取用户分享视频列表
     * 
     */
    public static final String ACTION_ID_USER_SHARE_VIDEO_LIST = Api_prefix + "/video/getUserShareVideoList.htm";

    /***
     * 获取用户粉丝列表
     */
    public static final String ACTION_ID_GET_USER_FANS_LIST = Api_prefix + "/user/getFans.htm";

    /***
     * 获取用户关注列表
     */
    public static final String ACTION_ID_GET_USER_FOCUS_LIST = Api_prefix + "/user/getFocus.htm";

    /**
     * 用户加关注
     */
    public static final String ACTION_ID_USER_ADD_FOCUS = Api_prefix + "/user/focus.htm";

    /***
     * 用户取消关注
     */
    public static final String ACTION_ID_USER_CANCEL_FOCUS = Api_prefix + "/user/cancelFocus.htm";

    /***
     * 拉黑一个用户
     */
    public static final String ACTION_ID_PUT_INTO_BACK = Api_prefix + "/user/putIntoBlack.htm";
    /**
     * 私信消息列表
     */
    public static final String ACTION_ID_GET_USER_MESSAGE_LIST = Api_prefix + "/user/openMessage.htm";

    /*
     * ******video info*******
     */
    /**
     * 获取视频首页比赛条页面信息
     */
    public static final String ACTION_ID_GET_VS_CONTEST_LIST = Api_prefix + "/featrue/getHomepageData.htm";

    /**
     * 比赛详情页面_获取类目简要信息
     */
    public static final String ACTION_ID_GET_CATEGORY_INFO = Api_prefix + "/contest/getCategoryInfo.htm";

    /**
     * 比赛详情页面_获取推荐视频列表
     */
    public static final String ACTION_ID_GET_CATEGORY_VIDEO_RECOMMENDLIST = Api_prefix + "/video/getCategoryVideoRecommendList.htm";

    /**
     * 比赛详情页面_获取最新视频列表
     */

    public static final String ACTION_ID_GET_CATEGORY_VIDEO_RECENTLIST = Api_prefix + "/video/getCategoryVideoRecentList.htm";

    /**
     * 比赛详情页面_获取点赞数最高视频列表
     */

    public static final String ACTION_ID_GET_CATEGORY_VIDEO_HOTLIST = Api_prefix + "/video/getCategoryVideoHotList.htm";

    /**
     * 比赛详情页面_获取比赛所有类目列表
     */

    public static final String ACTION_ID_AllCATEGORIES = Api_prefix + "/video/getAllCategories";

    /**
     * 获取预视频ID
     */

    public static final String ACTION_ID_GET_UPLOAD_VIDEO_ID = Api_prefix + "/video/preAddVideo.htm";

    /**
     * 视频上传成功之后执行API
     */
    public static final String ACTION_ID_END_UPLOAD_VIDEO = Api_prefix + "/video/afterAddVideo.htm";

    /**
     * Video detail lookup. Unlike the other video IDs it sits under /contest/, next to
     * ACTION_ID_GET_CATEGORY_INFO, so a check on the /video/ folder would not include it.
     */
    public static final String ACTION_ID_GET_VIDEO_INFO = Api_prefix + "/contest/getVideoInfo.htm";

    /**
     * Bound-user information path under /user/. Its value differs from ACTION_ID_bindUser, so a
     * callback must compare the full string to tell the two apart.
     */
    public static final String ACTION_ID_BOUND_USER_INFO = Api_prefix + "/user/boundUserInfo.htm";
    // 视频操作接口
    public static final String ACTION_ID_SHARE = Api_prefix + "/video/videoOperation.htm";
    // 分享成功后上传分享结果给VS服务器
    public static final String ACTION_ID_SHARE_RESULT_UPLOADING = Api_prefix + "/video/addVideo.htm";
    // 播放上传视频时候用的url地址
    public static final String ACTION_ID_VIDEO_PLAY = Api_prefix + "/video/videoOperation.htm";
    // 举报视频
    public static final String ACTION_ID_VIDEO_REPORT = Api_prefix + "/video/badReview.htm";
    // FB接口
    public static final String ACTION_ID_GET_FACEEBOOK_ACESS_TOKEN = "https://graph.facebook.com/v2.2/oauth/access_token?client_id=YOUR_FACEBOOK_APP_ID&client_secret=YOUR_FACEBOOK_APP_SECRET&grant_type=client_credentials";

    /**
     * The only ID under /content/. It ends in .htm without the trailing '?' carried by the music,
     * sound, fx, theme zip and text-style zip IDs.
     */
    public static final String ACTION_ID_POWER_CONT_STATUS = Api_prefix + "/content/locker/video.htm";
    // 视频播放上报
    public static final String ACTION_ID_REPORT_VIDEO_VISITTIME = Api_prefix + "/video/reportVideoVisitTime.htm";

    /**
     * Failure report path, next to ACTION_ID_REPORT_VIDEO_VISITTIME; both are plain /video/ paths.
     * Earlier, ACTION_ID_SHARE and ACTION_ID_VIDEO_PLAY share one value, as do
     * ACTION_ID_GET_USER_MESSAGE_LIST and ACTION_ID_OPEN_USER_MESSAGE, so matching by string
     * cannot separate either pair.
     */
    public static final String ACTION_ID_REPORT_VIDEO_CHECK_FAILURE = Api_prefix + "/video/reportVideoCheckFailure.htm";

    /**
     * 获取视频音乐标签列表
     */
    public static final String ACTION_ID_GET_MUSIC_TAG_LIST = Api_prefix + "/musicClient/getMusicTagList.htm?";

    /**
     * 根据视频音乐标签获取音乐列表
     */
    public static final String ACTION_ID_GET_MUSICS_BY_TAG = Api_prefix + "/musicClient/getMusicsByTag.htm?";

    /***
     * 视频编辑获取"音乐"分类信息列表接口
     */
    public static final String ACTION_ID_GET_MUSIC_CATEGORY_LIST = Api_prefix + "/musicClient/getMusicTypeList.htm?";

    /***
     * 视频编辑获取"音乐"列表
     */
    public static final String ACTION_ID_GET_MUSIC_LIST = Api_prefix + "/musicClient/getMusics.htm?";

    /***
     * 下载音乐素材成功上报接口:汇总形式
     */
    public static final String ACTION_ID_GET_MUSIC_DOWN_SUC_REPORT = Api_prefix + "/musicClient/downloadSuccess.htm";

    /***
     * 下载声音成功上报接口:汇总形式
     */
    public static final String ACTION_ID_GET_AUDIO_DOWN_SUC_REPORT = Api_prefix + "/soundClient/downloadSuccess.htm";

    /***
     * 下载音乐素材zip包
     */
    public static final String ACTION_ID_GET_MUSIC_ZIP = Api_prefix + "/musicClient/downloadMaterial.htm?";

    /***
     * 视频编辑获取"声音"分类信息列表接口
     */
    public static final String ACTION_ID_GET_SOUND_CATEGORY_LIST = Api_prefix + "/soundClient/getSoundTypeList.htm?";

    /***
     * 视频编辑获取"声音"列表
     */
    public static final String ACTION_ID_GET_SOUND_LIST = Api_prefix + "/soundClient/getSounds.htm?";

    /***
     * 下载声音素材zip包
     */
    public static final String ACTION_ID_GET_SOUND_ZIP = Api_prefix + "/soundClient/downloadMaterial.htm?";
    /***
     * 素材更新接口
     */
    public static final String ACTION_ID_GET_MATERIAL_UPDATE_INFO = Api_prefix + "/materialClient/getMaterialVer.htm";

    /*** 获取声音/音效分类 **/
    public static final String ACTION_ID_GET_FX_CATEGORY_LIST = Api_prefix + "/fxClient/getFxTypeList.htm?";

    /*** 获取声音/音效列表 **/
    public static final String ACTION_ID_GET_FX_LIST = Api_prefix + "/fxClient/getFxs.htm?";

    /*** 下载声音音效素材zip包 **/
    public static final String ACTION_ID_GET_FX_ZIP = Api_prefix + "/fxClient/downloadMaterial.htm?";

    /***
     * 下载声音音效素材成功上报接口:汇总形式
     */
    public static final String ACTION_ID_GET_FX_DOWN_SUC_REPORT = Api_prefix + "/fxClient/downloadSuccess.htm";

    /*** 获取主题列表 **/
    public static final String ACTION_ID_GET_THEME_LIST = Api_prefix + "/themeClient/getThemes.htm";

    /*** 下载主题zip包 **/
    public static final String ACTION_ID_GET_THEME_ZIP = Api_prefix + "/themeClient/downloadMaterial.htm?";

    /***
     * 主题素材成功上报接口:汇总形式
     */
    public static final String ACTION_ID_GET_THEME_DOWN_SUC_REPORT = Api_prefix + "/themeClient/downloadSuccess.htm";

    /***
     * 主题评分上传
     */
    public static final String ACTION_ID_GET_THEME_RATING_REPORT = Api_prefix + "/themeClient/themeRatingReport.htm";

    /***
     * 文字样式素材
     */
    public static final String ACTION_ID_GET_TEXT_STYLE_LIST = Api_prefix + "/subtitleClient/getSubtitles.htm";

    /*** 下载文字样式素材zip包 **/
    public static final String ACTION_ID_GET_TEXT_STYLE_ZIP = Api_prefix + "/subtitleClient/downloadMaterial.htm?";
    /*** 文字样式素材成功上报接口:汇总形式 **/
    public static final String ACTION_ID_GET_TEXT_STYLE_DOWN_SUC_REPORT = Api_prefix + "/subtitleClient/downloadSuccess.htm";
    /*** 贴纸样式素材成功上报接口:汇总形式 **/
    public static final String ACTION_ID_GET_STICKER_SUC_REPORT = "downMaterialSuccess&downType=sticker";

    /*** 上传视频发送邀请好友短信接口 **/
    public static final String ACTION_ID_INVITE_FRIEND = Api_prefix + "/message/inviteFriend.htm";

    /***
     * 获取App推广信息接口
     */
    public static final String ACTION_ID_GET_APPS_INFO = Api_prefix + "/appClient/getApps.htm";
    /***
     * 获取App首页推广数据接口
     */
    public static final String ACTION_ID_GET_APP_WALL_TPYE = Api_prefix + "/appClient/getAppWallData.htm";
    /***
     * Banner点击上报接口
     */
    public static final String ACTION_ID_ONCLICK_BANNER = Api_prefix + "/bannerClient/clickBanner.htm";
    /***
     * FullScreenAppLayout点击上报接口
     */
    public static final String ACTION_ID_ONCLICK_APP = Api_prefix + "/appClient/clickApp.htm";
    /***
     * AppWall点击上报接口
     */
    public static final String ACTION_ID_ONCLICK_APPWALL = Api_prefix + "/appClient/clickAppWall.htm";
    /***
     * Shuffle点击上报接口
     */
    public static final String ACTION_ID_ONCLICK_SHUFFLE_ICON = Api_prefix + "/shuffleClient/clickShuffle.htm";
    /***
     * Shuffle推广类型信息获取接口
     */
    public static final String ACTION_ID_GET_SHUFFLE_TYPE = Api_prefix + "/shuffleClient/getShuffleInfo.htm";

    /***
     * 第三方应用类型选择是VideoShow获取接口
     */
    public static final String ACTION_ID_GET_SHUFFLE_TYPE_MY_SELF = Api_prefix + "/shuffleClient/getAppInfo.htm";

    /***
     * 私信消息列表--获取某人的所有对话列表
     */
    public static final String ACTION_ID_OPEN_USER_MESSAGE = Api_prefix + "/user/openMessage.htm";

    /**
     * 定义http请求回调异步接口
     * 
     */
    public void VideoShowActionApiCallBake(final String ActionID, int code, final String response);

}
