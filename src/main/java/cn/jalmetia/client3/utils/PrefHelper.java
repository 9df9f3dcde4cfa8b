/*
 * Static accessors over the private SharedPreferences file "jalmetia_pref", the same file
 * SharedPrefHelper opens, so a key written through one class can be read through the other. Each
 * setter opens an editor, writes one key and calls commit(). Each getter reads one key with a
 * fixed default. Every string getter falls back to "", and every int getter falls back to 0 except
 * getTextSize, which falls back to 18. So callers cannot tell an unset key from one stored as
 * empty or zero. The password setter stores only a SHA-256 hex digest, and the email and phone
 * setters store a string resource instead of blank input.
 */
package cn.jalmetia.client3.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jalmetia.client8_375.R;

public class PrefHelper {

    /**
     * The file is opened by name on every call rather than cached in a field. Android returns the
     * same SharedPreferences instance for one file name within a process, so repeated calls here
     * read and write the same data.
     */
    public static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences("jalmetia_pref", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString(key, value);
        // commit() writes to disk on the calling thread before returning, so a get made right
        // after this call sees the new value.
        editor.commit();
    }

    public static String get(Context context, String key) {
        // A missing key yields "", never null. Android's putString treats a null value as removing
        // the key, so put(context, key, null) also reads back as "". That is why getUserName and
        // getUserPassword can call trim() on the result directly.
        return getPreference(context).getString(key, "");
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key) {
        // Unset keys read as 0, so a stored 0 and a missing key look the same to callers such as
        // getUserId.
        return getPreference(context).getInt(key, 0);
    }

    /**
     * 保存客户关键字
     *
     * @param context
     * @param keyword 网页中得到的客户关键字
     */
    public static void setClientKeyword(Context context, String keyword) {
        // Stored under the key "client_key_word". getClientKeyword returns "" until this has been
        // called once.
        put(context, "client_key_word", keyword);
    }

    /**
     * 获取客户关键字
     *
     * @param context
     * @return
     */
    public static String getClientKeyword(Context context) {
        return get(context, "client_key_word");
    }

    /**
     * 保存siteId
     *
     * @param context
     * @param siteId 网页中得到的siteId
     */
    public static void setSiteId(Context context, String siteId) {
        // Kept as text exactly as received, without parsing, unlike setUserId which converts to
        // int.
        put(context, "siteId", siteId);
    }

    /**
     * 获取siteId
     *
     * @param context
     * @return
     */
    public static String getSiteId(Context context) {
        return get(context, "siteId");
    }

    /**
     * 保存用户身份：我的供应商/我的客户
     *
     * @param context
     * @param clientType 用户身份
     */
    public static void setClientType(Context context, String clientType) {
        // The value is stored as given. The getter does no mapping, so callers must compare
        // against the same strings they saved.
        put(context, "client_type", clientType);
    }

    /**
     * 获取用户身份，我的供应商/我的客户
     *
     * @param context
     * @return
     */
    public static String getClientType(Context context) {
        return get(context, "client_type");
    }

    /**
     * 保存用户名
     *
     * @param context
     * @param username 网页中得到的用户名
     */
    public static void setUserName(Context context, String username) {
        put(context, "user_name", username);
    }

    /**
     * 获取用户名
     *
     * @param context
     * @return
     */
    public static String getUserName(Context context) {
        // trim() applies only on read. The stored value keeps any surrounding spaces, so code
        // reading "user_name" through SharedPrefHelper sees the untrimmed text.
        return get(context, "user_name").trim();
    }

    /**
     * 保存用户注册时间
     *
     * @param context
     * @param time 用户注册时间
     */
    public static void setUserRegTime(Context context, String time) {
        put(context, "user_reg_time", time);
    }

    /**
     * 获取目前用户的注册时间
     *
     * @param context
     * @return
     */
    public static String getUserRegTime(Context context) {
        return get(context, "user_reg_time");
    }

    /**
     * 保存用户密码（只存 SHA-256 摘要，不存明文）
     *
     * @param context
     * @param userpass 网页中得到的用户密码
     */
    public static void setUserPassword(Context context, String userpass) {
        // Only the digest is written, for example a typed password becomes a 64-character
        // lowercase hex string. A later login check must hash the candidate and compare digests. A
        // null password makes hash throw IllegalStateException before anything is stored.
        put(context, "user_password", SharedPrefHelper.hash(userpass));
    }

    /**
     * 获取保存的用户密码摘要
     *
     * @param context
     * @return
     */
    public static String getUserPassword(Context context) {
        // Returns the stored hex digest, never the plain password, or "" when no password has been
        // saved.
        return get(context, "user_password").trim();
    }

    /**
     * 保存用户ID
     *
     * @param context
     * @param userid 网页中得到的用户ID
     */
    public static void setUserId(Context context, String userid) {
        // "42" is stored as int 42. Integer.parseInt throws NumberFormatException for null, empty
        // or non-numeric text such as "12a", and for values outside int range. In those cases
        // nothing is written.
        putInt(context, "user_id", Integer.parseInt(userid));
    }

