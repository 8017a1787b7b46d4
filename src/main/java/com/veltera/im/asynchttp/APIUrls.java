/*
 * Holds the server endpoint URLs and local HTML page addresses used by the rest of the client, all
 * as static string constants. A single base, URL_DOMAIN, is read once from a system property with
 * a built-in default. SERVICE_URL copies that base, and each endpoint appends a relative path to
 * it, so changing the property before this class is first used moves every endpoint together. The
 * h5 page constants use fixed local asset paths and do not follow the base. There is no other
 * state and no methods.
 */
package com.veltera.im.asynchttp;

/**
 * 接口地址
 *
 */

public class APIUrls {
    /**
     * System.getProperty runs during class initialization, so the value is fixed the first time
     * any member of APIUrls is touched, and setting the property afterwards changes nothing.
     * Because every path below is joined by plain concatenation with no separator, an override
     * must end in "/"; without it, "user/login" would fuse onto the last segment of the host or
     * path.
     */
    public final static String URL_DOMAIN = System.getProperty("veltera.server.url", "https://api.imchat.example/");
    /**
     * This is a literal and does not read the property, so redirecting URL_DOMAIN leaves this
     * value pointing at the default host.
     */
    public final static String URL_CHAT_DOMAIN = "https://api.imchat.example/";
    /**
     * Every endpoint below is built from URL_DOMAIN when this class loads; the system property
     * "veltera.server.url" points it at another server (the stand-in on this machine).
     */
    public final static String SERVICE_URL = URL_DOMAIN;
    /**
     * Worked example: if the property is set to a base X that ends in "/", this field becomes X +
     * "user/getAuthCode". If the property is unset, it becomes the default base followed by
     * "user/getAuthCode". Every SERVICE_URL constant below resolves the same way.
     */
    public static final String URL_THIRD_LOGIN_AUTHCODE = SERVICE_URL + "user/getAuthCode";
    public static final String URL_UPDATA_PAY_PASSWORD_AUTHCODE = SERVICE_URL + "user/createUpdatePasswordAuthCode";//修改密码获取验证码
    public static final String URL_USER_UPDATE_PAY_PAYPWD = SERVICE_URL + "user/updatePayPassword";//修改支付密码
    /**
     * 动作部分请求URL
     */
    public static final String URL_STORAGE_CreateSecurityToken = URL_DOMAIN + "storage/createSecurityToken?session=";//阿里云OSS上传token
    /*登录、注册、地区*/
    public final static String URL_POST_USER_CREATE_AUTHCODE = SERVICE_URL + "user/createAuthCode";//根据用户的电话号码生成验证码
    /**
     * Together with URL_POST_USER_CREATE_AUTHCODE, this forms the phone code flow: one endpoint
     * issues a code to a phone number and this one checks it.
     */
    public final static String URL_POST_USER_VERIFY_CODE = SERVICE_URL + "user/verifyCode";//校验验证码
    public final static String URL_POST_USER_PHONE_REGISTER = SERVICE_URL + "user/register";//注册
    public final static String URL_POST_USER_WEIXIN_REGISTER = SERVICE_URL + "user/loginByWeixin";//微信登录
    public final static String URL_POST_USER_FORGOT_PASSWORD = SERVICE_URL + "user/forgotPassword";//忘记密码操作
    public final static String URL_POST_USER_UPDATE_PASSSWORD = SERVICE_URL + "user/updatePasswordAndLogin";//修改密码并登录
    /**
     * This resolves to exactly the same address as URL_POST_USER_PHONE_REGISTER, so both names
     * reach one server path, and a change to either path has to be judged against both callers.
     */
    public final static String URL_POST_TEMPLATE_INFO = SERVICE_URL + "user/register";
    public final static String URL_POST_USER_LOGIN_PHONE = SERVICE_URL + "user/loginByPassword";
    public final static String URL_GET_AREA_GET_ALLAREA_LISET = SERVICE_URL + "area/getAllAreaList";
    public final static String URL_POST_USER_UPDATE_USERINFO = SERVICE_URL + "user/updateUserInfo";//个人用户资料，个人用户昵称，个人用户头像
    public final static String URL_POST_USER_LOAD_USERINFO = SERVICE_URL + "user/loadUserInfo";//个人用户资料
    public final static String URL_POST_USER_LOAD_OTHER_USERINFO = SERVICE_URL + "user/loadOtherUserInfo";//其他用户资料
    public final static String URL_POST_USER_UPDATE_USERNUM = SERVICE_URL + "user/updateUserNum";//修改人脉号
    public final static String URL_POST_USER_UPLODA_IDENTIFY = SERVICE_URL + "/user/attest";//上传人脸识别图片
    public final static String URL_POST_USER_UPDATE_USER_ICON = SERVICE_URL + "user/updateIcon";//修改头像
    public final static String URL_POST_USER_REFRESH_IDENTIFY = SERVICE_URL + "/user/getUserRefresh";//获取实名认证信息
    public final static String URL_POST_USER_UPDATE_USER = SERVICE_URL + "user/updateUser";
    /**
     * This endpoint changes the payment password by checking the login password.
     * URL_USER_UPDATE_PAY_PAYPWD, near the top of the class, is a separate path for the same kind
     * of change.
     */
    public final static String URL_POST_USER_UPDATE_PAYPWD = SERVICE_URL + "user/updatePayPasswordByPassword";//通过登录密码修改支付密码
    public final static String URL_POST_USER_LIST = SERVICE_URL + "user/getSimpleUserList";//批量获取个人信息
    public final static String URL_POST_USER_INTEREST = SERVICE_URL + "/chat/interest/getAllList";//获取所有兴趣列表

