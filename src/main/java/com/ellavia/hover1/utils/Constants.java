/*
 * Holds the app's shared string constants: server base and endpoint URLs, keys for
 * SharedPreferences entries, fixed strings stored under some of those keys, and the identifier
 * that names the local database. ABSOLUTE_URL comes from the system property hover1.server when it
 * is set, and from a built-in HTTPS base otherwise. The two endpoint URLs are concatenated from
 * ABSOLUTE_URL when the class initializes. Fields not marked final can be reassigned at runtime by
 * any class.
 */
package com.ellavia.hover1.utils;

/**
 * 常量类
 *
 */
public class Constants {

    public static String IN_ACTIVITY = "in_activity";
    public static String ISBACK_GPS = "isBack_gps";
    // 服务器地址：系统属性 hover1.server 可改指（如本机的替身服务器），默认为原地址（HTTPS）
    public static String ABSOLUTE_URL = System.getProperty("hover1.server", "https://203.0.113.10/");
    /**
     * Like ABSOLUTE_URL above, this is not final. The hover1.server property is read only once,
     * when Constants is first loaded, so it must be set before then to take effect.
     */
    public static String PREFERENCES_PREFENCE_NAME = "HOVER-1";
    /**
     * RegisterActivity stores the signed-up email and password under PREFERENCES_EMAIL and
     * PREFERENCES_PASSWORD.
     */
    public static final String PREFERENCES_EMAIL = "email";
    public static final String PREFERENCES_SERIAL_NUMBER = "serialNumber";
    public static final String PREFERENCES_PASSWORD = "password";
    public static final String PREFERENCES_GET_FIRST_NAME = "first name";
    public static final String PREFERENCES_GET_LAST_NAME = "last name";
    public static final String PREFERENCES_USER_ID = "user_id";
    public static final String PREFERENCES_TOKEN = "token";
    public static final String PREFERENCES_NAME = "name";
    public static final String PREFERENCES_FIRST_NAME = "firstName";
    public static final String PREFERENCES_LAST_NAME = "lastName";
    public static final String PREFERENCES_AGE = "age";
    public static final String PREFERENCES_DEVICE = "device_saved";
    public static final String PREFERENCES_RETAILER = "retailer";
    public static final String PREFERENCES_CAR_STYLE = "carStyle";
    public static final String PREFERENCES_DISTANCE = "distance";
    public static final String PREFERENCES_AVG_SPEED = "avg_speed";
    public static final String PREFERENCES_TOP_SPEED = "topSpeed";
    public static final String PREFERENCES_TIME = "time";
    public static final String PREFERENCES_KARTING_MODE = "karting_mode";
    public static final String PREFERENCES_RANKING_MODE = "ranking_mode";
    public static final String PREFERENCES_SKIP = "skip";
    public static final String PREFENCES_PICTURE_PATH = "picture path";
    public static final String PREFENCES_PERSONAL_MODE = "personal_mode";
    public static final String PREFERENCES_MUSIC_TYPE = "music_type";
    public static final String PREFERENCES_IS_LIGHT_OPEN = "isLightOpen";
    public static final String PREFERENCES_ISLOGIN = "islogin";
    public static final String PREFERENCES_UNIT_STATE = "unit_state";
    public static final String PREFERENCES_COLOR_DATA ="color_data";
    public static final String PREFERENCES_COLOR_DATA_IU ="color_data_IU";
    public static final String PREFERENCES_COLOR_DATA_NEW ="color_data_new";
    /**
     * Holds the same string as PREFERENCES_COLOR_DATA, so both constants address one preferences
     * entry.
     */
    public static final String PREFERENCES_COLOR_DATA_SILUN ="color_data";
    public static final String PREFERENCES_COLOR_JIAODU ="color_jiaodu";
    public static final String PREFERENCES_COLOR_LIANGDU_IU ="color_liangdu_iu";
    public static final String PREFERENCES_COLOR_LIANGDU ="color_liangdu";
    public static final String PREFERENCES_COLOR_RGB ="color_rgb";
    public static final String PREFENCES_LIGHT_TEXT_MODE ="light_text_mode";//灯解锁的时候显示字体
    public static final String PREFERENCES_OLD_PASSWORD = "oldPassword";
    public static final String PREFERENCES_DATE = "date";
    public static final String PREFERENCES_CARNUMBER = "carNumber";
    public static final String PREFERENCES_JSON_ARRAY = "JsonArray";
    public static String PREFERENCES_FIRST_CONNECT_TIME = "first_connect_time";
    public static String PREFERENCES_BLUE_NAME="blue_name";//蓝牙名
    
