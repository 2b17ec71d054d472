/*
 * Runs the cloud SDK's system-wide init and release as a lazily created singleton. init builds a
 * config from the app files directory, where the authorization file is looked for, plus the cloud
 * URL, developer key and app key from HciConst. It returns the engine's code unchanged. Capability
 * helpers such as HciCloudOcrHelper depend on this init succeeding first.
 */
package com.kk.dict.hci;

import android.content.Context;

import com.sinovoice.hcicloudsdk.api.HciCloudSys;
import com.sinovoice.hcicloudsdk.common.InitParam;

/**
 * Singleton. init must succeed before any capability (OCR, HWR) is initialised.
 */
public class HciCloudSysHelper {

    private static HciCloudSysHelper mInstance = null;

    // 获取该类的单例
    public static HciCloudSysHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HciCloudSysHelper();
        }
        return mInstance;
    }

    private HciCloudSysHelper() {

    }

    /**
     * 灵云系统初始化
     *
     * @return 初始化返回码，0 为成功
     */
    public int init(Context context) {
        // 构造灵云系统初始化的参数类
        InitParam initParam = new InitParam();
        // 授权文件所在路径
        initParam.addParam("authPath", context.getFilesDir().getAbsolutePath());
        initParam.addParam("cloudUrl", HciConst.HCI_CLOUD_CLOUD_URL);
        initParam.addParam("developerKey", HciConst.HCI_CLOUD_DEVELOPER_KEY);
        initParam.addParam("appKey", HciConst.HCI_CLOUD_APP_KEY);

        // The Context is passed to the engine along with the config string, and the raw code is
        // returned so the caller decides how to handle failure.
        return HciCloudSys.hciInit(initParam.getStringConfig(), context);
    }

    // 灵云系统反初始化
    public void release() {
        HciCloudSys.hciRelease();
    }
}
