/*
 * Wraps the cloud OCR capability as a lazily created singleton. init passes the engine a data path
 * and the OCR capability key. ocrRecog encodes a Bitmap as PNG and has the engine fill a
 * caller-supplied OcrRecogResult. release shuts the capability down. The system-level init in
 * HciCloudSysHelper has to succeed before init here, and recognition needs init to have returned
 * 0.
 */
package com.kk.dict.hci;

import android.content.Context;
import android.graphics.Bitmap;

import com.sinovoice.hcicloudsdk.api.ocr.HciCloudOcr;
import com.sinovoice.hcicloudsdk.common.HciErrorCode;
import com.sinovoice.hcicloudsdk.common.InitParam;
import com.sinovoice.hcicloudsdk.common.ocr.OcrConfig;
import com.sinovoice.hcicloudsdk.common.ocr.OcrRecogResult;

import java.io.ByteArrayOutputStream;

/**
 * Singleton. HciCloudSysHelper.init must succeed before init here.
 */
public class HciCloudOcrHelper {

    private static HciCloudOcrHelper mInstance = null;

    // 获取该类的单例
    public static HciCloudOcrHelper getInstance() {
        // The instance is created on the first call and reused by every later call.
        if (mInstance == null) {
            mInstance = new HciCloudOcrHelper();
        }
        return mInstance;
    }

    private HciCloudOcrHelper() {

    }

    /**
     * OCR初始化
     *
     * @return 初始化返回码，0 为成功
     */
    public int init(Context context) {
        InitParam initParam = new InitParam();
        // The data path is the files directory with "files" replaced by "lib", so
        // "/data/data/app/files" becomes "/data/data/app/lib".
        initParam.addParam("dataPath", context.getFilesDir().getAbsolutePath().replace("files", "lib"));
        initParam.addParam("initCapKeys", HciConst.HCI_CLOUD_CAP_KEY_OCR_CLOUD);

        // The engine's code is returned unchanged, and 0 means success.
        return HciCloudOcr.hciOcrInit(initParam.getStringConfig());
    }

    /**
     * 识别图片中的文字，结果写入 result
     *
     * @return 识别成功返回 true
     */
    public boolean ocrRecog(Bitmap bitmap, OcrRecogResult result) {
        // 图片以 PNG 编码后交给引擎
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, image);

        OcrConfig config = new OcrConfig();
        config.addParam("capkey", HciConst.HCI_CLOUD_CAP_KEY_OCR_CLOUD);

        // Only HCI_ERR_NONE maps to true, so every other engine code becomes false and the caller
        // cannot tell the codes apart.
        return HciCloudOcr.hciOcrRecog(image.toByteArray(), config.getStringConfig(), result) == HciErrorCode.HCI_ERR_NONE;
    }

    // OCR反初始化
    public void release() {
        HciCloudOcr.hciOcrRelease();
    }
}
