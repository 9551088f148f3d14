/*
 * Integer constants with no behaviour, in three groups: result codes (OK is 1, errors are
 * negative), message and request codes between 0 and 191 that are declared out of order, and
 * IOTYPE command codes written in hex. The same value can appear in two groups, for example OK and
 * AVIOTC_DROPBOX_UPLOADTYPE_ALARM_JPEG are both 1, so a comparison only means something within one
 * group. A new constant needs a value not yet used in its group, checked over the whole class,
 * because values are not declared in sequence.
 */
package com.jh08.utils;

public class Msg {
	/**
	 * The only positive result code; every error below is negative.
	 */
	public final static int OK = 1;								//正确
	public final static int ERROR_PARAMS = -1;					//参数错误
	/**
	 * No code here has the value -8, and after -10 the negative codes resume at -19 further down.
	 */
	public final static int ERROR_OPT_DATA = -2;
	public final static int ERROR_EMAIL_REGISTERED = -3;		//邮箱已经注册
	public final static int ERROR_EMAIL_NOT_VALID = -4;			//邮箱无效
	public final static int ERROR_UID_BIND = -5;
	public final static int ERROR_UNKNOW = -6;
	public final static int ERROR_SERVER = -7;
	/**
	 * Follows -7 directly, skipping -8.
	 */
	public final static int ERROR_EMAIL_UNREGISTER = -9;
	public final static int ERROR_PASSWD_NOT_RIGHT = -10;			//密码错误
	/**
	 * Wifi password checks start at -22; the related -38 is declared much further down.
	 */
	public final static int ERROR_SET_WIFI_PASSWD_NULL = -22;			//wifi密码为空
	public final static int ERROR_SET_WIFI_PASSWD_LENGTH_NOT_RIGHT = -23;			//wifi密码位数不正确
	
	
	/**
	 * 189 sits between NETWORK_ERROR 188 and UPDATA_STATE 190, although it is declared here.
	 */
	public final static int RESTORE_TIME_OUT = 189;			//恢复出厂设置超时
	/**
	 * Values of an upload-type setting rather than message ids: 0 off, 1 JPEG, 2 AVI; 0 and 1 are
	 * also used by UN_BIND and OK.
	 */
	public final static int AVIOTC_DROPBOX_UPLOADTYPE_OFF = 0;		//上传Dropbox的类型
	public final static int AVIOTC_DROPBOX_UPLOADTYPE_ALARM_JPEG = 1;
	public final static int AVIOTC_DROPBOX_UPLOADTYPE_ALARM_AVI = 2;
	
	/**
	 * The 100 series starts here; 103 is CONNECT_WIFI_AP, declared near the end.
	 */
	public final static int INTENT_NIGHTVISION_ACTIVITY = 100;				//夜视
	public final static int INTENT_TIMEZONE_ADDENT_ACTIVITY = 101;			//添加ENT时区
	public final static int INTENT_TIMEZONE_CAMDET_ACTIVITY = 102;			//访问摄像机详细界面的时区
	
	/**
	 * 104 onward runs in sequence up to 126.
	 */
	public final static int SEARCH_CAMERA_UID = 104;							//设备搜索UID后的结果
	public final static int GET_CAMERA_WIFI = 105;								//获取wifi列表
	public final static int CAMERA_EXIST = 106;
	
	/**
	 * Request codes from 107 to 113 form one consecutive block.
	 */
	public final static int REQUEST_CODE_CAMERA_VIEW = 107;
	public final static int REQUEST_CODE_CAMERA_SETTING = 108;
	public final static int REQUEST_CODE_CAMERA_MAIN_SETTING = 109;
	public final static int REQUEST_CODE_CAMERA_SCHEDULE = 110;
	public final static int REQUEST_CODE_ALERT_SCHEDULE = 111;
	public final static int REQUEST_CODE_CAMERA_DETAILS = 112;
	public final static int REQUEST_CODE_ALERT_SETTING = 113;
	/**
	 * 114 to 117 cover firmware update checks, with 116 the prompt that asks the user.
	 */
	public final static int IPCAM_CAN_UPDATA = 114;
	public final static int IPCAM_NO_UPDATA = 115;
	public final static int TIP_IPCAM_UPDATA = 116;								//版本升级(提示是否要升级)
	public final static int IPCAM_START_UPDATA = 117;
	public final static int SET_CAMERA_RECONNECT_SUCCESS = 118;
	public final static int SET_CAMERA_RECONNECT_FAIL = 119;
	public final static int REQUEST_CODE_DROPBOX_SETTINGS = 120;
	public final static int INTENT_VIDEOQUALITY_ACTIVITY = 121;
	public final static int REQUEST_CODE_NOTIFICATION_ACTIVITY = 122;
	public final static int REQUEST_CODE_RECORDING_ACTIVITY = 123;
	public final static int CAMERA_NO_TFCARD = 124;
	public final static int REQUEST_CODE_TABMAIN_ACTIVITY = 125;
    public final static int REQUEST_CODE_EVENT_DETAIL = 126;					//事件页面，进入事件详情页面
	
	
	
