/*
 * Drives cloud handwriting recognition for one text field. init starts the engine and stores the
 * EditText, the candidate button row and the prompt TextView, and it must run before the other
 * methods, because they all use those fields. startHwr passes stroke points through a short
 * session in getRecogResult and turns the Chinese-character candidates into buttons. It appends
 * the first candidate to the field and highlights the field's last character as the provisional
 * pick. Tapping a button swaps that last character for the chosen candidate.
 */
package com.kk.dict.hci;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.utils.AppHelper;
import com.sinovoice.hcicloudsdk.api.hwr.HciCloudHwr;
import com.sinovoice.hcicloudsdk.common.Session;
import com.sinovoice.hcicloudsdk.common.hwr.HwrConfig;
import com.sinovoice.hcicloudsdk.common.hwr.HwrInitParam;
import com.sinovoice.hcicloudsdk.common.hwr.HwrRecogResult;
import com.sinovoice.hcicloudsdk.common.hwr.HwrRecogResultItem;

import java.util.ArrayList;

public class HciCloudHwrHelper {

    private static final String TAG = HciCloudHwrHelper.class.getSimpleName();

    /**
     * getInstance creates this on its first call and returns the same object after that, so the UI
     * fields set by init persist between calls.
     */
    private static HciCloudHwrHelper mInstance = null;
    private Resources mResources = null;
    private Context mContext = null;
    private OptionButtonClickListener mOnOptionButtonClickListener = null;
    private EditText mEditText = null;
    private LinearLayout mOptionButtonLayout = null;
    private TextView mTextViewHwrInputPrompt = null;

