/*
 * Holds the app's shared constants in one class with no methods. These include intent and
 * preference keys, activity request and result codes, handler message codes, port numbers, command
 * bytes and preset scene settings. Other classes read the static fields directly, so one value is
 * shared everywhere. Most fields are final, but a number of String, int and array fields are plain
 * public static and so are shared mutable state that any class can reassign.
 * CurrentCommunicationModel is the only field whose starting value is copied from another field.
 */
package com.pelletia.ledo.util;

/**
 * Every member is static, so callers use Parameter.NAME and never need an instance.
 */
public class Parameter {
	public static final String TAG="qjp";
	public static final String CALLBACK_FUN="lampTip_Callback";
	public static final int UNEDIT_SCENE=0;
	public static final int EDIT_SCENE=1;
	/**
	 * These three model values (-1, 0, 1) are not final; reassigning one later would not change
	 * CurrentCommunicationModel, which copied -1 when the class was initialized.
	 */
	public static int NoNetModel=-1;
	public static int IntraNetModel=0;
	public static int ExtraNetModel=1;
	/**
	 * Shared mode flag that starts as NoNetModel (-1); compare it with the three model fields
	 * above rather than with literals. It is neither volatile nor guarded here, so if one thread
	 * writes it and another reads it, the field alone gives no visibility guarantee.
	 */
	public static int CurrentCommunicationModel=NoNetModel;
	public static final String GATEWAY_LIST="GATEWAY_LIST";
	/**
	 * A plain int code, not an exception type; its value 1 is also used by SET_GRADUAL and
	 * SET_LAMP_BUSY, so a handler must know which group a code comes from.
	 */
	public static final int UnknowHostException=1;
	//扫描网关超时时间
	public static final int SCAN_GATEWAY_TIME_OUT=15;
	//普通扫描网关超时时间
	public static final int SCAN_GATEWAY_BROADCAST_TIME_OUT=5;
	//设置网关Wifi超时时间
	public static final int SWITCH_NETWORK_TIME_OUT=15;
	//默认网关
	public static final String EMPTY_GATEWAY_ID="0";
	//网关测试模式
	public static final String GATEWAY_TEST_MODE="GatewayForTest";
	/**
	 * Value stored under the GATEWAY_TEST_MODE key; it is the text "1", so compare it with equals,
	 * not as an int.
	 */
	public static final String GATEWAY_FOR_TEST="1";
	//网关连接
	public static final String GATEWAY_ID="GatewayID";
	public static final String GATEWAY_JSON="GatewayJson";
	public static final String GATEWAY_PASSWD="GatewayPasswd";
	public static final String KEY_ERROR="KeyError";
	/**
	 * The complete request address, query parameter included, is fixed at compile time, so
	 * changing the endpoint means changing this constant.
	 */
	public static final String PELLETIA_LINK="http://api.lamp-cloud.example/message/index.php/api/util/mqtt_request.json?vg_id=0123456789";
	//网络模式
	public static final int NETWORK_MODEL_NO_NETWORK=40;
	public static final int NETWORK_MODEL_WIFI=41;
	/**
	 * The numeric order differs from the declaration order: SET_FLICKER is 0, SET_GRADUAL 1 and
	 * SET_BRIGHT 2.
	 */
	public static final int SET_GRADUAL=1;
	public static final int SET_FLICKER=0;
	public static final int SET_BRIGHT=2;
	/**
	 * Message codes in this class are spread over 31–55, with 33 taken by SET_WIFI_PLUG_CONFIG, so
	 * a new code must avoid every number already used here.
	 */
	public static final int SET_LAMP_STATUS=31;
	public static final int JUDGE_GATEWAY_NEED_PASSWORD=32;
	public static final int JUDGE_GATEWAY_HAVE_PASSWORD=34;
	public static final int JUDGE_GATEWAY_NEED_PASSWORD_WLAN=35;
	//设置灯的状态
	public static final int SET_LAMP_SUCCESS=0;
	/**
	 * The five outcomes run 0 to 4, and only SET_LAMP_SUCCESS is 0, so a nonzero value means some
	 * kind of failure.
	 */
	public static final int SET_LAMP_BUSY=1;
	public static final int SET_LAMP_ERROR=2;
	public static final int SET_LAMP_AUTH_ERROR=3;
	public static final int SET_LAMP_EXCEPTION=4;
	//网关模式sc端口
	public static final int SC_REC_PORT=41552;
	/**
	 * Receive and send ports are consecutive and differ from the LAN ports 41328, 41330 and 41440
	 * declared further down.
	 */
	public static final int SC_SEND_PORT=41553;
	