		/*房间*/

    public final static String URL_POST_ROOM_CREATE_ROOM = SERVICE_URL + "room/createRoom";//创建房间
    public final static String URL_POST_ROOM_APPLY_DAIRU = SERVICE_URL + "room/applyDairu";
    public final static String URL_POST_ROOM_APPLY_JIESUAN = SERVICE_URL + "room/applyJiesuan";
    public final static String URL_POST_ROOM_CREATE_ROOM_ALLIANCE = SERVICE_URL + "room/createRoomByAlliance";//创建工会房间
    public final static String URL_POST_ROOM_GET_ROOMBYHOME = SERVICE_URL + "room/getRoomByHome";//获取工会房间
    public final static String URL_POST_ROOM_LIST_BYCGID = SERVICE_URL + "room/getRoomListByCgid";

    /*插件部分*/
    public final static String URL_POST_PLUGINS_LIST_HOME = SERVICE_URL + "plugins/getPluginsListByHome";//获取插件版块
    public final static String URL_POST_PLUGINSINFO = SERVICE_URL + "plugins/getPluginsInfo";
    /**
     * The path is taken from the record group, yet the constant sits with the plugin entries, so
     * it is easy to miss when searching by section.
     */
    public final static String URL_POST_RECORD_RECORDPAGER = SERVICE_URL + "record/getRecordPager";
		/*消息的处理*/

    public final static String URL_POST_PUSH_BATCHPUSH = SERVICE_URL + "push/batchPush";
    /**
     * push/push and push/batchPush are separate server paths. Which one a caller reaches depends
     * only on which constant it uses.
     */
    public final static String URL_POST_PUSH_PUSH = SERVICE_URL + "push/push";

        /*检测新版本信息*/
    public final static String URL_POST_NEW_VERSION = SERVICE_URL + "version/getNewVersionList";//检测新版本信息

		/*充值信息部分*/
    public final static String URL_POST_CHARGE_CHARGER_LIST = SERVICE_URL + "charge/getChargerList";//充值列表

		/*上传部分*/
    public final static String URL_UPLOAD_FILES = SERVICE_URL + "storage/handle";//上传图片文件


		/*群聊部分*/
    public final static String URL_POST_CHAT_CTRATE_CHATGROUP = SERVICE_URL + "chat/createChatGroup";//创建群
    public final static String URL_POST_CHAT_PUBLISH_NOTIFY = SERVICE_URL + "chat/publishNotify";//发布群公告
    public final static String URL_POST_CHAT_JSON_CHATGROUP = SERVICE_URL + "chat/myJoinChatGroup";//已加入的群
    public final static String URL_POST_CHAT_JOIN_CHATGROUP = SERVICE_URL + "chat/joinChatGroup";//加入群
    public final static String URL_POST_CHAT_APPLYJOIN_CHATGROUP = SERVICE_URL + "chat/applyJoinChatGroup";//申请加群
    public final static String URL_POST_CHAT_LOAD_CHATGROUP_INFO = SERVICE_URL + "chat/loadChatGroupInfo";//获取群信息
    public final static String URL_POST_CHAT_EXIT_GROUP = SERVICE_URL + "chat/exitGroup";//群主踢出群用户
    public final static String URL_POST_CHAT_EXIT_USER_LIST = SERVICE_URL + "chat/exitUserList";//退群用户列表
    public final static String URL_POST_CHAT_CHECK_JOIN = SERVICE_URL + "chat/setCheckJoin";//群内开启关闭验证
    public final static String URL_POST_CHAT_UPDATE_GROUP = SERVICE_URL + "chat/updateChatGroup";//修改群名称、群描述、群封面、群人数、是否允许群员邀请
    public final static String URL_POST_CHAT_GETALLUSER = SERVICE_URL + "chat/getAllUser";
    /**
     * Most group endpoints share the "chat/" prefix. Interest lists and the chat square sit
     * deeper, under "chat/interest/" and "chat/square/".
     */
    public final static String URL_POST_CHAT_GETCHAT_GROUPLIST = SERVICE_URL + "chat/getChatGroupList";//公开群列表