	/**
	 * The sequence continues from 127 without a gap after REQUEST_CODE_EVENT_DETAIL 126.
	 */
	public final static int TIPS_NO_CONNECT_CAMERA = 127; 
	public final static int TIPS_NO_UID = 128; 
	public final static int TIPS_UID_LENGTH_ERROR = 129;
	public final static int TIPS_NO_PASSWORD = 130;
	public final static int START_GET_CAMERA_WIFILIST = 131; 				// 摄像机wifi
	public final static int CAMERA_PASSWORD_ERROR = 132;					// 密码错误
	public final static int TIPS_INPUT_WIFI_SSID= 133; 						// 输入wifi名称
	public final static int TIPS_INPUT_WIFI_SPASSWORD= 134; 				// 输入wifi密码
	public final static int VIEW_DISS_AUTO= 135; 							// 之间断开摄像机
	public final static int INPUT_PASSWORD = 136; 							// 输入密码
	/**
	 * Named for a timeout on a get operation; SET_TIMEOUT 180 and TIME_OUT -45 have different
	 * values and do not match this one.
	 */
	public final static int GET_TIMEOUT = 137; 								// get 超时
	public final static int SHOW_LISTVIEW = 138;
	public final static int GET_VERSION = 139;
	public final static int GET_APK = 140;
	public final static int NO_UPDATE_APK = 141;
	public final static int DIALOG_DISSMISS_TIMEOUT = 142;
	
	/**
	 * 143 to 146 cover phone and camera wifi and network states.
	 */
	public final static int MOBILE_PHONE_CONNECTION_WIFI_FAILED = 143;
	public final static int WIFI_CONNECT_FAILED = 144;
	public final static int NETWORK_NEVER = 145;
	public final static int NETWORK_OTHER = 146;
	
	public final static int NO_NETWORK=147;
	public final static int NO_RECORD = 148;
	public final static int NO_UPDATE_TIPS = 149;
	public final static int LOADE_FAILED = 150;
	public final static int IPCAM_START_UPDATA_TIPS = 151;
	/**
	 * 152 and 154 bracket REQUEST_CODE_FIRMWARE_UPDATE 153, so neighbouring update values have
	 * different roles.
	 */
	public final static int IPCAM_UPDATA_TIMEOUT = 152; 					// 升级超时
	public final static int REQUEST_CODE_FIRMWARE_UPDATE = 153;
	public final static int IPCAM_UPDATA_SUCCEED=154;
	public final static int RECONNECT_CAMERA_FAILED=155;
	public final static int TIPS_SELECT_WIFI_SSID = 156;
	public final static int REGET_EMAIL_VALIDATE = 157;
	public final static int INTENT_CAMERA_DETAILS_ACTIVITY = 158;
	public final static int NO_NIGHT_VERSION=159;
	
	
	/**
	 * Belongs with the negative wifi password codes -22 and -23, although it is declared here.
	 */
	public final static int ERROR_SET_WIFI_PASSWD_NOT_RIGHT = -38;
	/**
	 * Fills the -30 slot between LIVE_VIEW_SPEAK_PER_TIME -29 and BIND_DEVICE_SUCCESS -31.
	 */
	public final static int STS_SNAPSHOT_SCANED = -30;
	/**
	 * 160 to 173 continue the positive sequence after NO_NIGHT_VERSION 159.
	 */
	public final static int TIME_SYNC_SUCCEED = 160;
	public final static int DROPBOX_UPLOAD_SUCCEED = 161;
	public final static int START_FORMAT_TFCARD = 162;
	public final static int SHARE_TO_DELETE_OK = 163;
	public final static int SHARE_EMAIL_NOT_NULL = 164;
	public final static int SHARE_EMAIL_INVALID = 165;
	public final static int DELETE_TIME_OUT_SHARE_TO = 166;
	public final static int SHARE_FROM_OK = 167;
	public final static int SHARE_TO_OK = 168;
	public final static int CLOSE_RECORDING_FOR_FORMAT = 169;
	public final static int SHARE_FROM_DELETE_OK = 170;
	public final static int DELETE_TIME_OUT_SHARE_FROM = 171;
	public final static int RELTIME_VIDEO_TIP = 172;
	public final static int SHARE_EMAIL_TO_MYSELF = 173;	// 分享给自己
	
