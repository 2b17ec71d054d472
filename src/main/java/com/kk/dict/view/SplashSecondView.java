/*
 * Runs a staged splash: a timed delay screen, then a chain of animations ending in an experience
 * button, then an updating or update-failed screen, and finally the home activity. DelayHandler
 * switches which containers are visible for each message and records currentStage. Each
 * animation's end, received in onAnimationEnd, starts the next one. The button leads home, to the
 * failed screen or to the updating screen depending on flags set by onUpdateResult. The context
 * must be an Activity, because goToHome casts it to finish.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.dict.activity.HomeActivity;
import com.kk.dict.cidian.R;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;

public class SplashSecondView 
	extends LinearLayout
	implements View.OnClickListener, Animation.AnimationListener {

	/**
	 * Each stage value pairs with the message code of the same number. currentStage is only
	 * assigned in the handler.
	 */
	private static final int STAGE_DELAY = 1;
	private static final int STAGE_GUIDE = 2;
	private static final int STAGE_UPDATE = 3;
	private static final int STAGE_UPDATE_FAILED = 4;
	private int currentStage;

	private Context context;
	
	// delay
	private View splashUpLine;
	private ImageView bottomSpec;
	private LinearLayout delayContainer;
	// anim
	private RelativeLayout animLayout;
	private ImageView huojianImage;
	private ImageView bgImage;
	private Button experienceButton;
	private View updateImage;
	// update
	private LinearLayout updateContainer;
	private LinearLayout updatingLayout;
	private TextView updateFailedPrompt;
	private TextView updateFailedReason;
	private ImageView updateBottomSpec;
	
	/**
	 * Loaded once in initViews. Only the first three get this view as listener, so
	 * buttonUpdateAnim ends the chain.
	 */
	private Animation huojianAnim;
	private Animation bgAnim;
	private Animation imageUpdateAnim;
	private Animation buttonUpdateAnim;
	
	private int promptResId;
	private int reasonResId;
	
	/**
	 * Set by onUpdateResult outside the updating stage and read when the experience button is
	 * pressed. finishWhenReady is checked first.
	 */
	private boolean finishWhenReady;
	private boolean showFailedWhenReady;
	
	private static final int MSG_DELAY = 1;
	private static final int MSG_GUIDE = 2;
	private static final int MSG_UPDATE = 3;
	private static final int MSG_UPDATE_FAILED = 4;
	private static final int DELAY_MILLIS = 1800;
	private DelayHandler handler;
	
	public SplashSecondView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public SplashSecondView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true places the layout's children under this view, so the lookups below
		// resolve.
		inflater.inflate(R.layout.splash_second, this, true);
		
		delayContainer = (LinearLayout) findViewById(R.id.splash_second_linear_delay_container);
		animLayout = (RelativeLayout) findViewById(R.id.splash_second_linear_anim_id);
		experienceButton = (Button) findViewById(R.id.splash_second_button_experience_id);
		huojianImage = (ImageView) findViewById(R.id.splash_second_huojian_id);
		bgImage = (ImageView) findViewById(R.id.splash_second_bg_id);
		splashUpLine = findViewById(R.id.splash_second_splash_up_line_id);
		updateImage = findViewById(R.id.splash_second_update_image_id);
		bottomSpec = (ImageView) findViewById(R.id.splash_second_image_delay_bottom_spec);
		
		updateContainer = (LinearLayout) findViewById(R.id.splash_second_linear_update_container);
		updatingLayout = (LinearLayout) findViewById(R.id.splash_second_linear_updating);
		updateFailedPrompt = (TextView) findViewById(R.id.splash_second_text_update_failed_prompt);
		updateFailedReason = (TextView) findViewById(R.id.splash_second_text_update_failed_reason);
		updateBottomSpec = (ImageView) findViewById(R.id.splash_second_image_update_bottom_spec);
		
		applyBottomSpecImage();
		
		handler = new DelayHandler();
		// Posted before the animations are loaded. That still works, because the message is
		// handled only after the constructor returns, and MSG_GUIDE fires DELAY_MILLIS later.
		handler.sendEmptyMessage(MSG_DELAY);
		
		huojianAnim = AnimationUtils.loadAnimation(context, R.anim.anim_splash_second_huojian);
		bgAnim = AnimationUtils.loadAnimation(context, R.anim.anim_splash_second_bg);
		imageUpdateAnim = AnimationUtils.loadAnimation(context, R.anim.anim_splash_second_image_update);
		buttonUpdateAnim = AnimationUtils.loadAnimation(context, R.anim.anim_splash_second_button_update);
		
		// The chain depends on these listeners. Without one, the next animation never starts and
		// the button stays hidden.
		huojianAnim.setAnimationListener(this);
		bgAnim.setAnimationListener(this);
		imageUpdateAnim.setAnimationListener(this);
		
		experienceButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Go home if success was recorded, show failure if that was recorded, otherwise show the
		// updating screen and wait for onUpdateResult.
		if (v.equals(experienceButton)) {
			if (finishWhenReady) {
				goToHome();
			} else if (showFailedWhenReady) {
				handler.sendEmptyMessage(MSG_UPDATE_FAILED);
			} else {
				handler.sendEmptyMessage(MSG_UPDATE);
			}
		}
	}

	/**
	 * Read when MSG_UPDATE_FAILED is handled. A value of zero or less keeps the layout's text.
	 */
	public void setPromptResId(int promptResId) {
		this.promptResId = promptResId;
	}

	public void setReasonResId(int reasonResId) {
		this.reasonResId = reasonResId;
	}

	// goes home, or shows the failure, at once only when the updating screen is already shown
	public void onUpdateResult(boolean failed) {
		// Before that, a failure only records a flag, and the failed screen appears when the
		// experience button is pressed.
		if (failed) {
			showFailedWhenReady = true;
			if (currentStage == STAGE_UPDATE) {
				handler.sendEmptyMessage(MSG_UPDATE_FAILED);
			}
		} else {
			// Any stage other than STAGE_UPDATE only records success.
			if (currentStage != STAGE_UPDATE) {
				finishWhenReady = true;
			} else {
				goToHome();
			}
		}
	}
	
	private void applyBottomSpecImage() {
		String channel = AppHelper.getChannel(context);
		// The channel is matched by exact string. With no match, both images keep the layout's
		// defaults.
		if (channel.equals("360SF")) {
			bottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_sf);
		} else if (channel.equals("360HD")) {
			bottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_hd);
		} else if (channel.equals("qqSF")) {
			bottomSpec.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
		} else if (channel.equals("wandoujiaHD")) {
			bottomSpec.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
		} else if (channel.equals("91SF") || channel.equals("hiapkSF")) {
			bottomSpec.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
		} else if (channel.equals("baiduSF")) {
			bottomSpec.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
		} else if (channel.equals("lenovoSF")) {
			bottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
		} else if (channel.equals("lenovoHD")) {
			bottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
		} else if (channel.equals("nearmeSF")) {
			bottomSpec.setImageResource(R.drawable.splash_bottom_spec_nearme_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_nearme_sf);
		} else if (channel.equals("meizuSF")) {
			bottomSpec.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
		} else if (channel.equals("taobaoHD")) {
			bottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
		}	
	}
	
	/**
	 * CLEAR_TOP clears any activities above an existing HomeActivity, and then this splash
	 * activity is finished.
	 */
	private void goToHome() {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Animations run in this order: huojianAnim, bgAnim, imageUpdateAnim, buttonUpdateAnim.
		// Each view is made visible as its own animation starts, so it first appears animated.
		if (animation.equals(huojianAnim)) {
			bgImage.startAnimation(bgAnim);
			bgImage.setVisibility(VISIBLE);
		} else if (animation.equals(bgAnim)) {
			splashUpLine.setVisibility(VISIBLE);
			updateImage.setVisibility(VISIBLE);
			updateImage.startAnimation(imageUpdateAnim);
		} else if (animation.equals(imageUpdateAnim)) {
			experienceButton.startAnimation(buttonUpdateAnim);
			experienceButton.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	/**
	 * Every case sets all container visibilities itself, so the result does not depend on the
	 * previous stage.
	 */
	private class DelayHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case MSG_DELAY:
				// The only timed transition. The guide stage starts DELAY_MILLIS after the delay
				// screen is shown.
				handler.sendEmptyMessageDelayed(MSG_GUIDE, DELAY_MILLIS);
				delayContainer.setVisibility(View.VISIBLE);
				animLayout.setVisibility(View.GONE);
				updateContainer.setVisibility(View.GONE);
				updatingLayout.setVisibility(View.INVISIBLE);
				currentStage = STAGE_DELAY;
				break;
			case MSG_GUIDE:
				delayContainer.setVisibility(View.GONE);
				animLayout.setVisibility(View.VISIBLE);
				updateContainer.setVisibility(View.GONE);
				updatingLayout.setVisibility(View.INVISIBLE);
				huojianImage.setVisibility(View.VISIBLE);
				// Starts the animation chain. The rest follows from onAnimationEnd, not from the
				// handler.
				huojianImage.startAnimation(huojianAnim);
				currentStage = STAGE_GUIDE;
				break;
			case MSG_UPDATE:
				delayContainer.setVisibility(View.GONE);
				animLayout.setVisibility(View.GONE);
				updateContainer.setVisibility(View.VISIBLE);
				updatingLayout.setVisibility(View.VISIBLE);
				// From here, onUpdateResult acts at once instead of only setting flags.
				currentStage = STAGE_UPDATE;
				break;
			case MSG_UPDATE_FAILED:
				delayContainer.setVisibility(View.GONE);
				animLayout.setVisibility(View.GONE);
				updateContainer.setVisibility(View.VISIBLE);
				updatingLayout.setVisibility(View.INVISIBLE);
				// Zero means no id was given, so the default text stays.
				if (promptResId > 0) {
					updateFailedPrompt.setText(promptResId);
				}
				if (reasonResId > 0) {
					updateFailedReason.setText(reasonResId);
				}
				currentStage = STAGE_UPDATE_FAILED;
				break;
			default:
				DebugUtils.failWithCode(msg.what);
			}
		}
		
	}

}