		/*好友部分*/
    public final static String URL_POST_FRIENDS_GET_FRIENDSLIST = SERVICE_URL + "friends/getFriendsList";//好友列表
    public final static String URL_POST_FRIENDS_GET_BLOCKLIST = SERVICE_URL + "friends/getBlockList";//好友拉黑名单列表
    public final static String URL_POST_FRIENDS_BLOCK_FRIENDS = SERVICE_URL + "friends/blockFriends";//好友拉黑
    public final static String URL_POST_FRIENDS_DEL_FRIENDS = SERVICE_URL + "friends/delFriends";//删除好友
    public final static String URL_POST_FRIENDS_REMARK_FRIENDS = SERVICE_URL + "friends/remarkFriends";//备注好友
    public final static String URL_POST_FRIENDS_RESTORE_FRIENDS = SERVICE_URL + "friends/restoreFriends";//恢复拉黑的好友
    public final static String URL_POST_FRIENDS_ADD_FRIENDS = SERVICE_URL + "friends/addFriends";//发起好友申请
    public final static String URL_POST_FRIENDS_SEARCH_FRIENDS = SERVICE_URL + "friends/searchFriends";//搜索好友
    /**
     * Friend requests are sent through URL_POST_FRIENDS_ADD_FRIENDS and accepted here. Blocking
     * and restoring are handled by their own paths in the same "friends/" group.
     */
    public final static String URL_POST_FRIENDS_AGREE_FRIENDS = SERVICE_URL + "friends/agreeFriends";//同意邀请

		/*联盟部分*/
    public final static String URL_POST_ALIANCE_GETALLIANCE_CHATGROUPID = SERVICE_URL + "aliance/getChatGroupByAllianceId";//通过联盟ID获取群信息
    public final static String URL_POST_ALIANCE_JION_ALIANCE = SERVICE_URL + "aliance/jionAliance";//加入联盟
    public final static String URL_POST_ALIANCE_ADD_ALIANCE = SERVICE_URL + "aliance/addAliance";//申请创建工会或者加入工会
    public final static String URL_POST_ALIANCE_GETALLIANCE_GROUPID = SERVICE_URL + "aliance/getAllianceByGroupId";//通过群ID获取公会信息
    public final static String URL_POST_ALIANCE_GETMT_ALIANCE = SERVICE_URL + "aliance/getMyAliance";//获取已加入或创建的工会列表
    /**
     * Every alliance path uses the "aliance/" prefix exactly as written here. Correcting that
     * spelling in one constant would send that request to a different server path than the others.
     */
    public final static String URL_POST_ALIANCE_EXIT_ALIANCE = SERVICE_URL + "aliance/exitAliance";//申请退出联盟

		/*我的钱包部分*/
    public final static String URL_POST_LOAD_REDENVELOPE = SERVICE_URL + "redEnvelope/loadRedEnvelope";
    public final static String URL_POST_SEND_ENVELOPE = SERVICE_URL + "redEnvelope/sendEnvelope";
    public final static String URL_POST_REDENVELOPE_GET = SERVICE_URL + "redEnvelope/getRedEnvelope";
    /**
     * This path is in the "user/" group, but it is listed among the wallet constants.
     */
    public final static String URL_POST_USER_CHECK_PAYPWD = SERVICE_URL + "user/checkPayPassword";