	public static final int SWITCH_WAN_MODE=49;
	public static final int SWITCH_LAN_MODE=50;
	
	//网关密码设置的结果
	public static final int SET_PASSWORD_RESULT_SUCCESS=0;
	/**
	 * Success is 0 and both errors are negative, so a sign check alone separates success from
	 * failure.
	 */
	public static final int SET_PASSWORD_RESULT_SCREAT_ERROR=-1;
	public static final int SET_PASSWORD_RESULT_UNKNOW_ERROR=-2;
	//对接中设备用上行命令
	public static final byte ONLY_PKG=(byte)0x1D;
	/**
	 * The cast is needed because 0xE8 exceeds Byte.MAX_VALUE; stored as a signed byte it reads
	 * -24. A received byte should therefore be compared with this constant, not with the int
	 * literal 0xE8, which would never match.
	 */
	public static final byte APPS_SCONFIG_FUN=(byte)0xE8;
	
	public final static int GATEWAY_SWITCH_HAVE_NO_PWD=52;
	public final static int NO_GATEWAY_SWITCH_WAN=51;
	public final static int SWITCH_WAN_MODE_DIRECT=54;//直接进入接入模式的WIFI设备
	
	public final static int HAVE_NETWORK_NOT_CONNECT=55;//有网络链接，但是并未与设备通信上
	
	//动态取数传递key值
	public final static String COORDINATE_X="COORDINATE_X";
	public final static String COORDINATE_Y="COORDINATE_Y";
	public static final String LIGHT_MODEL="light model";
	public static final String SCENE_MODEL="scene model";
	public static final String SCENE_NAME_LIST="scene_name_list";
	public static final int SCENE_ITEM_PIC_WIDTH=60;
	public static final int SCENE_ITEM_PIC_HEIGHT=40;
	public static final String SCENE_DEFAULT_BRIGHT="cc";
	/**
	 * Each full preset below is a name, a bright string, a flicker string, a six-character color
	 * string and an x/y pair. play, rainbow and game have only a name. colorful's flicker value,
	 * colorful_flicker, is declared near the end of the class.
	 */
	public static final String delicacySceneName="delicacy";
	public static final String delicacy_bright="ad";
	public static final String delicacy_flicker="06";
	public static final String delicacy_color="f3fef6";
	public static final int delicacy_color_x=449;
	public static final int delicacy_color_y=176;
	public static final String filmSceneName="film";
	public static final String film_bright="ff";
	public static final String film_flicker="02";
	public static final String film_color="fcd78c";
	public static final int film_color_x=418;
	public static final int film_color_y=203;
	
	public static final String playSceneName="play";
	public static final String rainbowSceneName="rainbow";
	
	public static final String partySceneName="party";
	public static final String party_bright="ff";
	public static final String party_flicker="00";
	public static final String party_color="021c9c";
	public static final int party_color_x=454;
	public static final int party_color_y=239;
	
	public static final String relaxSceneName="relax";
	public static final String relax_bright="5c";
	public static final String relax_flicker="04";
	public static final String relax_color="fcd688";
	public static final int relax_color_x=177;
	public static final int relax_color_y=252;
	
	public static final String romanticSceneName="romantic";
	public static final String romantic_bright="80";
	public static final String romantic_flicker="03";
	public static final String romantic_color="962523";
	public static final int romantic_color_x=406;
	public static final int romantic_color_y=440;
	
	public static final String sleepSceneName="sleep";
	public static final String sleep_bright="0a";
	public static final String sleep_flicker="05";
	public static final String sleep_color="fcd78b";
	public static final int sleep_color_x=112;
	public static final int sleep_color_y=440;
	
	public static final String colorfulSceneName="colorful";
	public static final String colorful_bright="fc";
	public static final String colorful_color="006896";
	public static final int colorful_color_x=342;
	public static final int colorful_color_y=413;
	
	public static final String gameSceneName="game";
	/**
	 * Non-final public array: any class can replace it or change its three color strings, and the
	 * change is seen by every reader.
	 */
	public static String [] colorful= {"941204","001190","0d9103"};
	
	public static final int SCENE_PIC_HEIGHT=88;  
	public static final int SCENE_PIC_WIDTH=88;
	public static final int SHOW_IMAGE_WIDTH=200;
	public static final int SHOW_IMAGE_HEIGHT=200;
	public static String LIGHT_COLOR="color";
	public static String LIGHT_BRIGHT="bright";
	public static String LIGHT_LOCAL_X="local_x";
	public static String LIGHT_LOCAL_Y="local_y";
	
