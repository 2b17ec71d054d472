/*
 * Holds a user profile along with key names used both as SharedPreferences keys in AccountPrefs
 * and as JSON keys in AccountRemote. Renaming a key therefore changes both formats and leaves
 * values stored under the old key unread. The twelve fields from uid to portraitUrl are the ones
 * saved, loaded, uploaded and cleared by reset(). Sex is kept as an integer code and converted to
 * and from localized text.
 */
package com.kk.dict.user.account;

import android.content.Context;

import com.kk.dict.cidian.R;

public class UserProfile {
    public static final String KEY_UID = "uid";
    public static final String KEY_TYPE = "type";
    public static final String KEY_NICK_NAME = "nick_name";
    public static final String KEY_SEX = "sex";
    public static final String KEY_AGE = "age";
    public static final String KEY_STUDY_MAJOR = "study_major";
    public static final String KEY_STUDY_MINOR = "study_minor";
    public static final String KEY_AREA_PROVINCE = "area_province";
    public static final String KEY_AREA_CITY = "area_city";
    public static final String KEY_AREA_DISTRICT = "area_district";
    public static final String KEY_AREA_STREET = "area_street";
    public static final String KEY_PORTRAIT_URL = "portrait_url";
    public static final int SEX_UNKNOWN = 0;
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;
    /**
     * 账号类型
     */
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_OTHER = 2;

    /**
     * A null uid means no account; the save, upload and clear paths skip such a profile.
     */
    public String uid = null;
    public int type = TYPE_DEFAULT;
    public String nickName = "";
    public int sex = SEX_UNKNOWN;
    public int age = 0;
    public String studyMajor = "";
    public String studyMinor = "";
    public String areaProvince = "";
    public String areaCity = "";
    public String areaDistrict = "";
    public String areaStreet = "";
    public String portraitUrl = "";
    /**
     * 只在登录和编辑资料时随资料复制，不存储、不上传
     */
    public String vipInfo = "";
    public String vipLevel = "";
    public String email = "";
    public String birthday = "";
    public String school = "";
    public String signature = "";

    /**
     * Restores the core fields to their declared defaults, uid to null, and leaves vipInfo and the
     * other extras as they are.
     */
    public void reset() {
        uid = null;
        type = TYPE_DEFAULT;
        nickName = "";
        sex = SEX_UNKNOWN;
        age = 0;
        studyMajor = "";
        studyMinor = "";
        areaProvince = "";
        areaCity = "";
        areaDistrict = "";
        areaStreet = "";
        portraitUrl = "";
    }

    public String getSexText(Context context) {
        if (sex == SEX_MALE) {
            return context.getResources().getString(R.string.sex_male);
        } else if (sex == SEX_FEMALE) {
            return context.getResources().getString(R.string.sex_female);
        } else {
            return context.getResources().getString(R.string.sex_unknown);
        }
    }

    /**
     * Reverses getSexText: any text matching neither localized string, null included, becomes
     * SEX_UNKNOWN.
     */
    public void setSexFromText(Context context, String text) {
        if (context.getResources().getString(R.string.sex_male).equals(text)) {
            sex = SEX_MALE;
        } else if (context.getResources().getString(R.string.sex_female).equals(text)) {
            sex = SEX_FEMALE;
        } else {
            sex = SEX_UNKNOWN;
        }
    }

    /**
     * Joins major and minor with no separator, so "A" and "B" give "AB"; empty parts simply drop
     * out.
     */
    public String getStudyText() {
        return studyMajor + studyMinor;
    }

    public String getAreaText() {
        return areaProvince + areaCity;
    }
}