    public static String PREFERENCE_MODE_SELECT="mode_select"; //存活Model选择的标签
    /**
     * These strings are matched exactly, so renaming one makes any entry already saved with the
     * old text stop matching.
     */
    public static String  PREFERENCE_MODE_BEGINNER="beginner";
    public static String  PREFERENCE_MODE_INTERMEDIATE="intermediate";
    public static String  PREFERENCE_MODE_ADVANCED="advanced";
    public static String  PREFERENCE_MODE_ROLL="roll";
    public static String  PREFERENCE_MODE_ORIATATION="oriatation";
    public static final String PREFERENCES_TIMEINTERVAL ="timeInterval";
    //Facebook注册
    public static final String PREFERENCES_FACEBOOK = "facebook";
    /**
     * Plain strings rather than booleans; anything compared against them must match exactly,
     * including case.
     */
    public static final String PREFERENCES_FACEBOOK_YES = "yes";
    public static final String PREFERENCES_FACEBOOK_NO = "no";
    public static final String PREFERENCES_RIGESTED = "rigested";
    //第一装完APP启动该APP时
    public static String PREFERENCES_FIRST_LAUNCHING = "first_launching";//key
    public static String PREFERENCES_LAUNCHING_FIRST = "launching_first";
    /**
     * first_true and first_false are string markers, not booleans.
     */
    public static String PREFERENCES_TRUE="first_true";
    public static String PREFERENCES_FALSE="first_false";


    public static String PREFERENCES_IN_FIRST="in_first";
    public static String PREFERENCES_FIRST_IN = "first_in";
    //关灯记录的颜色值
    public static final String PREFERENCES_COLOR_JIAODU1 ="jiaodu1";
    public static final String PREFERENCES_COLOR_JIAODU2 ="jiaodu2";
    public static final String PREFERENCES_COLOR_JIAODU3 ="jiaodu3";
    public static final String PREFERENCES_COLOR_JIAODU4 ="jiaodu4";
    public static final String PREFERENCES_LIANGDU_HOVER_13 ="liangdu_hover_13";
    public static final String PREFERENCES_LIANGDU_COUNT ="liangdu_count";
    /**
     * Holds the same string as PREFERENCES_FIRST_IN, so the two constants address one entry.
     */
    public static final String PREFERENCE_IS_FIRST_IN = "first_in";
    public final static String PREFERENCE_LIGHT_RGB1 = "light_rgb1";//蓝牙灯带颜色
    public final static String PREFERENCE_LIGHT_RGB2 = "light_rgb2";//蓝牙灯带颜色
    public final static String PREFERENCE_LIGHT_RGB3 = "light_rgb3";//蓝牙灯带颜色
    public final static String PREFERENCE_LIGHT_RGB4 = "light_rgb4";//蓝牙灯带颜色
    public final static String PREFERENCE_LIGHT_NAME1 = "light_name1";//蓝牙灯带名称
    public final static String PREFERENCE_LIGHT_NAME2 = "light_name2";//蓝牙灯带名称
    public final static String PREFERENCE_LIGHT_NAME3 = "light_name3";//蓝牙灯带名称
    public final static String PREFERENCE_LIGHT_NAME4 = "light_name4";//蓝牙灯带名称

    //URL
    public static String USER_URL = ABSOLUTE_URL + "Hover1/Model/user.php";//Hover1是项目名字
    /**
     * USER_URL and this URL are computed once when Constants loads, so reassigning ABSOLUTE_URL
     * later does not change them.
     */
    public static String CHALLENGE_URL = ABSOLUTE_URL + "Hover1/Model/challenge.php";

    /**
     * Also names the local database: DatabaseHelper.DB_NAME appends ".db" to it.
     */
    public static String APP_IDENTIFIER = "HOVER-1";

}