	/**
	 * Command codes are hex literals; in most pairs the response is the request plus one, for
	 * example 0x801 and 0x802.
	 */
	public final static int IOTYPE_USER_IPCAM_SET_ALARM_TIME_INFO_REQ = 0x801;
	public final static int IOTYPE_USER_IPCAM_SET_ALARM_TIME_INFO_RESP = 0x802;

	/**
	 * The get pair 0x815/0x816 is declared before the set pair 0x813/0x814.
	 */
	public final static int IOTYPE_USER_IPCAM_GETVOLUMEALARM_REQ		= 0x815;
	public final static int IOTYPE_USER_IPCAM_GETVOLUMEALARM_RESP	    = 0x816;
	public final static int IOTYPE_USER_IPCAM_SETVOLUMEALARM_REQ        = 0x813;
	public final static int IOTYPE_USER_IPCAM_SETVOLUMEALARM_RESP       = 0x814;
	public final static int IOTYPE_USER_IPCAM_SET_RECORD_QUALITY_REQ    = 0x817;
	public final static int IOTYPE_USER_IPCAM_SET_RECORD_QUALITY_RESP   = 0x818;
	/**
	 * 0x819 is 2073 and 0x820 is 2080, so this response is not its request plus one.
	 */
	public final static int IOTYPE_USER_IPCAM_GET_RECORD_QUALITY_REQ    = 0x819;
	public final static int IOTYPE_USER_IPCAM_GET_RECORD_QUALITY_RESP   = 0x820;
	public final static int IOTYPE_USER_IPCAM_GET_SYS_INFO_REQ    		= 0x821;
	public final static int IOTYPE_USER_IPCAM_GET_SYS_INFO_RESP   		= 0x822;
	/**
	 * These requests have no response constant declared in this class.
	 */
	public final static int IOTYPE_USER_IPCAM_SET_LED_STATUS_REQ    	= 0x809;
	public final static int IOTYPE_USER_IPCAM_SET_MIC_ENABLE_REQ    	= 0x861;
	public final static int IOTYPE_USER_IPCAM_SET_WPS_PBC_REQ   		= 0x811;
	public final static int IOTYPE_USER_IPCAM_SET_WPS_PBC_RESP  		= 0x812;
	public final static int IOTYPE_USER_IPCAM_SET_VOLUMT_REQ				= 0x839;
	/**
	 * 0x849 and 0x850 are 2121 and 2128, so the response is not the request plus one; the get
	 * response 0x848 has no request here.
	 */
	public final static int IOTYPE_USER_IPCAM_SET_NOTIFY_MODE_REQ			= 0x849;
	public final static int IOTYPE_USER_IPCAM_SET_NOTIFY_MODE_RESP			= 0x850;
	public final static int IOTYPE_USER_IPCAM_GET_NOTIFY_MODE_RESP			= 0x848;
	public final static int IOTYPE_USER_IPCAM_SET_NIGHT_VISION_ENABLE_REQ			= 0x835;
	/**
	 * 0x781 to 0x788 hold three request and response pairs: upgrade, set time and restart.
	 */
	public final static int IOTYPE_USER_IPCAM_MANUAL_UPGRADE_REQ		= 0x781;
	public final static int IOTYPE_USER_IPCAM_MANUAL_UPGRADE_RESP		= 0x782;			//摄像机升级
	public final static int IOTYPE_USER_IPCAM_SET_TIME_REQ				= 0x785;			//设置镜头的系统时间
	public final static int IOTYPE_USER_IPCAM_SET_TIME_RESP				= 0x786;			//设置镜头的系统时间
	public final static int IOTYPE_USER_IPCAM_RESTART_CAMERA_REQ		= 0x787;			//重新启动镜头
	public final static int IOTYPE_USER_IPCAM_RESTART_CAMERA_RESP		= 0x788;			//重新启动镜头
	public final static int IOTYPE_USER_IPCAM_RECEIVER_REPORT_REQ		= 0x791;
	/**
	 * The response 0x501 belongs to a get while the request 0x502 is a set, so these two are not a
	 * request and reply pair.
	 */
	public final static int IOTYPE_USER_IPCAM_SET_SAVE_DROPBOX_REQ		= 0x502;
	public final static int IOTYPE_USER_IPCAM_GET_SAVE_DROPBOX_RESP		= 0x501;
	public final static int IOTYPE_USER_IPCAM_SET_FTP_INFO_REQ			= 0x907;
	public final static int IOTYPE_USER_IPCAM_SET_FTP_INFO_RESP			= 0x908;
	/**
	 * Set uses 0x919/0x920 and get uses 0x917/0x918, the reverse of the declaration order.
	 */
	public final static int IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ2			= 0x919;
	public final static int IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP2		= 0x920;
	public final static int IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ2			= 0x917;
	public final static int IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP2		= 0x918;
	public final static int IOTYPE_USER_IPCAM_SET_DROPBOX_UPLOAD_REQ	= 0x795;
	public final static int IOTYPE_USER_IPCAM_SET_DROPBOX_UPLOAD_RESP	= 0x796;
	
	
	/**
	 * Get uses 0x841/0x842 and set uses 0x843/0x844, four consecutive values.
	 */
	public final static int IOTYPE_USER_IPCAM_GET_SYS_PARAMS_REQ	= 0x841;
	public final static int IOTYPE_USER_IPCAM_GET_SYS_PARAMS_RESP	= 0x842;
	public final static int IOTYPE_USER_IPCAM_SET_SYS_PARAMS_REQ	= 0x843;
	public final static int IOTYPE_USER_IPCAM_SET_SYS_PARAMS_RESP	= 0x844;
	
	
	/**
	 * 0x851 to 0x858 are split into four pairs: event list, video capture list, snapshot and time,
	 * in that value order.
	 */
	public final static int IOTYPE_USER_IPCAM_LISTEVENT_REQ2	= 0x851;
	public final static int IOTYPE_USER_IPCAM_LISTEVENT_RESP2	= 0x852;
	