		/*申请通知部分*/
    public final static String URL_POST_NOTICE_FRIENDS_NOTICEPAGER = SERVICE_URL + "notice/friendsNoticePager";//例：获取好友信息列表
    /**
     * All five notice list endpoints share the "notice/" prefix and end in "Pager". Agreeing to or
     * rejecting an item uses the separate agreeNotice and disagreeNotice paths below.
     */
    public final static String URL_POST_NOTICE_ALIANCE_NOTICEPAGER = SERVICE_URL + "notice/allianceNoticePager";//例：获取联盟信息列表
    public final static String URL_POST_NOTICE_APPLY_NOTICEPAGER = SERVICE_URL + "notice/applyNoticePager";//例：申请通知列表
    public final static String URL_POST_NOTICE_GROUP_NOTICEPAGER = SERVICE_URL + "notice/applayChatGroupPager";//例：申请加群信息列表
    public final static String URL_POST_NOTICE_SYSTEM_NOTICEPAGER = SERVICE_URL + "notice/systemNoticePager";//例：系统通知信息列表
    public final static String URL_POST_NOTICE_DISAGREE_NOTICE = SERVICE_URL + "notice/disagreeNotice";//拒绝申请
    public final static String URL_POST_NOTICE_AGREE_NOTICE = SERVICE_URL + "notice/agreeNotice";//同意申请
    /**
     * The square endpoints nest one level deeper, under "chat/square/", beneath the same base.
     */
    public final static String URL_GET_CHAT_SQUARE = SERVICE_URL + "chat/square/getChatSquare";//获取聊天广场的群
    public final static String URL_GET_CHAT_SQUARE_JOIN = SERVICE_URL + "chat/square/addChatSquare";//加入聊天广场的群

    /**
     * This resolves to the same "storage/handle" address as URL_UPLOAD_FILES, so both names hit
     * one upload endpoint.
     */
    public final static String url_post_user_upload_picture = SERVICE_URL + "storage/handle";//上传图片
    /**
     * The lower-case constants from here to url_post_user_createAuthCodeOnReg are separate login
     * and registration paths. Each paired code-issuing endpoint (createAuthCodeOnLogin,
     * createAuthCodeOnReg, updatePasswordAuthCode) is distinct from the general
     * user/createAuthCode above.
     */
    public final static String url_post_user_loginByAuthCode = SERVICE_URL + "user/loginByAuthCode";//通过验证码登录
    public final static String url_post_user_checkPhoneLogin = SERVICE_URL + "user/checkPhoneLogin";//电话登录
    public final static String url_post_user_login = SERVICE_URL + "user/login";//通过用户名和密码登录
    /**
     * A code from this endpoint is meant for the loginByAuthCode path above, and a code from
     * createAuthCodeOnReg is meant for registByAuthCode. Each action has its own issuing path.
     */
    public final static String url_post_user_createAuthCodeOnLogin = SERVICE_URL + "user/createAuthCodeOnLogin";//登录获取验证码
    public final static String url_post_user_updatePasswordAuthCode = SERVICE_URL + "user/updatePasswordAuthCode";//忘记密码获取验证码
    public final static String url_post_user_registByAuthCode = SERVICE_URL + "user/registByAuthCode";//通过验证码注册
    public final static String url_post_user_createAuthCodeOnReg = SERVICE_URL + "user/createAuthCodeOnReg";//注册获取验证码

    /**
     * This uses SERVICE_URL rather than URL_CHAT_DOMAIN, so video download addresses follow the
     * configurable base like every other endpoint.
     */
    public final static String URL_CHAT_VIDEO_PLAY = SERVICE_URL + "storage/videoDownloadUrl";
    //h5页面
    public static final String h5_s_playground = "file:///android_asset/widget/html/smallPlayground/s_playground.html";
    public static final String h5_huiyuanzhongxin = "file:///android_asset/widget/html/mine/attestVip.html";
    public static final String h5_kefuzhongxin = "file:///android_asset/widget/html/mine/kefuzhongxin.html";
    public static final String h5_yijianfankui = "file:///android_asset/widget/html/mine/yijianfankui.html";
    public static final String h5_printsetting = "file:///android_asset/widget/html/mine/print.html";
    public static final String h5_my_wallet = "file:///android_asset/widget/html/mine/my_wallet.html";
    /**
     * This is the only page under substantialLife/. Every other h5 constant except h5_s_playground
     * lives under mine/.
     */
    public static final String h5_substantial = "file:///android_asset/widget/html/substantialLife/substantial.html";

}