    /**
     * 获取用户ID
     *
     * @param context
     * @return
     */
    public static int getUserId(Context context) {
        // Returns 0 when no id has been stored.
        return getInt(context, "user_id");
    }

    /**
     * 保存用户email
     *
     * @param context
     * @param Email 网页中得到的用户email
     */
    public static void setUserEmail(Context context, String Email) {
        // Blank means null or whitespace only. For example, "  " stores the text of the log_fail
        // string resource, so after any call getUserEmail never returns "".
        if (Email == null || "".equals(Email.trim())) {
            put(context, "user_email", context.getString(R.string.log_fail));
        } else {
            // Non-blank input is stored untrimmed, exactly as passed.
            put(context, "user_email", Email);
        }
    }

    /**
     * 获取用户email
     *
     * @param context
     * @return
     */
    public static String getUserEmail(Context context) {
        return get(context, "user_email");
    }


    /**
     * 保存用户电话
     *
     * @param context
     * @param Phone 网页中得到的用户电话
     */
    public static void setUserPhone(Context context, String Phone) {
        // Same blank rule as setUserEmail: null or whitespace-only input stores the log_fail
        // resource text under "user_phone".
        if (Phone == null || "".equals(Phone.trim())) {
            put(context, "user_phone", context.getString(R.string.log_fail));
        } else {
            // Non-blank input is kept untrimmed.
            put(context, "user_phone", Phone);
        }
    }

    /**
     * 获取用户电话
     *
     * @param context
     * @return
     */
    public static String getUserPhone(Context context) {
        return get(context, "user_phone");
    }

