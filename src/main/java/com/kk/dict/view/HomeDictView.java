/*
 * A home-screen panel that, once inflateLayout has loaded a layout into it, looks up its buttons
 * and labels and becomes their shared click listener; each click opens one screen and logs a named
 * analytics event. The constructors inflate nothing, so inflateLayout must run before the other
 * methods, most of which use the bound fields with no null check. setTitle and getAppName work as
 * a pair over the app-name label, and the remaining public methods only switch the visibility of
 * bound views.
 */
package com.kk.dict.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.dict.activity.BihuashuActivity;
import com.kk.dict.activity.BushouActivity;
import com.kk.dict.activity.ChooseStyleActivity;
import com.kk.dict.activity.LeyuanActivity;
import com.kk.dict.activity.OcrActivity;
import com.kk.dict.activity.PinyinActivity;
import com.kk.dict.activity.SearchActivity;
import com.kk.dict.activity.SettingActivity;
import com.kk.dict.activity.VocabularyActivity;
import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.SkinHelper;

public class HomeDictView extends RelativeLayout implements View.OnClickListener {
	private View bihuaButton, pinyinButton, bushouButton,
			leyuanButton;
	private View vocabularyButton;
	private Button settingButton;
	private Button hwrButton;
	private Button ocrButton;
	
	private View lineView;
	private View redDotView;
	private View searchButton;
	private Button skinButton;
	private View skinPromptView;
	private TextView skinPromptText;
	private Button skinPromptButton;
	private TextView appNameView;
	private TextView mainLineText;
	private View classicDictNameView;
	
	private Context context;


	public HomeDictView(Context context) {
		super(context);
		this.context = context;
	}

