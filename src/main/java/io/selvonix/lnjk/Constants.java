/*
 * Holds app-wide values in static fields: the WeChat app id and a shared API handle, a request
 * code, keys for stored preferences and intent extras, the server root with the API and page URLs
 * built from it, and shared date formatters. Other classes build endpoints by appending paths to
 * BASE_URL, as SensorListener does with "data/syncStep".
 */
package io.selvonix.lnjk;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.text.SimpleDateFormat;

public final class Constants {
    public static final String WXAPI_ID = "YOUR_WXAPI_ID";
    /**
     * 0x123 equals 291 in decimal.
     */
    public static final int REQUEST_COUNTRY_CODE = 0x123;

    /**
     * Mutable and not set here, so it stays null until some caller assigns it.
     */
    public static IWXAPI mWxApi;
    /**
     * 微信步数同步间隔（毫秒）
     */
    public  static final  long WEIXIN_SYNC_TIME = 1000  * 60 * 20 ;
    public static final String KEY_SEARCHED = "key_searched";

    public static final String KEY_USER_NAME = "key_user_name";//用户名
    public static final String KEY_USER_TOTALAMOUNT = "key_user_totalAmount";//完成积分数量
    public static final String KEY_USER_URGENTPEOPL ="key_user_urgentPeopl";//紧急联系人信息
    /**
     * The stored key string differs from the field name; the value is kept under
     * "key_user_switch".
     */
    public static final String KEY_USER_SYNC_WEIXIN_STEP ="key_user_switch";//同步微信步数开关

    public static final String KEY_WIXIN_SYNC_LAST_TIME ="key_wixin_sync_last_time";//微信同步时间


    public static final String URL = "https://health.example";
    /**
     * Every API path is appended to this value, which ends in a slash.
     */
    public static final String BASE_URL = URL + "/api/";

    public static final String POLICY_URL = URL + "/index/policy";
    public static final String AGREEMENT_URL = URL + "/index/agreement";
    public static final String KEY_PHONE = "key.phone";//电话号码
    public static final String KEY_IMAGE_CODE = "key.image.code";
    public static final String KEY_INFO = "key.info";//注册一半的信息
    public static final String KEY_TOKEN = "key.token";
    public static final String KEY_IS_LOGIN = "key.is.login";
    public static final String KEY_SMS_CODE = "key.sms.code";//SMS验证码
    public static final String KEY_COUNTRY_CODE = "key.country.code";//国家代码
    public static final String KEY_IDCARD_DIALOG_TYPE = "key.idcard.dialog.type";//点击查看身份证dialog类型
    public static final String KEY_UUID = "key.uuid";//用户ID
    public static final String KEY_UID = "key.uid";//用户UID
    public static final String KEY_MEMBER_BEAN = "key.member.bean";//用户信息
    public static final String KEY_NEW_PHONE = "key.new.phone";
    public static final String KEY_MEMBER_TYPE = "key.member.type";//家人还是联系人

    public static final String KEY_DEVICE_TYPE = "key.device.type";
    public static final String KEY_DEVICE_MAC = "key_device_mac";//设备mac地址
    public static final String KEY_DEVICE_NAME = "key_device_name";

    public static final String KEY_BLOOD = "key_blood";
    public static final String KEY_HEART = "key_heart";
    public static final String KEY_WEIGHT = "key_weight";
    public static final String KEY_INTRO = "key_intro";
    public static final String KEY_BLOODPRESURE = "key_bloodpresure";
    public static final String KEY_USER_INVITE_CODE = "key_user_invide_code";

    //联系人类型
    public static final String KEY_CONTACT_TYPE = "key.contact.type";

    public static final String KEY_CONTACT_BEAN = "key.contact.bean";

    public static final String KEY_CONTACT_NAME = "key.contact.name";


    /**
     * SimpleDateFormat instances hold mutable state; the shown activities use these shared ones
     * from the UI thread. yyyyMMdd includes dashes and matches the date format that SensorListener
     * uploads.
     */
    public static final SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat HHmm = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat HH = new SimpleDateFormat("HH");


}