	/**
	 * Equals the number of presets above that have full settings (delicacy, film, party, relax,
	 * romantic, sleep, colorful); the name-only presets play, rainbow and game are not part of
	 * that seven.
	 */
	public static final int DEFAULT_SCENE_COUNT=7;
	public static String SCENE_PUT_EXTRA_ADD="add";
	public static String SCENE_PUT_EXTRA_EDIT="edit";
	public static String SCENE_PUT_EXTRA_NAME="SceneMainView";
	/**
	 * Request codes 10 and 11 pair with result codes 13 and 12 respectively (edit and add), so the
	 * matching is by name, not by adjacent value.
	 */
	public static final int SCENE_MODIFY_EDIT_REQUESTCODE=10;
	public static final int SCENE_MODIFY_ADD_REQUESTCODE=11;
	public static final int SCENE_MODIFY_ADD_RESULTCODE=12;
	public static final int SCENE_MODIFY_EDIT_RESULTCODE=13;
	public static String DRAG_MODEL="drag model";
	public static String DRAG_TITLE="drag title";
	public static final int SCENE_ZOOMIMG_WIDTH=60;
	public static final int SCENE_ZOOMIMG_HEIGHT=60;
	public static String IS_MASTER="is_master";
	//定时任务添加活动
	public static final String TIME_TASK_ADD="time_task_add";
	//定时任务修改活动
	public static final String TIME_TASK_EDIT="time_task_edit";
	//定时任务模式
	public static String TIME_TASK_MODE="time_task_mode";
	//定时任务活动跳转参数
	public static final String TIME_TASK_INTENT="time_task_intent";
	//定时任务活动修改索引
	public static final String TIME_TASK_MODIFY_INDEX="time_task_modify_index";
	//定时任务颜色
	public static final String TIME_TASK_COLOR="time_task_color";
	//定时任务亮度
	public static final String TIME_TASK_BRIGHT="time_task_bright";
	//定时任务默认是否开灯
	public static final String TIME_TASK_OPEN_LAMP="time_task_open_lamp";
	//模拟定时任务中彩灯的颜色传入
	public static final String TIME_TASK_FAKE_COLOR="time_task_fake_color";
	public static String LAMP_SCENE="lamp_scene";
	/**
	 * SCENE_CONFIG_FLAG is a key, while the two values after it are the strings expected under
	 * that key.
	 */
	public static String SCENE_CONFIG_FLAG="scene_config_flag";
	public static String SCENE_HAVE_CONFIG="scene_have_config";
	public static String SCENE_HAVE_NO_CONFIG="scene_have_no_config";
	public static String LAMP_DATA_INFO="lamp_data_info";
	public static String LAMP_ID="lamp_id";
	/**
	 * LAMP_COLOR, LAMP_BRIGHT, LAMP_X and LAMP_Y hold the same text as LIGHT_COLOR, LIGHT_BRIGHT,
	 * LIGHT_LOCAL_X and LIGHT_LOCAL_Y, so a value stored under one name is read back under the
	 * other.
	 */
	public static String LAMP_COLOR="color";
	public static String LAMP_BRIGHT="bright";
	public static String LAMP_X="local_x";
	public static String LAMP_Y="local_y";
	public static String LAMP_IMAGE_PATH="image_path";
	//添加分组界面标志符
	public static String GROUP_ADD="group_add";
	public static String GROUP_LAMP="group_lamp";
	public static String GROUP_EDIT="group_edit";
	public static String GROUP_NAME="group_name";
	public static String GROUP_ID="group_id";
	public static String GROUP_DB_LAMP="group_db_lamp";
	public static final int CHOOSE_PIC=24;
	public static String LAMP_ON="ff";
	public static String LAMP_OFF="00";
	/**
	 * Not final, unlike the codes around it, so its value 5 can be changed at run time for every
	 * caller.
	 */
	public static int SET_LAMP_STATUS_MAXCOUNT=5;
	/**
	 * Activity codes are kept apart by range: task codes 1–9, scene 10–13, group 20–23, CHOOSE_PIC
	 * 24, the socket intent 25 and PERIOD_REQUEST_CODE 90.
	 */
	public static final int GROUP_ADD_REQUEST_CODE=20;
	public static final int GROUP_ADD_RESULT_CODE=21;
	public static final int GROUP_EDIT_REQUEST_CODE=22;
	public static final int GROUP_EDIT_RESULT_CODE=23;
	public static String HAVE_DEVICE="have devices";
	public static String NO_DEVICE="have no devices";
	//广播更新主界面场景列表
	public static String UPDATE_SCENE_LIST="update scene list";
	//广播更新主界面设备列表
	public static String DEVICE_BROADCAST="device broadcast";
	/**
	 * Lamp state and type codes are two-character strings, like PLUG_DEVICE "21" further down, so
	 * compare them with equals.
	 */
	public static final String AFFI_LAMP_STATE="00";
	public static final String MASTER_LAMP_STATE="01";
	public static final String WHITE_LAMP="25";
	public static final String COLOR_LAMP="26";
	public static final String WARM_LAMP="27";
	public static final int SET_AFFI_TIMEOUT=60;
	/**
	 * Held as a float, so money values derived from it carry float rounding; the same applies to
	 * MONEY_PER_KWH, since 0.65f is not exactly 0.65.
	 */
	public final static float EXCHANGE_RATE=6.5f;
	public final static String BLACK_COLOR="000000";
	public final static String WHITE_COLOR="ffffff";
	public static String DEFAULT_ENVIRONMENT_LANGUAGE="zh";
	public static final String LAMP_TYPE="LAMP_TYPE";
	public static final String TASK_INFO_LIST="task_info_list";
	public static final int TASK_REQUEST_CODE=1;
	public static final int TASK_RESULT_CODE=2;
	public static final int TASK_LIST_RESULT_CODE=3;
	public static final int TIME_TASK_COLOR_LAMP_REQUEST_CODE=4;
	public static final int TIME_TASK_COLOR_LAMP_RESULT_CODE=5;
	public static final int TIME_TASK_WHITE_LAMP_REQUEST_CODE=6;
	public static final int TIME_TASK_WHITE_LAMP_RESULT_CODE=7;
	public static final int TIME_TASK_WARM_LAMP_REQUEST_CODE=8;
	public static final int TIME_TASK_WARM_LAMP_RESULT_CODE=9;
	public static final int APPLY_TIPS=43;
	public static final int IGNORE_TIPS=42;
	public static final String SHARE_PREFERENCES="viwalamp";
	public static final String SHARE_PREFERENCES_IS_GUIDE="is_guide";
	//UDP端口
	public static final String UDP_PORT_EXTRA_NAME="UDP_PORT";
	public static final int UDP_PORT=41328;
	/**
	 * Holds the same port number as UDP_PORT (41328), so both names refer to one socket port.
	 */
	public static final int LAN_REC_PORT=41328;
	