    // 获取该类的单例
    public static HciCloudHwrHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HciCloudHwrHelper();
        }
        return mInstance;
    }

    // 构造方法
    private HciCloudHwrHelper() {

    }

    /**
     * HWR初始化，并保存界面控件
     *
     * @return 初始化返回码
     */
    public int init(Context context, EditText editText, LinearLayout layout, TextView promptTextView) {

        // 构造HWR初始化的参数类
        HwrInitParam hwrInitParam = new HwrInitParam();

        // 将库文件的路径传给引擎
        hwrInitParam.addParam("dataPath", context.getFilesDir().getAbsolutePath().replace("files", "lib"));

        // The dataPath above is the app's files directory with "files" replaced by "lib", so a
        // path ending in /files becomes one ending in /lib.
        hwrInitParam.addParam("fileFlag", "android_so");
        hwrInitParam.addParam("initCapKeys", HciConst.HCI_CLOUD_CAP_KEY_HWR_CLOUD);

        // 初始化要使用的HWR模块内容
        int initRet = HciCloudHwr.hciHwrInit(hwrInitParam.getStringConfig());

        // The fields are stored whatever initRet is, so a failed init still wires up the UI; only
        // the returned code reports the failure.
        mResources = context.getResources();
        mContext = context;
        mOnOptionButtonClickListener = new OptionButtonClickListener();
        mEditText = editText;
        mOptionButtonLayout = layout;
        mTextViewHwrInputPrompt = promptTextView;

        return initRet;
    }

    /**
     * 调用HWR识别过程
     */
    public void startHwr(HwrConfig config, short[] noteArray) {
        // A null config or null strokes makes the call a no-op, with no recognition and no UI
        // change.
        if (config != null && noteArray != null) {
            ArrayList<HwrRecogResultItem> resultItemList = getRecogResult(config, noteArray)
                    .getResultItemList();

            // A null or empty candidate list, as after a failed session, clears the buttons and
            // shows the failure prompt, and nothing is appended.
            if (resultItemList == null || resultItemList.size() == 0) {
                mOptionButtonLayout.removeAllViews();
                mTextViewHwrInputPrompt.setText(R.string.hwr_input_prompt_recog_failure_text);
                mTextViewHwrInputPrompt.setVisibility(View.VISIBLE);
            } else {
                // Returns "" when no candidate passes the character filter, and appendLastWord
                // then appends nothing.
                String lastRecogWord = updateOptionButtonViews(resultItemList);

                appendLastWord(lastRecogWord);
            }

            // The text is rebuilt with spans over its last character, the one a candidate tap
            // replaces. For example, "ab" has length 2, so the span is [1, 2); empty text clamps
            // lastIndex to 0, which gives an empty span [0, 0).
            String text = mEditText.getText().toString();
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            int lastIndex = text.length() - 1;
            int end = text.length();

            if (lastIndex < 0) {
                lastIndex = 0;
            }

            builder.setSpan(new BackgroundColorSpan(mResources.getColor(R.color.gray_e1e1e1)), lastIndex, end,
                    Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new UnderlineSpan(), lastIndex, end, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mEditText.setText(builder);
            mEditText.setSelection(end);
        }
    }

    /**
     * Runs recognition on fixed stroke data only to probe the service. An empty result shows the
     * network-failure prompt, and a good result changes nothing on screen.
     */
    public void testHwr(HwrConfig config) {
        if (config != null) {
            short[] noteArray = {361, 287, 384, 287, 390, 287, 393, 287, 395, 287, 400, 287, 406, 287, 410, 287, 412, 287, 415, 287, 418, 287, 419, 287, 421, 287, 424, 287, 424, 287, 426, 287, 427, 287, 427, 287, 429, 287, 429, 287, 430, 287, 431, 287, 431, 287, 432, 287, 433, 287, 433, 287, 434, 287, 434, 287, 435, 287, 435, 287, 435, 287, -1, 0, -1, -1};
            ArrayList<HwrRecogResultItem> resultItemList = getRecogResult(config, noteArray)
                    .getResultItemList();

            if (resultItemList == null || resultItemList.size() == 0) {
                mTextViewHwrInputPrompt.setText(R.string.hwr_input_prompt_recog_failure_netword_text);
                mTextViewHwrInputPrompt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds one button per accepted candidate, keeping the engine's order, and returns the first
     * accepted result. If every candidate is rejected, the row stays visible but empty and the
     * prompt stays hidden.
     */
    private String updateOptionButtonViews(ArrayList<HwrRecogResultItem> resultItemList) {
        mOptionButtonLayout.removeAllViews();
        mOptionButtonLayout.setVisibility(View.VISIBLE);

        String lastRecogWord = "";
        int buttonHeight = mResources.getDimensionPixelSize(R.dimen.hwr_option_button_height);
        int buttonWidth = mResources.getDimensionPixelSize(R.dimen.hwr_option_button_width);
        float textSize = mResources.getDimension(R.dimen.hwr_option_button_text_size);
        int textColor = mResources.getColor(R.color.text_gray_333333);

        mTextViewHwrInputPrompt.setVisibility(View.GONE);

        for (HwrRecogResultItem item : resultItemList) {
            String result = item.getResult();
            // A null or empty result gets char 0, which fails the check below. The check accepts a
            // first character of U+3007, or one in U+3400–U+4DB5 or U+4E00–U+9FA5. For example,
            // '中' (U+4E2D) passes and 'A' (U+0041) fails the lower bound.
            char word = TextUtils.isEmpty(result) ? 0 : result.charAt(0);

            // 只保留汉字，过滤掉英文、数字
            if (!TextUtils.isEmpty(result)
                    && word >= '\u3007' && (word <= '\u3007' || word >= '\u3400')
                    && (word <= '\u4DB5' || word >= '\u4E00') && word <= '\u9FA5') {

                if (TextUtils.isEmpty(lastRecogWord)) {
                    lastRecogWord = result;
                }

                // The tag carries the full candidate string for OptionButtonClickListener to read
                // back.
                Button button = new Button(mContext);
                button.setText(item.getResult());
                button.setHeight(buttonHeight);
                button.setWidth(buttonWidth);
                button.setBackgroundResource(R.drawable.hwr_option_button_selector);
                button.setTextColor(textColor);
                button.setOnClickListener(mOnOptionButtonClickListener);
                button.setTag(item.getResult());
                // getDimension already returns pixels, so the unit is PX to avoid scaling the size
                // a second time.
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                mOptionButtonLayout.addView(button);
            }
        }
        return lastRecogWord;
    }

    private class OptionButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String word = (String) v.getTag();
            Editable editable = mEditText.getText();
            int length = editable.length();

            // Drops the last character, the provisional candidate that startHwr appended, then
            // appends the tapped word; an empty field only gets the append. For example, "ab" with
            // tag "c" becomes "ac".
            if (length > 0) {
                editable.delete(length - 1, length);
            }
            editable.append(word);
            mEditText.setFocusable(true);
            AppHelper.showSoftKeyboard(mEditText);
            mEditText.setSelection(editable.length());
            mOptionButtonLayout.removeAllViews();
            mTextViewHwrInputPrompt.setVisibility(View.VISIBLE);
            mTextViewHwrInputPrompt.setText(R.string.hwr_input_prompt_text);
        }
    }

    private void appendLastWord(String lastRecogWord) {
        if (!TextUtils.isEmpty(lastRecogWord)) {
            mEditText.append(lastRecogWord);
        }
    }

    /**
     * Recognition runs only if the session starts, and the session is stopped even when
     * recognition fails. The result object is returned in every case, left as the engine filled
     * it, or untouched if the session never started.
     */
    private HwrRecogResult getRecogResult(HwrConfig config, short[] noteArray) {
        // 定义一个Session会话对象
        Session session = new Session();
        // 构建HWR的结果类
        HwrRecogResult result = new HwrRecogResult();
        long timeStart = System.currentTimeMillis();
        int initRet = HciCloudHwr.hciHwrSessionStart("capkey=" + HciConst.HCI_CLOUD_CAP_KEY_HWR_CLOUD, session);

        if (initRet == 0) {
            // 将配置信息生成字符串，并调用引擎的Recog接口
            int recogRet = HciCloudHwr.hciHwrRecog(session, noteArray,
                    config.getStringConfig(), result);
            int endRet = HciCloudHwr.hciHwrSessionStop(session);
            if (recogRet == 0) {
                if (endRet == 0) {
                    // 记录识别耗时（秒）
                    long timeEnd = System.currentTimeMillis();
                    // Integer division gives whole seconds, so 1800 ms logs "1". The time is
                    // logged only when both recognition and session stop return 0.
                    long time = (timeEnd - timeStart) / 1000;
                    String timeParamString = time + "";

                    EventLogger.logEvent(mContext, "search_hwr_recog_time",
                            "search_hwr_recog_time_length", timeParamString);
                }
            }
        }

        return result;
    }

    /**
     * HWR反初始化
     *
     * @return 反初始化返回码
     */
    public int release() {
        return HciCloudHwr.hciHwrRelease();
    }

}