	public final static int IOTYPE_USER_IPCAM_GET_TIME_REQ	= 0x857;
	public final static int IOTYPE_USER_IPCAM_GET_TIME_RESP	= 0x858;
	
	public final static int IOTYPE_USER_IPCAM_GET_SNAP_PICTURE_REQ2	= 0x855;
	public final static int IOTYPE_USER_IPCAM_GET_SNAP_PICTURE_RESP2	= 0x856;
	public final static int IOTYPE_USER_IPCAM_LISTVIDEOCAPTURE_REQ	= 0x853;
	public final static int IOTYPE_USER_IPCAM_LISTVIDEOCAPTURE_RESP	= 0x854;
	
	
	/**
	 * 0x895 to 0x898 hold the timeline get and set pairs.
	 */
	public final static int IOTYPE_USER_IPCAM_GET_TIMELINE_INFO_REQ	= 0x895;
	public final static int IOTYPE_USER_IPCAM_GET_TIMELINE_INFO_RESP	= 0x896;
	public final static int IOTYPE_USER_IPCAM_SET_TIMELINE_POINT_REQ	= 0x897;
	public final static int IOTYPE_USER_IPCAM_SET_TIMELINE_POINT_RESP	= 0x898;
	
	public final static int IOTYPE_USER_IPCAM_LISTVIDEORECORD_REQ		= 0x867;
	public final static int IOTYPE_USER_IPCAM_LISTVIDEORECORD_RESP	= 0x868;
	
	public final static int IOTYPE_USER_IPCAM_SET_VIDEO_CAPTURE_REQ			= 0x827;
	public final static int IOTYPE_USER_IPCAM_SET_VIDEO_CAPTURE_RESP			= 0x828;

	
	/**
	 * Set is 0x831/0x832 and get is 0x829/0x830, declared after it.
	 */
	public final static int IOTYPE_USER_IPCAM_SET_ALARM_ENABLE_REQ	= 0x831;
	public final static int IOTYPE_USER_IPCAM_SET_ALARM_ENABLE_RESP	= 0x832;
	public final static int IOTYPE_USER_IPCAM_GET_ALARM_ENABLE_REQ	= 0x829;
	public final static int IOTYPE_USER_IPCAM_GET_ALARM_ENABLE_RESP	= 0x830;
	/**
	 * Back to decimal message codes; 181 to 188 continue after SET_TIMEOUT 180.
	 */
	public final static int REQUEST_CODE_IMAGEFLIP = 181;
	public final static int REQUEST_CODE_FTPUPLOAD_SET = 182;
	