	public static final String TCP_PORT_EXTRA_NAME="TCP_PORT";
	public static final int TCP_PORT=41330;
	
	public static final int LAN_TCPSYNC_REC_PORT=41440;
	public static final int SYNC_TIMEOUT=60;
	public static final String CREATE_DEFAULT_SCENE="create_default_scene";
	public static final String LOAD_CHART_DATA="load_chart_data";
	public static final String LOAD_CHART_DATA_FINISH="load_chart_data_finish";
	public static final String SAVE_CHART_DATA="save_chart_data";
	public static final String SAVE_CHART_DATA_FINISH="save_chart_data_finish";
	/**
	 * Three checkbox states numbered 0–2, with CHBNORMAL as 0.
	 */
	public static final int CHBNORMAL=0;
	public static final int CHBUNCHECK=1;
	public static final int CHBCHECK=2;
	public static final int GET_NO_EXTRANET_GATEWAY=47;
	//网络中有网关，未开启外网
	public static final int NOT_OPEN_EXTRA_NET_MODEL=48;
	/**
	 * Unlike the network codes around it (44–48), this one is 5, a value also used by
	 * TIME_TASK_COLOR_LAMP_RESULT_CODE, so it stays distinct only within its own handler.
	 */
	public static final int NOT_OPEN_WLAN=5;
	public static final int HAVE_NO_GATEWAY=44;
	public static final int HAVE_NO_VIWA=45;
	public static final int HAVE_NO_NETWORK=46;
	/**
	 * Declared as byte, so they compare directly with a received byte value without a cast.
	 */
	public static final byte ERROR_STATE=38;
	public static final byte SUCCESS_STATE=32;
	//连接服务器超时
	public static final int CONNECT_SERVER_TIMEOUT=8;
	//连接服务器失败
	public static final int CONNECT_TO_SERVER_ERROR=53;
	/**
	 * Update stages increase in order READY 0, DOWNLOAD 1, UPDATING 2, FINISH 3, so a later stage
	 * always has a larger value.
	 */
	public static final int UPDATE_FLAG_READY=0;
	public static final int UPDATE_FLAG_DOWNLOAD=1;
	public static final int UPDATE_FLAG_UPDATING=2;
	public static final int UPDATE_FLAG_FINISH=3;
	
