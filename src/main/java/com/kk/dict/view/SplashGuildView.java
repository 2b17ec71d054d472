/*
 * Runs a splash flow inside one inflated layout: a timed delay screen, a four-page swipe guide,
 * then an updating or update-failed screen, and finally a jump to the home activity. GuideHandler
 * drives every stage by message. Each message sets which containers are visible and records
 * currentStage, and the delay message schedules the guide message DELAY_MILLIS later. The caller
 * reports the update outcome through onUpdateResult, which either acts at once or sets
 * finishWhenReady or showFailedWhenReady for the guide's exit paths to read. The context must be
 * an Activity, because it is cast for screen density, finish and the slide transition.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.dict.activity.HomeActivity;
import com.kk.dict.cidian.R;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashGuildView 
	extends LinearLayout
	implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Each stage value pairs with the message code of the same number. currentStage is only
	 * assigned inside the handler, so it trails a sent message until that message is processed.
	 */
	private static final int STAGE_DELAY = 1;
	private static final int STAGE_GUIDE = 2;
	private static final int STAGE_UPDATE = 3;
	private static final int STAGE_UPDATE_FAILED = 4;
	private int currentStage;

	private Context context;
	
	// delay
	private ImageView delayBottomSpec;
	private LinearLayout delayContainer;
	// navigation
	private RelativeLayout navigationLayout;
	private ViewPager viewPager;
	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	private ImageView dot4;
	// update
	private LinearLayout updateContainer;
	private LinearLayout updatingLayout;
	private TextView updateFailedPrompt;
	private TextView updateFailedReason;
	private ImageView updateBottomSpec;
	private Button continueButton;
	
	/**
	 * Both stay null until MSG_GUIDE runs setupNavigationPages. The touch listener reads
	 * guideAdapter, so it is attached there too and never before.
	 */
	private GuideAdapter guideAdapter;
	private List<View> pages;
	
	/**
	 * Density times SWIPE_MULTIPLIER, in pixels. For example, density 2.0 gives 12 px, the
	 * distance that separates a tap from a swipe in PagerTouchListener.
	 */
	private float swipeThreshold;
	private static final int SWIPE_MULTIPLIER = 6;
	
	private int promptResId;
	private int reasonResId;
	
	/**
	 * Set by onUpdateResult before the updating screen is shown. Every exit from the guide checks
	 * finishWhenReady first, so if both flags are set it goes home.
	 */
	private boolean finishWhenReady;
	private boolean showFailedWhenReady;
	
	private static final int MSG_DELAY = 1;
	private static final int MSG_GUIDE = 2;
	private static final int MSG_UPDATE = 3;
	private static final int MSG_UPDATE_FAILED = 4;
	/**
	 * Milliseconds the delay screen stays before the guide message fires.
	 */
	private static final int DELAY_MILLIS = 1800;
	private GuideHandler guideHandler;
	
	public SplashGuildView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public SplashGuildView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	@Override
	public void onClick(View v) {
		// Makes the same three-way choice as the guide's exit: go home if success was recorded,
		// show failure if that was recorded, otherwise show the updating screen and wait for
		// onUpdateResult.
		if (v.equals(continueButton)) {
			if (finishWhenReady) {
				goToHome();
			} else if (showFailedWhenReady) {
				guideHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
			} else {
				guideHandler.sendEmptyMessage(MSG_UPDATE);
			}
		}
	}

	/**
	 * These ids are read only when MSG_UPDATE_FAILED is handled, so they must be set before that.
	 * A value of zero or less leaves the layout's own text in place.
	 */
	public void setPromptResId(int promptResId) {
		this.promptResId = promptResId;
	}

	public void setReasonResId(int reasonResId) {
		this.reasonResId = reasonResId;
	}

	// goes home, or shows the failure, at once only when the updating screen is already shown
	public void onUpdateResult(boolean failed) {
		// The flag is set in every stage, so a later exit from the guide leads to the failed
		// screen.
		if (failed) {
			showFailedWhenReady = true;
			if (currentStage == STAGE_UPDATE) {
				guideHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
			}
		} else {
			// Any stage other than STAGE_UPDATE, including the failed one, only records success.
			if (currentStage != STAGE_UPDATE) {
				finishWhenReady = true;
			} else {
				goToHome();
			}
		}
	}
	
	@Override
	public void setFitsSystemWindows(boolean fitSystemWindows) {
		// Applies the flag to the first-line child instead of to this layout, and does not call
		// super. It depends on initViews having already inflated that child.
		View firstLine = findViewById(R.id.splash_first_line);
		firstLine.setFitsSystemWindows(fitSystemWindows);
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true puts the layout's children directly under this view, which lets the
		// findViewById calls below find them.
		inflater.inflate(R.layout.splash_first, this, true);
		
		delayContainer = (LinearLayout) findViewById(R.id.linear_delay_container);
		delayBottomSpec = (ImageView) findViewById(R.id.image_delay_bottom_spec);
		
		navigationLayout = (RelativeLayout) findViewById(R.id.relative_navigation);
		viewPager = (ViewPager) findViewById(R.id.splash_viewpager_id);
		dot1 = (ImageView) findViewById(R.id.image_dot1);
		dot2 = (ImageView) findViewById(R.id.image_dot2);
		dot3 = (ImageView) findViewById(R.id.image_dot3);
		dot4 = (ImageView) findViewById(R.id.image_dot4);
		
		updateContainer = (LinearLayout) findViewById(R.id.linear_update_container);
		updatingLayout = (LinearLayout) findViewById(R.id.linear_updating);
		updateFailedPrompt = (TextView) findViewById(R.id.text_update_failed_prompt);
		updateFailedReason = (TextView) findViewById(R.id.text_update_failed_reason);
		updateBottomSpec = (ImageView) findViewById(R.id.image_update_bottom_spec);
		
		applyBottomSpecImage();
		
		viewPager.setOnPageChangeListener(this);
		guideHandler = new GuideHandler();
		// The message is only posted here. The delay screen appears on a later looper turn, after
		// the constructor has returned.
		guideHandler.sendEmptyMessage(MSG_DELAY);
		// Requires an Activity context. Example: density 3.0 × 6 = 18 px.
		swipeThreshold = AppHelper.getScreenDensity((Activity) context) * SWIPE_MULTIPLIER;
	}
	
	private void applyBottomSpecImage() {
		String channel = AppHelper.getChannel(context);
		// The channel is compared by exact string. With no match, both images keep whatever the
		// layout set, and two channels share one image.
		if (channel.equals("360SF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_sf);
		} else if (channel.equals("360HD")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_hd);
		} else if (channel.equals("qqSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
		} else if (channel.equals("wandoujiaHD")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
		} else if (channel.equals("91SF") || channel.equals("hiapkSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
		} else if (channel.equals("baiduSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
		} else if (channel.equals("lenovoSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
		} else if (channel.equals("lenovoHD")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
		} else if (channel.equals("nearmeSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_nearme_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_nearme_sf);
		} else if (channel.equals("meizuSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
		} else if (channel.equals("taobaoSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_sf);
		} else if (channel.equals("taobaoHD")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
		} else if (channel.equals("huaweiSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_huawei_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_huawei_sf);
		}
	}

	private void setupNavigationPages() {
		// Four backgrounds, one per page. The count must stay in step with the four dots, the
		// cases in onPageSelected and the literal 3 in NextClickListener.
		int resIds[] = {
				R.drawable.navigation_1,
				R.drawable.navigation_2,
				R.drawable.navigation_3,
				R.drawable.navigation_4
		};
		// Rebuilt every time MSG_GUIDE is handled, and the new adapter replaces the old one.
		pages = new ArrayList<View>(resIds.length);
		for (int i = 0; i < resIds.length; i++) {
			RelativeLayout page = new RelativeLayout(context);
			page.setBackgroundResource(resIds[i]);
			pages.add(page);
		}
		
		guideAdapter = new GuideAdapter();
		viewPager.setAdapter(guideAdapter);
		// Attached only after the adapter exists, since onTouch calls guideAdapter.getCount().
		viewPager.setOnTouchListener(new PagerTouchListener());
	}
	
	/**
	 * Tells taps from swipes using swipeThreshold. It lets the pager scroll on real swipes and
	 * turns taps, or leftward drags past the last page, into advancing or leaving.
	 */
	public class PagerTouchListener implements OnTouchListener {
		private float downX = 0.0f;
		private float upX = 0.0f;
		/**
		 * Set while dragging on the last page when the finger moves right by more than the
		 * threshold. Example: threshold 12, downX 100, x 115 gives 100 − 115 = −15 < −12, so it is
		 * set.
		 */
		private boolean pastEndSwipe;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ViewPager pager = (ViewPager) v;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				if (pager.getCurrentItem() == guideAdapter.getCount() - 1) {
					float x = event.getX();
					if (downX - x < -swipeThreshold) {
						pastEndSwipe = true;
					}
				}

				break;
			case MotionEvent.ACTION_UP:
				upX = event.getX();

				float distance;

				// pager at last item
				if (pager.getCurrentItem() == guideAdapter.getCount() - 1) {
					// A backward drag was already seen. The flag is cleared and the event goes to
					// the pager (false is returned), so the pager's own back swipe proceeds.
					if (pastEndSwipe) {
						pastEndSwipe = false;
					} else {
						distance = downX - upX;
						// Any move that is not rightward by more than the threshold exits.
						// Example: down 300, up 150 gives 150 > −12 and exits; down 100, up 110
						// gives −10 > −12 and also exits.
						if (distance > -swipeThreshold) {
							enterHomeWithAnimation();
							return true;
						} else {
							// swiped back from the last page: stay on it
							pager.setCurrentItem(pager.getCurrentItem());
						}
					}
					break;
				}

				// On pages before the last, a move longer than the threshold is left to the pager
				// as a swipe. A shorter move counts as a tap and advances one page.
				distance = Math.abs(downX - upX);
				if (distance > swipeThreshold) {
					break;
				}

				int index = viewPager.getCurrentItem();
				if (index < guideAdapter.getCount() - 1) {
					viewPager.setCurrentItem(index + 1);
				} else {
					if (finishWhenReady) {
						goToHome();
					} else {
						if (showFailedWhenReady) {
							guideHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
						} else {
							guideHandler.sendEmptyMessage(MSG_UPDATE);
						}
					}
				}
				// Consumes the up event so the pager does not also react to the tap.
				return true;
			default:
				break;
			}
			return false;
		}

	}
	
	/**
	 * Same choice as goToHome's callers, but adds a slide transition once the activity is
	 * finished. Moving to the update or failed screen has no transition.
	 */
	private void enterHomeWithAnimation() {
		if (finishWhenReady) {
			goToHome();
			((Activity) context).overridePendingTransition(
					R.anim.push_left_in_first, R.anim.push_left_out_first);
		} else {
			if (showFailedWhenReady) {
				guideHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
			} else {
				guideHandler.sendEmptyMessage(MSG_UPDATE);
			}
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Highlights exactly one dot per page. An index outside 0–3 is reported through
		// DebugUtils.failWithCode.
		switch (index) {
		case 0:
			dot1.setImageResource(R.drawable.navigation_dot_selected);
			dot2.setImageResource(R.drawable.navigation_dot);
			dot3.setImageResource(R.drawable.navigation_dot);
			dot4.setImageResource(R.drawable.navigation_dot);
			break;
		case 1:
			dot1.setImageResource(R.drawable.navigation_dot);
			dot2.setImageResource(R.drawable.navigation_dot_selected);
			dot3.setImageResource(R.drawable.navigation_dot);
			dot4.setImageResource(R.drawable.navigation_dot);
			break;
		case 2:
			dot1.setImageResource(R.drawable.navigation_dot);
			dot2.setImageResource(R.drawable.navigation_dot);
			dot3.setImageResource(R.drawable.navigation_dot_selected);
			dot4.setImageResource(R.drawable.navigation_dot);
			break;
		case 3:
			dot1.setImageResource(R.drawable.navigation_dot);
			dot2.setImageResource(R.drawable.navigation_dot);
			dot3.setImageResource(R.drawable.navigation_dot);
			dot4.setImageResource(R.drawable.navigation_dot_selected);
			break;
		default:
			DebugUtils.failWithCode(index);
		}
	}
	
	/**
	 * CLEAR_TOP removes any activities above an existing HomeActivity in the task. The splash
	 * activity is then finished, which needs an Activity context.
	 */
	private void goToHome() {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		((Activity) context).finish();
	}
	
	/**
	 * Messages can arrive from the delay timer, a button, touch or onUpdateResult. Each case sets
	 * every container's visibility itself, so the outcome does not depend on the previous stage.
	 */
	private class GuideHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DELAY:
				// Schedules the guide stage, which is the only timed transition.
				guideHandler.sendEmptyMessageDelayed(MSG_GUIDE, DELAY_MILLIS);
				delayContainer.setVisibility(View.VISIBLE);
				navigationLayout.setVisibility(View.GONE);
				updateContainer.setVisibility(View.GONE);
				updatingLayout.setVisibility(View.INVISIBLE);
				currentStage = STAGE_DELAY;
				break;
			case MSG_GUIDE:
				// Pages and the adapter are created here, just before the guide becomes visible.
				setupNavigationPages();
				delayContainer.setVisibility(View.GONE);
				navigationLayout.setVisibility(View.VISIBLE);
				updateContainer.setVisibility(View.GONE);
				updatingLayout.setVisibility(View.INVISIBLE);
				currentStage = STAGE_GUIDE;
				break;
			case MSG_UPDATE:
				delayContainer.setVisibility(View.GONE);
				navigationLayout.setVisibility(View.GONE);
				updateContainer.setVisibility(View.VISIBLE);
				// Once currentStage is STAGE_UPDATE, onUpdateResult acts at once instead of only
				// setting flags.
				updatingLayout.setVisibility(View.VISIBLE);
				currentStage = STAGE_UPDATE;
				break;
			case MSG_UPDATE_FAILED:
				delayContainer.setVisibility(View.GONE);
				navigationLayout.setVisibility(View.GONE);
				updateContainer.setVisibility(View.VISIBLE);
				updatingLayout.setVisibility(View.INVISIBLE);
				// Zero means no id was given, so the layout's default text is kept.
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
	
	/**
	 * The page views themselves act as the item keys. isViewFromObject can compare by identity
	 * because instantiateItem returns the same view it added.
	 */
	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}
	}
	
	/**
	 * Advances like a tap, but uses the fixed last index 3 instead of the adapter count, then
	 * leaves by the same flag checks.
	 */
	public class NextClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (viewPager.getCurrentItem() < 3) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			} else {
				if (finishWhenReady) {
					goToHome();
				} else {
					if (showFailedWhenReady) {
						guideHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
					} else {
						guideHandler.sendEmptyMessage(MSG_UPDATE);
					}
				}
			}
		}
		
	}

}