	/**
	 * SHOW_DIALOG 186 is a separate value; the two dialog codes are not interchangeable.
	 */
	public final static int MESSAGE_SHOW_DIALOG = 183;

	public final static int REQUEST_CODE_FTPUPLOAD_ACCESSIBILITY = 184;
	public final static int TFCARD_NOT_SUPPORT = 185;
	public final static int SHOW_DIALOG = 186;
	public final static int LOW_VESION_TIP = 187;
	public final static int NETWORK_ERROR = 188;
	

	
	/**
	 * 190 and 191 close the positive series; 189 is declared at the top of the class.
	 */
	public final static int UPDATA_STATE = 190;				//升级状态
	public final static int FORMAT_TFCARD_TIME_OUT = 191;
	
	/**
	 * Fills -25 between SET_WIFI_START_RECONNECT_THREAD -24 and SET_CAMERA_WIFI_FAIL -26.
	 */
	public final static int SET_WIFI_CAMERA_RECONNECT_SUCCESS = -25;	
	/**
	 * Fills 103 between INTENT_TIMEZONE_CAMDET_ACTIVITY 102 and SEARCH_CAMERA_UID 104.
	 */
	public final static int CONNECT_WIFI_AP = 103;

	/**
	 * 174 to 180 are declared out of order: 178, then 176 and 177, then 179 and 180, then 174 and
	 * 175.
	 */
	public final static int START_TIME = 178;
	public final static int FOUND_CAMERA = 176;
	public final static int NO_FOUND_CAMERA = 177;
	public final static int WRONG_PASSWORD = 179;
	public final static int SET_TIMEOUT = 180;
	
	public final static int FOUND_WIFI = 174;
	public final static int NO_FOUND_WIFI = 175;
	
	/**
	 * 0 is also AVIOTC_DROPBOX_UPLOADTYPE_OFF; UN_BIND and DEVICE_UNBIND -36 are different values.
	 */
	public final static int UN_BIND = 0;
	/**
	 * The negative run from -19 to -48 starts here; -22, -23, -25, -30 and -38 are declared
	 * elsewhere in the class.
	 */
	public final static int HANDLER_INTENT_ADDCAM_LIST_NOT_NULL_1 = -19;
	public final static int HANDLER_INTENT_ADDCAM_LIST_NOT_NULL = -20;
	public final static int HANDLER_INTENT_DISMISS_DIALOG = -21;
	public final static int SET_WIFI_START_RECONNECT_THREAD = -24;
	public final static int SET_CAMERA_WIFI_FAIL = -26;
	public final static int GET_CAMERA_WIFI_LIST_TIME_OUT = -27;
	public final static int CONNECT_CAMERA_AP_TIME_OUT = -28;
	public final static int LIVE_VIEW_SPEAK_PER_TIME = -29;
	/**
	 * -31 to -37 are bind states: success and failure for binding and unbinding, then the bound
	 * and unbound statuses.
	 */
	public final static int BIND_DEVICE_SUCCESS = -31;
	public final static int BIND_DEVICE_FAIL = -32;
	public final static int DEBING_DEVICE_SUCCESS = -33;
	public final static int DEBING_DEVICE_FAIL = -34;
	public final static int DEVICE_BINDED = -35;
	public final static int DEVICE_UNBIND = -36;
	public final static int BIND = -37;
	/**
	 * Camera status and reconnect codes run from -39 to -48, skipping -38, which is used for wifi
	 * passwords.
	 */
	public final static int CAMERA_IS_OFFLINE = -39;
	public final static int CAMERA_IS_CONNECTING = -40;
	public final static int RECONNECT_CAMERA_SUCCES = -41;
	public final static int OPEN_WIFI_SUCCESS = -42;
	public final static int GET_WIFI_LIST_TIME_OUT = -43;
	public final static int SET_CAMERA_WIFI = -44;
	public final static int TIME_OUT = -45;
	/**
	 * Has a different value from CAMERA_PASSWORD_ERROR 132, WRONG_PASSWORD 179 and
	 * ERROR_PASSWD_NOT_RIGHT -10, so a check on one name never matches the others.
	 */
	public final static int CAMERA_PASSWORD_ERROR1 = -46;
	public final static int CHEKC_CAMERA_PASS = -47;
	/**
	 * -48 is the lowest value in the class; a new negative code can take -49 or one of the unused
	 * slots -8 or -11 to -18.
	 */
	public final static int CHECK_CAMERA_RECONNECT_TIME = -48;
	
}
