/*
 * Holds the keys, capability keys and endpoint for the cloud engine, and getRecogConfig builds the
 * recognition settings.
 */
package com.kk.dict.hci;

import com.sinovoice.hcicloudsdk.common.hwr.HwrConfig;

public class HciConst {

    public static final String HCI_CLOUD_APP_KEY = "YOUR_HCI_CLOUD_APP_KEY";
    public static final String HCI_CLOUD_DEVELOPER_KEY = "YOUR_HCI_CLOUD_DEVELOPER_KEY";
    public static final String HCI_CLOUD_CLOUD_URL = "public.api.hcicloud.com:8888";
    public static final String HCI_CLOUD_CAP_KEY_HWR_CLOUD = "hwr.cloud.letter";
    public static final String HCI_CLOUD_CAP_KEY_OCR_CLOUD = "ocr.cloud";

    public static final int HWR_DELAY_TIME = 500;

    /**
     * Each call builds a fresh HwrConfig and returns only its string form. Because mixed word mode
     * can yield English candidates, startHwr's character filter is what keeps them off the
     * buttons.
     */
    public static String getRecogConfig() {

        // 构造HWR识别参数类，并进行相应的参数设置
        HwrConfig config = new HwrConfig();
        // 设置识别结果为10个
        config.addParam("candNum", "10");
        // 设置是否支持斜体识别
        config.addParam("openSlant", "no");
        // 设置输出识别结果的繁简体
        config.addParam("dispCode", "nochange");
        // 设置输出识别结果的全半角 half:半角
        config.addParam("fullHalf", "half");
        // 设置为识别支持单行还是分行
        config.addParam("splitMode", "line");
        // 设置识别汉字、英文 mixed:英汉混合
        config.addParam("wordMode", "mixed");
        // 设置识别的字符范围
        config.addParam("recogRange", "gbk");

        return config.getStringConfig();
    }
}