    /**
     * 设置是否首次进入 系统默认首次进入
     *
     * @param context
     * @param flag
     */
    public static void setIsFirstInit(Context context, boolean flag) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean("is_user_first_init", flag);
        editor.commit();
    }

    /**
     * 获取是否首次进入
     *
     * @param context
     * @return
     */
    public static Boolean getIsFirstInit(Context context) {
        // Defaults to true, so a fresh install counts as a first entry until
        // setIsFirstInit(context, false) is called.
        return getPreference(context).getBoolean("is_user_first_init", true);
    }

    /**
     * 设置字体大小
     *
     * @param context
     * @param value
     */

    public static void setTextSize(Context context, int value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        // Any int is accepted; no range check is made here.
        editor.putInt("textsize", value);
        editor.commit();
    }

    /**
     * 获取当前字体大小 默认18
     *
     * @param context
     * @return
     */
    public static int getTextSize(Context context) {
        // Returns 18 when no size has been saved.
        return getPreference(context).getInt("textsize", 18);
    }


    /**
     * 设置是否第一次使用
     *
     * @param context
     * @param value
     */
    public static void setFirstInstall(Context context, Boolean value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean("first_install", value);
        editor.commit();
    }

    /**
     * 获取是否第一次使用
     *
     * @param context
     * @return
     */
    public static boolean getFirstInstall(Context context) {
        // Unlike getIsFirstInit, this defaults to false, so an unset key reads as not being first
        // use.
        return getPreference(context).getBoolean("first_install", false);
    }

    /**
     * 设置热点信息新版本号
     *
     * @param context
     * @param value
     */
    public static void setHotInfoVersion(Context context, String value) {
        // The version keys are upper-case, separate from the lower-case keys used elsewhere in
        // this file.
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString("HOTINFO_VERSION", value);
        editor.commit();
    }

    /**
     * 获取热点信息的版本号
     *
     * @param context
     * @return
     */
    public static String getHotInfoVersion(Context context) {
        // "" means no hot-info version has been recorded yet.
        return getPreference(context).getString("HOTINFO_VERSION", "");
    }

    /**
     * 设置推荐商家新版本号
     *
     * @param context
     * @param value
     */
    public static void setRecommVersion(Context context, String value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString("RECOMMEND_USER_VERSION", value);
        editor.commit();
    }

    /**
     * 获取推荐商家的版本号
     *
     * @param context
     * @return
     */
    public static String getRecommVersion(Context context) {
        // "" until setRecommVersion has stored a value.
        return getPreference(context).getString("RECOMMEND_USER_VERSION", "");
    }

    /**
     * 设置系统广告新版本号
     *
     * @param context
     * @param value
     */
    public static void setAdvertVersion(Context context, String value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString("ADVERT_VERSION", value);
        editor.commit();
    }

    /**
     * 获取系统广告版本号
     *
     * @param context
     * @return
     */
    public static String getAdvertVersion(Context context) {
        // "" until setAdvertVersion has stored a value.
        return getPreference(context).getString("ADVERT_VERSION", "");
    }

    /**
     * 设置首页头信息新版本号
     *
     * @param context
     * @param value
     */
    public static void setHeadVersion(Context context, String value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString("HEAD_VERSION", value);
        editor.commit();
    }

    /**
     * 获取头信息的版本号
     *
     * @param context
     * @return
     */
    public static String getHeadVersion(Context context) {
        // "" until setHeadVersion has stored a value.
        return getPreference(context).getString("HEAD_VERSION", "");
    }


    /**
     * 设置手机的宽度
     *
     * @param context
     * @param value
     */
    public static void setScreenWidth(Context context, int value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        // Stored as a plain int with no unit conversion; callers decide what the number means.
        editor.putInt("screenWidth", value);
        editor.commit();
    }

    public static int getScreenWidth(Context context) {
        // Returns 0 until setScreenWidth has stored a value.
        return getPreference(context).getInt("screenWidth", 0);
    }

    /**
     * 设置手机的高度
     *
     * @param context
     * @param value
     */
    public static void setScreenHeight(Context context, int value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putInt("screenHeight", value);
        editor.commit();
    }

    public static int getScreenHeight(Context context) {
        // Returns 0 until setScreenHeight has stored a value.
        return getPreference(context).getInt("screenHeight", 0);
    }


    /**
     * 设置首页显示宫格个数
     *
     * @param context
     * @param value
     */
    public static void setFirstPagesNum(Context context, int value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putInt("firstPage", value);
        editor.commit();
    }

    public static int getFirstPagesNum(Context context) {
        // Returns 0 when no grid count has been saved.
        return getPreference(context).getInt("firstPage", 0);
    }

    /**
     * 会员升级内容
     *
     * @param context
     * @param memberUpContent
     */
    public static void setMemberUpContent(Context context, String memberUpContent) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString("memberUpContent", memberUpContent);
        editor.commit();
    }

    public static String getMemberUpContent(Context context) {
        // "" until setMemberUpContent has stored text.
        return getPreference(context).getString("memberUpContent", "");
    }


    /*
     * 商务通协议标题
     */
    public static void setAgreementTitle(Context context, String value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString("agreementTitle", value);
        editor.commit();
    }

    public static String getAgreementTitle(Context context) {
        // "" until setAgreementTitle has stored a value.
        return getPreference(context).getString("agreementTitle", "");
    }

    /**
     * 商务通协议内容
     *
     * @param context
     * @param value
     */
    public static void setAgreementContent(Context context, String value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString("agreementContent", value);
        editor.commit();
    }

    public static String getAgreementContent(Context context) {
        // "" until setAgreementContent has stored a value.
        return getPreference(context).getString("agreementContent", "");
    }

    /**
     * 首页1项文字
     *
     * @param context
     * @param value
     */
    public static void setFirstPage1(Context context, String value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        // Keys "first1" to "first5" are independent, one per home-page item, each with its own
        // setter and getter.
        editor.putString("first1", value);
        editor.commit();
    }

    public static String getFirstPage1(Context context) {
        // "" until setFirstPage1 has stored text.
        return getPreference(context).getString("first1", "");
    }

    /**
     * 首页2项文字
     *
     * @param context
     * @param value
     */
    public static void setFirstPage2(Context context, String value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString("first2", value);
        editor.commit();
    }

    public static String getFirstPage2(Context context) {
        // "" until setFirstPage2 has stored text.
        return getPreference(context).getString("first2", "");
    }

    /**
     * 首页3项文字
     *
     * @param context
     * @param value
     */
    public static void setFirstPage3(Context context, String value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString("first3", value);
        editor.commit();
    }

    public static String getFirstPage3(Context context) {
        // "" until setFirstPage3 has stored text.
        return getPreference(context).getString("first3", "");
    }

    /**
     * 首页4项文字
     *
     * @param context
     * @param value
     */
    public static void setFirstPage4(Context context, String value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString("first4", value);
        editor.commit();
    }

    public static String getFirstPage4(Context context) {
        // "" until setFirstPage4 has stored text.
        return getPreference(context).getString("first4", "");
    }

    /**
     * 首页5项文字
     *
     * @param context
     * @param value
     */
    public static void setFirstPage5(Context context, String value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString("first5", value);
        editor.commit();
    }

    public static String getFirstPage5(Context context) {
        // "" until setFirstPage5 has stored text.
        return getPreference(context).getString("first5", "");
    }

    /**
     * 启动页图片地址
     *
     * @param context
     * @param value
     */
    public static void setStartPage(Context context, String value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString("startPage", value);
        editor.commit();
    }

    public static String getStartPage(Context context) {
        // "" until setStartPage has stored an image address.
        return getPreference(context).getString("startPage", "");
    }

    /**
     * 客服或联系方式
     *
     * @param context
     * @param value
     */
    public static void setContactNum(Context context, String value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString("contactNum", value);
        editor.commit();
    }

    public static String getContactNum(Context context) {
        // "" until setContactNum has stored a value.
        return getPreference(context).getString("contactNum", "");
    }

    /**
     * 关于我们文字
     *
     * @param context
     * @param value
     */
    public static void setAboutUsText(Context context, String value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString("AboutUsText", value);
        editor.commit();
    }

    public static String getAboutUsText(Context context) {
        // "" until setAboutUsText has stored text.
        return getPreference(context).getString("AboutUsText", "");
    }

    /**
     * 品牌图标的url
     *
     * @param context
     * @param value
     */
    public static void setLogoUrl(Context context, String value) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString("logoUrl", value);
        editor.commit();
    }

    public static String getLogotUrl(Context context) {
        // Reads the "logoUrl" key written by setLogoUrl, and returns "" when it is unset.
        return getPreference(context).getString("logoUrl", "");
    }


}