	public static final String PERIOD="period";
	/**
	 * Repeat modes stored under the PERIOD key; PERIOD_CUSTOM 3 is the one that needs extra day
	 * data, passed under PERIOD_DATA.
	 */
	public static final int PERIOD_ONCE=0;
	public static final int PERIOD_DAILY=1;
	public static final int PERIOD_MON_FRI=2;
	public static final int PERIOD_CUSTOM=3;
	public static final int PERIOD_REQUEST_CODE=90; 
	public static final String PERIOD_DATA="period_data";
	public static final int DEBUG_PHONE_WIDTH=480;
	public static final int DEBUG_PHONE_HEIGHT=854 ;
	
	public static final String GROUP_MODEL="group model";
	public static final String LAMP_TIP_DIALOG_ARG="lamp tip argv";
	public static final String DIALOG_TIP_RESULT="tip_result";
	public static final String MASTER_LAMP="MASTER_LAMP";
	public static final float MONEY_PER_KWH=0.65f;//0.65
	public static final String SHARE_PREFERENCES_FEEDBACK_COUNT="feedback_count";
	public static final String PREFERENCES_PICNAME="recordpicname";
	public static final String WIFI_PLUG_IS_ON="wifi_plug_is_on";
	
	//插座
	public static final String WIFI_SOCKET_PASSWD="PASSWD";
	public static final String PLUG_DEVICE="21";
	public static final int WIFI_SOCKET_INTENT_REQUEST_CODE=25;
	public static final String WIFI_SOCKET_SSID="SSID";
	public static final String WIFI_SOCKET_SSID_LIST="SSID_LIST";
	/**
	 * Two product names joined by '|'; the first equals ST_SMART_SOCKET below.
	 */
	public static final String WIFI_PRODUCT="ST_SMART_SOCKET|ST_SMART_WIFI";
	public static final String ST_SMART_SOCKET="ST_SMART_SOCKET";
	//插座模式
	public static final String WIFI_PLUG_MODE="wifi_plug_mode";
	//插座状态
	public static final int PLUG_OFF=0;
	public static final int PLUG_ON=1;
	
//	插头网络配置
	public static final int SET_WIFI_PLUG_CONFIG=33;
	/**
	 * These delay and timeout values carry no unit here; callers must use them in the unit the
	 * receiving API expects.
	 */
	public static final int SET_WIFI_PLUG_CONFIG_TIMEOUT=30000;
	public static final int SEND_DATA_SLEEP_TIME=200;
	/**
	 * 0xF6 also exceeds Byte.MAX_VALUE, so the stored byte is -10; compare received bytes with
	 * this constant, not with the int literal.
	 */
	public final static byte TT_CMD=(byte)0xF6;
	public static final String SHARE_WIFI_DEV_NAME="share_wifi_dev_name";
	public static final String SHARE_WIFI_DEV_MAC="share_wifi_dev_mac";
	
//	启动模式
	public static final String START_APP_BY="start_app_by";
	public static final String START_APP_BY_WIFI_PLUG="wifiplug";
	public static final String START_APP_BY_GATEWAY="gateway";
	
	/**
	 * Its text "GATEWAT_ID" differs from GATEWAY_ID's "GatewayID", so the two keys address
	 * separate entries.
	 */
	public static final String DEFAUT_GATEWAY="GATEWAT_ID";
	
	public static final String NETWORKID="networkid";
	public static final String VIWAID_LIST="viwaid_list";
	public static final String VIWA_ID="viwaid";
	
	public static final String NET_MODE="NET_MODE";
	//设备支持的AP模式配置
	public static final String SMART_AP_NAME="smart_ap_name";
	public static final String UPDATE_DIR="ViwaUpdate";//更新存放的目录名称
	//重启延时
	public static final int REBOOT_DELAY_TIME=20000;
	/**
	 * Position markers 0, 1, 2 for start, middle and end.
	 */
	public static final int VIWA_FLAG_START=0;
	public static final int VIWA_FLAG_MID=1;
	public static final int VIWA_FLAG_END=2;
    /**
     * Completes the colorful preset's settings declared earlier in the class.
     */
    public static final String colorful_flicker="01";
	//动画的key
	public static final String SHARE_ANIMATION="animation";
	public static final String SHARE_GATEWAY_KEY="gatewaykey";
	/**
	 * Not final, so its key text can be reassigned at run time for every reader.
	 */
	public static String IS_SUPER_PLUG="is_super_plug";
	public static final String SHARE_TAB_RECORD = "share_tab_record";
	public static final String SHARE_WIFI_CONFIG = "wificonfig";
	public static final String SHARE_DOLLAR_PER_KWH = "dollar";
	//获取手机Ip地址
	public static final String PHONE_IP_ADDRESS = "IP_ADDRESS";
	
	
	
}