	public HomeDictView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * The layout is attached as children of this view, so findViewById in bindViews can reach it;
	 * calling this twice adds a second copy of the layout.
	 */
	public void inflateLayout(int layoutId) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(layoutId, this);
		bindViews();
	}


	/**
	 * GONE rather than INVISIBLE, so a hidden dot takes no space; a click on the skin button also
	 * hides it.
	 */
	public void setRedDotVisible(boolean visible) {
		if(visible){
			redDotView.setVisibility(VISIBLE);
		}else{
			redDotView.setVisibility(GONE);
		}
	}
	
	/**
	 * TextView.setTextSize(float) reads these as scaled pixels: the small size goes with the logo
	 * background, the large one with a text title.
	 */
	private static final float TEXT_SIZE_SMALL = 10;
	private static final float TEXT_SIZE_LARGE = 25;

	/**
	 * An empty or null title clears the text and shows the logo drawable as the background; any
	 * other title is shown as text with no background. Does nothing if the label was not bound.
	 */
	public void setTitle(String title) {
		if (appNameView != null) {
			if (TextUtils.isEmpty(title)) {
				appNameView.setText("");
				appNameView.setTextSize(TEXT_SIZE_SMALL);
				appNameView.setBackgroundResource(R.drawable.home_dict_logo_word);
			}else{
				appNameView.setText(title);
				appNameView.setTextSize(TEXT_SIZE_LARGE);
				appNameView.setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * INVISIBLE, not GONE, so the hidden buttons and divider keep their space and the rest of the
	 * layout does not shift. The classic name view is optional in the layout, hence its null
	 * check.
	 */
	public void setToolButtonsVisible(boolean visible) {
		if(visible) {
			skinButton.setVisibility(VISIBLE);
			lineView.setVisibility(VISIBLE);
			settingButton.setVisibility(VISIBLE);
			if (classicDictNameView != null) {
				classicDictNameView.setVisibility(VISIBLE);
			}
		}else{
			skinButton.setVisibility(INVISIBLE);
			lineView.setVisibility(INVISIBLE);
			settingButton.setVisibility(INVISIBLE);
			if (classicDictNameView != null) {
				classicDictNameView.setVisibility(INVISIBLE);
			}
		}
	}

	/**
	 * Empty text falls back to the app_internal_name string, so after setTitle(null) this returns
	 * that string, while after setTitle("X") it returns "X".
	 */
	public String getAppName() {
		String name = appNameView.getText().toString();
		return TextUtils.isEmpty(name) ? context.getString(R.string.app_internal_name) : name;
	}
	
	public void reset(){
		
	}

	/**
	 * Every view that gets a listener below must exist in the inflated layout, or
	 * setOnClickListener throws a NullPointerException; red_dot, main_line and classic_dict_name
	 * are looked up but get no listener.
	 */
	private void bindViews() {
		appNameView = (TextView) findViewById(R.id.app_name);
		bihuaButton = findViewById(R.id.button_bihua);
		bushouButton = findViewById(R.id.button_bushou);
		pinyinButton = findViewById(R.id.button_pinyin);
		settingButton = (Button) findViewById(R.id.main_setting_btn_id);
		lineView = findViewById(R.id.line_id);
		searchButton = findViewById(R.id.main_search_btn_id);
		skinButton = (Button) findViewById(R.id.main_skin_button_id);
		leyuanButton = findViewById(R.id.main_leyuanbtn_btn);
		vocabularyButton = findViewById(R.id.main_vocabulary_btn);
		skinPromptView = findViewById(R.id.main_skin_button_first_prompt_id);
		skinPromptText = (TextView) findViewById(R.id.main_skin_button_first_prompt_tv_id);
		skinPromptButton = (Button) findViewById(R.id.main_skin_button_first_prompt_btn_id);
		hwrButton = (Button) findViewById(R.id.main_hwr_button);
		ocrButton = (Button) findViewById(R.id.main_ocr_button);
		redDotView = findViewById(R.id.red_dot);
		mainLineText = (TextView) findViewById(R.id.main_line);
		classicDictNameView = findViewById(R.id.classic_dict_name);
		
		ocrButton.setOnClickListener(this);
		hwrButton.setOnClickListener(this);
		pinyinButton.setOnClickListener(this);
		bushouButton.setOnClickListener(this);
		bihuaButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		skinButton.setOnClickListener(this);
		leyuanButton.setOnClickListener(this);
		vocabularyButton.setOnClickListener(this);
		
		// All three parts of the first-run skin prompt listen, so a tap anywhere on it turns the
		// prompt setting off and hides it in the same way.
		skinPromptText.setOnClickListener(this);
		skinPromptView.setOnClickListener(this);
		skinPromptButton.setOnClickListener(this);
	}

	/**
	 * Both the device check and the user setting must pass; otherwise the handwriting and OCR
	 * buttons and the main_line label are set to GONE, so the layout closes the gap. Both values
	 * are read at call time, so a changed setting shows only after this is called again.
	 */
	public void updateHwrOcrVisibility() {
		if(AppHelper.isHwrOcrSupported(context)&&AppSettings.isHwrOcrEnabled(context)){
			hwrButton.setVisibility(View.VISIBLE);
			ocrButton.setVisibility(View.VISIBLE);
			mainLineText.setVisibility(View.VISIBLE);
		}else{
			hwrButton.setVisibility(View.GONE);
			ocrButton.setVisibility(View.GONE);
			mainLineText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by equals against the bound fields; a click from any other view falls
		// through every branch and does nothing.
		if (v.equals(pinyinButton)) {
			Intent intent = new Intent(context,
					PinyinActivity.class);
			context.startActivity(intent);
			EventLogger.logEvent(context, "main_pinyin_click");
		} else if (v.equals(bushouButton)) {
			Intent intent = new Intent(context,
					BushouActivity.class);
			context.startActivity(intent);
			EventLogger.logEvent(context, "main_bushou_click");
		} else if (v.equals(bihuaButton)){
			EventLogger.logEvent(context, "main_bihua_click");
			Intent intent = new Intent(context,BihuashuActivity.class);
			context.startActivity(intent);
		} else if (v.equals(settingButton)) {
			Intent intent = new Intent(context,
					SettingActivity.class);
			context.startActivity(intent);
			EventLogger.logEvent(context, "main_setting_click");
		} else if (v.equals(searchButton)) {
			Intent intent = new Intent(context,
					SearchActivity.class);
			context.startActivity(intent);
			EventLogger.logEvent(context, "main_search_click");
		} else if (v.equals(skinButton)) {
			// Besides opening the style chooser, this records through SkinHelper that the skins
			// were viewed and hides the red dot at once.
			Intent intent = new Intent(context, ChooseStyleActivity.class);
			intent.putExtra("from_preview", false);
			context.startActivity(intent);
			
			SkinHelper.markSkinViewed(context);
			
			setRedDotVisible(false);
			EventLogger.logEvent(context, "main_skin_click");
		} else if (v.equals(leyuanButton)) {
			Intent intent = new Intent(context,
					LeyuanActivity.class);
			context.startActivity(intent);
			EventLogger.logEvent(context, "main_leyuan_click");
		} else if (v.equals(vocabularyButton)) {
			Intent intent = new Intent(context,
					VocabularyActivity.class);
			context.startActivity(intent);
			EventLogger.logEvent(context, "main_vocabulary_click");
		} else if (v.equals(skinPromptText)) {
			AppSettings.setSkinPromptShown(context, false);
			skinPromptView.setVisibility(View.GONE);
		} else if (v.equals(skinPromptView)) {
			AppSettings.setSkinPromptShown(context, false);
			skinPromptView.setVisibility(View.GONE);
		} else if (v.equals(skinPromptButton)) {
			AppSettings.setSkinPromptShown(context, false);
			skinPromptView.setVisibility(View.GONE);
		} else if (v.equals(hwrButton)) {
			// use searchactivity
			Intent intent = new Intent(context, SearchActivity.class);
			// Handwriting opens the same search screen as the search button, told apart only by
			// the input_mode extra of 1.
			intent.putExtra("input_mode", 1);
			context.startActivity(intent);
			EventLogger.logEvent(context, "main_search_hwr_click");
		} else if (v.equals(ocrButton)) {
			Intent intent = new Intent(context, OcrActivity.class);
			context.startActivity(intent);
			EventLogger.logEvent(context, "main_ocr_click");
		}
	}
}
