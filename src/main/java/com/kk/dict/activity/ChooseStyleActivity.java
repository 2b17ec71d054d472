/*
 * Shows a two-page skin picker: page 0 lists the user's own saved skins with buttons to make a new
 * skin or invite friends, and page 1 lists every other style. onCreate reads the preview flag,
 * loadStyles fills the shared lists and caches, and initViews attaches StylePagerAdapter, whose
 * pages each hold a grid backed by StyleGridAdapter. Picking a style passes its id to HomeActivity
 * through startHome and finishes this screen. Sharing goes from an upload result in onResult to a
 * share dialog, then to a local broadcast that may open an event page. onDestroy recycles the
 * cached bitmaps and unregisters that receiver.
 */
package com.kk.dict.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.cidian.provider.StyleContract;
import com.kk.dict.cidian.provider.StyleContract.ImageStyle;
import com.kk.dict.cidian.provider.StyleContract.ResourceStyle;
import com.kk.dict.cidian.provider.StyleContract.StyleItem;
import com.kk.dict.cidian.provider.StyleContract.UserSkin;
import com.kk.dict.user.UserCallbacks;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.BitmapDecoder;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.utils.share.ShareCallback;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.ConfirmPopup;
import com.kk.dict.view.PopupMenu;
import com.kk.dict.view.ShareDialog;
import com.kk.dict.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class ChooseStyleActivity extends BaseActivity implements OnClickListener, UserCallbacks.Callback {
    static final String TAG = "ChooseStyleActivity";

    /**
     * Boolean intent extra. When true, initViews opens the page given by styleIndex, and
     * onBackPressed restarts HomeActivity before leaving.
     */
    public static final String PREVIEW_EXTRA = "from_preview";

    private Button backButton;
    private ViewPager viewPager;
    StylePagerAdapter pagerAdapter;
    ImageView mineImage, previewImage;
    TextView mineText, previewText;
    /**
     * Data for page 0: user skins whose image path is not empty. StyleGridAdapter holds this same
     * list object, so a removal made in the adapter also changes what StyleItemClickListener
     * indexes into.
     */
    List<StyleItem> availableStyles;
    /**
     * Data for page 1: the items from query 0 followed by those from query 1, in that order, so a
     * grid position indexes straight into this list.
     */
    private List<StyleItem> allStyles;
    /**
     * Keyed by pager position, so destroyItem removes the exact view that instantiateItem added
     * for that position.
     */
    private HashMap<Integer, View> pageViews;
    /**
     * Decoded user-skin covers, keyed by image path. StyleGridAdapter.getView fills it and
     * onDestroy recycles its bitmaps.
     */
    private HashMap<String, Bitmap> bitmapCache;
    private boolean fromPreview;
    /**
     * Selected page, 0 or 1. StyleItemClickListener reads it to decide which list a grid position
     * refers to.
     */
    int currentPage;
    private ConfirmPopup loadingDialog;
    /**
     * While true, a successful upload result in onResult does not open the share dialog.
     */
    boolean uploadPending;
    /**
     * Together with skinImagePath, passed by onResult to shareSkin as the link title and the local
     * image to decode.
     */
    String skinName;
    String skinImagePath;
    private ShareResultReceiver shareResultReceiver;
    /**
     * Bitmap shown in the share dialog. shareSkin recycles any earlier one before decoding a new
     * one, and onDestroy recycles the last one.
     */
    Bitmap shareBitmap;
    /**
     * Handed to the ShareHelper built in shareSkin. The invite flow builds its helper without a
     * callback.
     */
    private ShareCallback shareCallback = new ChooseStyleShareCallback(this);
    /**
     * Event page address built by loadEventUrl. When it is null or empty, openEventPage does
     * nothing.
     */
    private String eventUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_style);

        fromPreview = getIntent().getBooleanExtra(PREVIEW_EXTRA, false);
        pagerAdapter = new StylePagerAdapter();

        // Must run before initViews, because setAdapter there can build pages that read
        // availableStyles, allStyles and pageViews.
        loadStyles();
        initViews();

        // Registered here and unregistered in onDestroy, which keeps the receiver's lifetime
        // matched to the activity.
        registerShareReceiver();
        loadEventUrl();
    }

    @Override
    protected void onResume() {
        // Requests a non-dark status bar before the base class resume runs.
        super.setStatusBarDark(false);
        super.onResume();
    }

    private void loadStyles() {
        pageViews = new HashMap<Integer, View>();
        bitmapCache = new HashMap<String, Bitmap>();
        availableStyles = new LinkedList<StyleContract.StyleItem>();

        StyleItem style;

        // Items from query 2 are treated as user skins, since their data is cast to UserSkin. Any
        // item with an empty image path is deleted from the store instead of shown. A skin
        // inserted by MakeSkinClickListener with path "" is therefore removed on the next load if
        // its path is still empty.
        for (Iterator<StyleItem> iterator = StyleContract.getStyleItems(ChooseStyleActivity.this, 2).iterator(); iterator.hasNext();) {
            style = iterator.next();
            if (TextUtils.isEmpty(((UserSkin) style.data).imagePath)) {
                // 如果图片路径为空，则删除这项皮肤
                StyleContract.deleteStyle(ChooseStyleActivity.this, style.id);
            } else {
                availableStyles.add(style);
            }
        }

        // Only these two queries feed page 1; user skins appear only on page 0.
        List<StyleItem> previewStyles = StyleContract.getStyleItems(ChooseStyleActivity.this, 0);
        List<StyleItem> chooseStyles = StyleContract.getStyleItems(ChooseStyleActivity.this, 1);
        allStyles = new LinkedList<StyleContract.StyleItem>();
        allStyles.addAll(previewStyles);
        allStyles.addAll(chooseStyles);
    }

    private void initViews() {
        int color_red = getResources().getColor(R.color.red_ff3b30);
        int color_gray = getResources().getColor(R.color.text_gray_999999);

        backButton = (Button) findViewById(R.id.back_btn);
        viewPager = (ViewPager) findViewById(R.id.style_viewpage);
        mineImage = (ImageView) findViewById(R.id.image_mime);
        previewImage = (ImageView) findViewById(R.id.image_preview);
        mineText = (TextView) findViewById(R.id.text_mime);
        previewText = (TextView) findViewById(R.id.text_preview);

        backButton.setOnClickListener(this);
        mineText.setOnClickListener(this);
        previewText.setOnClickListener(this);
        viewPager.setAdapter(pagerAdapter);

        // Only when opened from preview does the pager jump to styleIndex and the tab indicators
        // get set here. A styleIndex other than 0 or 1 still moves the pager but leaves the tabs
        // and currentPage untouched.
        if (fromPreview) {
            viewPager.setCurrentItem(styleIndex);
            if (styleIndex == 0) {
                mineImage.setVisibility(View.VISIBLE);
                mineText.setTextColor(color_red);
                previewText.setTextColor(color_gray);
                previewImage.setVisibility(View.INVISIBLE);
                currentPage = 0;
            } else if (styleIndex == 1) {
                mineImage.setVisibility(View.INVISIBLE);
                previewImage.setVisibility(View.VISIBLE);
                mineText.setTextColor(color_gray);
                previewText.setTextColor(color_red);
                currentPage = 1;
            }
        }

        // Attached after the initial setCurrentItem, so that jump is not reported to the listener.
        // This is why the tab state is set by hand above.
        viewPager.setOnPageChangeListener(new ChooseStylePageListener(ChooseStyleActivity.this, color_red, color_gray));
    }

    @Override
    protected void onDestroy() {
        // Recycles every cached cover that is not already recycled. The map itself is left as it
        // is.
        Set<Entry<String, Bitmap>> entrySet = bitmapCache.entrySet();
        Iterator<Entry<String, Bitmap>> entryIterator = entrySet.iterator();
        Entry<String, Bitmap> entry;
        Bitmap bmp;
        while (entryIterator.hasNext()) {
            entry = entryIterator.next();
            bmp = entry.getValue();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        unregisterShareReceiver();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The two tab labels map directly to pager pages 0 and 1.
        if (v.equals(backButton)) {
            onBackPressed();
        } else if (v.equals(mineText)) {
            viewPager.setCurrentItem(0);
        } else if (v.equals(previewText)) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onResult(int action, Object data) {
        switch (action) {
            // Action 10011 carries the uploaded skin image address as a String. TextUtils.isEmpty
            // treats both null and "" as a failed upload.
            case 10011:
                // 隐藏loading
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                String shareImage = (String) data;
                if (TextUtils.isEmpty(shareImage)) {
                    // 皮肤上传失败
                    Toast.makeText(ChooseStyleActivity.this, R.string.upload_skin_faild, Toast.LENGTH_SHORT).show();
                } else {
                    // Sharing uses the field values skinImagePath and skinName, so they must be
                    // set before the upload result arrives.
                    if (!uploadPending) {
                        shareSkin(shareImage, skinImagePath, skinName);
                    }
                }
                break;
            default:
                // Any other action code is reported through DebugUtils instead of being handled.
                DebugUtils.failWithCode(action);
                break;
        }
    }

    /**
     * CLEAR_TOP finishes any activities above an existing HomeActivity in the task. Callers pass
     * (true, false, newId) for a new skin, (false, true, styleId) for a chosen style, and (false,
     * false, 0) when backing out from preview.
     */
    final void startHome(boolean showMessage, boolean showStyle, int currentStyle) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 选中的皮肤（或新建的自制皮肤）交给首页
        intent.putExtra(HomeActivity.EXTRA_SHOW_MESSAGE, showMessage);
        intent.putExtra(HomeActivity.EXTRA_SHOW_STYLE, showStyle);
        intent.putExtra(HomeActivity.EXTRA_STYLE_ID, currentStyle);

        startActivity(intent);
    }

    /**
     * Reached only for a downloadable style that has no local file while the device is on a mobile
     * network. The positive listener receives styleId.
     */
    private void confirmMobileDownload(final int styleId) {
        final ConfirmDialog dialog = new ConfirmDialog(ChooseStyleActivity.this);
        dialog.setMessage(R.string.skin_download_no_wifi);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeListener(new ChooseStyleCloseClickListener(ChooseStyleActivity.this, dialog));
        dialog.setPositiveListener(new ChooseStyleApplyListener(ChooseStyleActivity.this, dialog, styleId));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // From preview, HomeActivity is started first; the default back behaviour then finishes
        // this activity.
        if (fromPreview) {
            startHome(false, false, 0);
        }
        super.onBackPressed();
    }

    /**
     * Places the per-skin menu relative to the tapped button, flipping it upward when it would run
     * off the bottom of the screen.
     */
    final void showMorePopup(View v, final int position) {
        PopupMenu morePopup = new PopupMenu(ChooseStyleActivity.this);
        morePopup.setActionListener(new ChooseStyleItemActionListener(ChooseStyleActivity.this, morePopup, position));

        int[] outLoc = new int[2];
        v.getLocationOnScreen(outLoc);
        final int screenHeight = AppHelper.getScreenHeight(ChooseStyleActivity.this);// 获取屏幕高

        final float density = AppHelper.getScreenDensity(ChooseStyleActivity.this);
        // Sizes are given in units of density/2. At density 2.0 this gives popupHeight 222,
        // popupMargin 20, distance 40 and highlightAbove -140.
        int popupHeight = (int) (222 * density / 2);
        int popupMargin = (int) (20 * density / 2);
        int distance = (int) (40 * density / 2);
        int highlightAbove = (int) (density / 2 * -140);
        int highlightBelow = -popupMargin;

        // Example at density 2.0 on a 1920 px screen with the anchor at y 1750:
        // 1750+222+20+20=2012 exceeds 1920. The y offset becomes 1920-1750-222-20-40=-112, which
        // lifts the popup. Otherwise the offset is -20.
        if (outLoc[1] + popupHeight + popupMargin + popupMargin > screenHeight) {
            morePopup.showAsDropDown(v, highlightAbove, screenHeight - outLoc[1] - popupHeight - popupMargin - distance);
        } else {
            morePopup.showAsDropDown(v, highlightAbove, highlightBelow);
        }
    }

    /**
     * Each call replaces loadingDialog. onResult dismisses whichever instance is currently
     * showing, and the user may cancel it, which triggers ChooseStyleResetListener.
     */
    final void showUploadProgress() {
        loadingDialog = new ConfirmPopup(ChooseStyleActivity.this);
        loadingDialog.setMessage(getString(R.string.style_uplaoding));
        loadingDialog.setCancelable(true);
        loadingDialog.setCancelListener(new ChooseStyleResetListener(ChooseStyleActivity.this));
        loadingDialog.show();
    }

    /**
     * Without network, only a toast is shown. Otherwise the method builds a share link from the
     * uploaded image address and the encoded title, decodes a small preview, and opens the share
     * dialog.
     */
    private void shareSkin(String skinUrl, String skinLocalPath, String des) {
        if (!NetworkUtils.isNetworkAvailable(ChooseStyleActivity.this)) {
            Toast.makeText(ChooseStyleActivity.this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            return;
        } else {
            // A null or empty title falls back to the app name, so the link always carries a
            // title.
            if (TextUtils.isEmpty(des)) {
                des = getString(R.string.app_internal_name);
            }

            String encodedDes = null;
            // The title is URL-encoded because it becomes a query parameter in the share link.
            try {
                encodedDes = URLEncoder.encode(des, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // 分享链接
            String shareUrl = "http://share.example/share.do?id=SHARE_APP_ID" + "&image=" + skinUrl + "&title=" + encodedDes;

            // Recycles the previous share preview before the field is overwritten, so repeated
            // shares do not keep old bitmaps alive.
            if (shareBitmap != null && !shareBitmap.isRecycled()) {
                shareBitmap.recycle();
            }
            // 分享图片
            shareBitmap = BitmapDecoder.decodeScaled(skinLocalPath, 32 * 1024, Bitmap.Config.RGB_565);
            // Built with shareCallback, so share outcomes from this path are reported back to this
            // activity.
            ShareHelper shareHelper = new ShareHelper(ChooseStyleActivity.this, shareCallback);
            // This local variable shadows the field. The dialog text uses the app name, while des
            // only appears inside the link.
            String skinName = getString(R.string.app_internal_name);
            String skinShareDes = getString(R.string.share_skin_des);
            final ShareDialog dialog = new ShareDialog(ChooseStyleActivity.this, R.string.share_skin);
            dialog.setShareListener(new ChooseStyleShareListener(ChooseStyleActivity.this, shareHelper, skinName, skinShareDes, shareUrl));
            dialog.show();
        }
    }

    /**
     * Click handler for the invite button on page 0. It opens a share dialog for inviting friends
     * once network is confirmed.
     */
    class InviteClickListener implements OnClickListener {
        final ChooseStyleActivity chooseStyleActivity = ChooseStyleActivity.this;

        private InviteClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkAvailable(ChooseStyleActivity.this)) {
                Toast.makeText(ChooseStyleActivity.this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            } else {
                // Unlike shareSkin, this ShareHelper gets no callback.
                ShareHelper shareHelper = new ShareHelper(ChooseStyleActivity.this);
                final ShareDialog dialog = new ShareDialog(ChooseStyleActivity.this, R.string.share_invite_friends);
                dialog.setShareListener(new ChooseStyleInviteShareListener(this, shareHelper));
                dialog.show();
            }
        }

    }

    private void registerShareReceiver() {
        // 注册接收分享回调的广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WXEntryActivity.ACTION_SHARE_RESULT);
        shareResultReceiver = new ShareResultReceiver();
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(ChooseStyleActivity.this)
                .registerReceiver(shareResultReceiver, intentFilter);
    }

    final void openEventPage() {
        // An empty event address means no event page is configured, and the call does nothing.
        if (!TextUtils.isEmpty(eventUrl)) {
            // 打开活动页面
            final Intent intent = new Intent(ChooseStyleActivity.this, EventActivity.class);
            intent.putExtra(EventActivity.EXTRA_URL, eventUrl);
            startActivity(intent);
        }
    }

    /**
     * Receives share outcomes broadcast locally under WXEntryActivity.ACTION_SHARE_RESULT.
     */
    private class ShareResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 分享结果回调事件
            if (intent.getAction().equals(WXEntryActivity.ACTION_SHARE_RESULT)) {
                // 分享结果的类型，int型
                final int shareResultCode = intent.getIntExtra(WXEntryActivity.PARAM_SHARE_RESULT, 0);

                // Code 1 opens the event page, codes 2 and 3 are only logged, and anything else
                // goes to DebugUtils. A missing extra reads as 0 and falls into that last case.
                switch (shareResultCode) {
                    // 分享成功时显示活动页面
                    case 1:
                        openEventPage();
                        break;
                    case 2:
                        Log.i(TAG, "share cancel ");
                        break;
                    case 3:
                        Log.i(TAG, "share error ");
                        break;
                    default:
                        DebugUtils.failWithCode(shareResultCode);
                        break;
                }
            }
        }
    }

    private void unregisterShareReceiver() {
        // Guarded so a destroy that happens before registration does not pass null to
        // unregisterReceiver.
        if (shareResultReceiver != null) {
            LocalBroadcastManager.getInstance(ChooseStyleActivity.this).unregisterReceiver(shareResultReceiver);
        }
    }

    private void loadEventUrl() {
        // The config key is built from the app channel, so each channel can point to a different
        // event page. A null or empty result leaves eventUrl unset for openEventPage.
        eventUrl = MobclickAgent.getConfigParams(ChooseStyleActivity.this, "event_" + AppHelper.getChannel(ChooseStyleActivity.this) + "_8_2");
        if (!TextUtils.isEmpty(eventUrl)) {
            // Appends share=1 only when an address is configured.
            eventUrl = eventUrl + "?share=1";
        }
    }

    /**
     * Binds style items to grid cells. Even positions use the left-hand layout and odd positions
     * the right-hand one.
     */
    class StyleGridAdapter extends BaseAdapter {
        final ChooseStyleActivity chooseStyleActivity = ChooseStyleActivity.this;
        private List<StyleItem> styles;

        public StyleGridAdapter(List<StyleItem> styles) {
            this.styles = styles;
        }

        @Override
        public int getCount() {
            return styles.size();
        }

        @Override
        public Object getItem(int position) {
            return styles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types keep recycled views matched to their layout: an even position is
            // always handed a left-hand view and an odd one a right-hand view.
            return (position % 2 == 0) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View itemLayout, ViewGroup parent) {
            if (itemLayout == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (position % 2 == 0) {
                    itemLayout = inflater.inflate(R.layout.style_item, null, false);
                } else {
                    itemLayout = inflater.inflate(R.layout.style_item_right, null, false);
                }
            }

            ImageView bookCover = (ImageView) itemLayout.findViewById(R.id.book_cover);
            ImageView coverChooseSign = (ImageView) itemLayout.findViewById(R.id.book_cover_choose);
            ImageView moreBtn = (ImageView) itemLayout.findViewById(R.id.more_btn);
            // A new listener is created on every bind so it carries the current position, even for
            // recycled views.
            moreBtn.setOnClickListener(new ChooseStyleImageClickListener(this, moreBtn, position));

            StyleItem item = styles.get(position);

            // Types 0 and 1 look up a drawable by name with getIdentifier and hide the menu
            // button. The check mark shows only when the item id equals the current style id.
            if (item.type == 0) {
                ResourceStyle resourceStyle = (ResourceStyle) item.data;
                bookCover.setBackgroundResource(getResources().getIdentifier(resourceStyle.drawableName, "drawable", getPackageName()));
                if (AppSettings.getCurrentStyleId(ChooseStyleActivity.this) == item.id) {
                    coverChooseSign.setVisibility(View.VISIBLE);
                } else {
                    coverChooseSign.setVisibility(View.INVISIBLE);
                }
                moreBtn.setVisibility(View.INVISIBLE);
            } else if (item.type == 1) {
                ImageStyle imageStyle = (ImageStyle) item.data;
                bookCover.setBackgroundResource(getResources().getIdentifier(imageStyle.drawableName, "drawable", getPackageName()));
                if (AppSettings.getCurrentStyleId(ChooseStyleActivity.this) == item.id) {
                    coverChooseSign.setVisibility(View.VISIBLE);
                } else {
                    coverChooseSign.setVisibility(View.INVISIBLE);
                }
                moreBtn.setVisibility(View.INVISIBLE);
            } else if (item.type == 2) {
                Bitmap bmp;
                UserSkin userSkin = (UserSkin) item.data;
                String coverPath = userSkin.imagePath;
                if (bitmapCache.containsKey(coverPath)) {
                    bmp = bitmapCache.get(coverPath);
                } else {
                    bmp = BitmapDecoder.decodeWithinBounds(coverPath, 360, 640, Bitmap.Config.RGB_565);
                    if (bmp != null) {
                        bitmapCache.put(coverPath, bmp);
                    } else {
                        // 保存的皮肤图片无法读取，删除此皮肤；布局完了再从列表去掉并通知适配器
                        parent.post(new Runnable() {
                            @Override
                            public void run() {
                                if (styles.remove(item)) {
                                    notifyDataSetChanged();
                                }
                            }
                        });
                        // If the unreadable skin was the current style, the current style id is
                        // reset to 2.
                        if (AppSettings.getCurrentStyleId(ChooseStyleActivity.this) == item.id) {
                            AppSettings.setCurrentStyleId(ChooseStyleActivity.this, 2);
                        }
                        // Clearing the path to "" means loadStyles deletes this skin the next time
                        // the screen opens.
                        StyleContract.updateUserSkinPath(ChooseStyleActivity.this, item.id, "");
                    }
                }

                if (AppSettings.getCurrentStyleId(ChooseStyleActivity.this) == item.id) {
                    coverChooseSign.setVisibility(View.VISIBLE);
                } else {
                    coverChooseSign.setVisibility(View.INVISIBLE);
                }

                moreBtn.setVisibility(View.VISIBLE);

                // When decoding failed, bmp is null, and this clears any image left in a recycled
                // view.
                bookCover.setImageBitmap(bmp);
            }

            return itemLayout;
        }
    }

    /**
     * Always two pages. Each is inflated on demand and recorded in pageViews.
     */
    class StylePagerAdapter extends PagerAdapter {
        private StyleGridAdapter styleAdapter, allStylesAdapter;

        private StylePagerAdapter() {
        }

        @Override
        public boolean isViewFromObject(View view, Object result) {
            return (view == result);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged on the pager destroy and rebuild both
            // pages.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemLayout = inflater.inflate(R.layout.style_grid_item, null, false);
            LinearLayout linearMake = (LinearLayout) itemLayout.findViewById(R.id.linear_make);
            RelativeLayout relativeMakeSkin = (RelativeLayout) itemLayout.findViewById(R.id.relative_make_skin);
            RelativeLayout relativeInvite = (RelativeLayout) itemLayout.findViewById(R.id.relative_invite);
            LinearLayout linearMakePrompt = (LinearLayout) itemLayout.findViewById(R.id.linear_make_prompt);
            View viewSpace = itemLayout.findViewById(R.id.view_space);
            GridView styleGrid = (GridView) itemLayout.findViewById(R.id.style_grid);
            styleGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            styleGrid.setOnItemClickListener(new StyleItemClickListener());
            // Page 0 shows either the skin grid or a prompt when no skins exist, plus the make and
            // invite buttons. Page 1 shows only the grid and a spacer.
            if (position == 0) {
                if (availableStyles.size() > 0) {
                    linearMakePrompt.setVisibility(View.GONE);
                    styleGrid.setVisibility(View.VISIBLE);
                    // Each grid adapter is created once and reused when a page is rebuilt, so its
                    // bound list and state carry over.
                    if (styleAdapter == null) {
                        styleAdapter = new StyleGridAdapter(availableStyles);
                    }
                    styleGrid.setAdapter(styleAdapter);
                } else {
                    linearMakePrompt.setVisibility(View.VISIBLE);
                    styleGrid.setVisibility(View.GONE);
                }
                linearMake.setVisibility(View.VISIBLE);
                relativeMakeSkin.setVisibility(View.VISIBLE);
                relativeInvite.setVisibility(View.VISIBLE);
                viewSpace.setVisibility(View.GONE);
                relativeMakeSkin.setOnClickListener(new MakeSkinClickListener());
                relativeInvite.setOnClickListener(new InviteClickListener());
            } else if (position == 1) {
                if (allStylesAdapter == null) {
                    allStylesAdapter = new StyleGridAdapter(allStyles);
                }
                styleGrid.setAdapter(allStylesAdapter);
                linearMakePrompt.setVisibility(View.GONE);
                styleGrid.setVisibility(View.VISIBLE);
                linearMake.setVisibility(View.GONE);
                relativeMakeSkin.setVisibility(View.GONE);
                relativeInvite.setVisibility(View.GONE);
                viewSpace.setVisibility(View.VISIBLE);
            }

            // Recorded before the page is added to the container so destroyItem can find it later.
            pageViews.put(position, itemLayout);
            container.addView(itemLayout);
            return itemLayout;
        }
    }

    /**
     * @category 界面Item点击事件
     */
    private class StyleItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
            // The grid position is resolved against the list chosen by currentPage, not against
            // the adapter argument. Page 0 checks bounds because a skin may already have been
            // removed from the list.
            if (currentPage == 0) {
                if (availableStyles.size() > pos) {
                    int styleId = availableStyles.get(pos).id;
                    startHome(false, true, styleId);
                    finish();
                }
            } else if (currentPage == 1) {
                StyleItem item = allStyles.get(pos);
                int styleId = allStyles.get(pos).id;
                if (item.type == 2) {
                    DebugUtils.failUnreachable();
                    // 以前选择过的被放到上个tab的皮肤页面，走不到这里
                    finish();
                } else if (item.type == 0) {
                    startHome(false, true, styleId);
                    finish();
                } else if (item.type == 1) {
                    // A downloadable style with an empty local path first needs network. On a
                    // mobile network the user is asked to confirm; otherwise the style id is
                    // passed to the home screen straight away.
                    ImageStyle style = (ImageStyle) item.data;
                    String localPath = style.localPath;
                    // 本地路径为空时需要先下载皮肤
                    if (TextUtils.isEmpty(localPath)) {
                        if (!NetworkUtils.isNetworkAvailable(ChooseStyleActivity.this)) {
                            Toast.makeText(ChooseStyleActivity.this, R.string.skin_download_no_network, Toast.LENGTH_SHORT).show();
                        } else {
                            if (NetworkUtils.isMobileNetwork(ChooseStyleActivity.this)) {
                                confirmMobileDownload(styleId);
                            } else {
                                startHome(false, true, styleId);
                                finish();
                            }
                        }
                    } else {
                        startHome(false, true, styleId);
                        finish();
                    }
                }
            }
        }
    }

    private class MakeSkinClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Inserts an empty user skin under query type 2. Only a positive id sends it to the
            // home screen with showMessage set, while the click event is logged either way.
            UserSkin userSkin = new UserSkin();
            userSkin.name = "";
            userSkin.imagePath = "";
            int mySkinId = StyleContract.insertUserSkin(ChooseStyleActivity.this, 2, userSkin);
            if (mySkinId > 0) {
                startHome(true, false, mySkinId);
            }
            EventLogger.logEvent(ChooseStyleActivity.this, "skin_make_click");
        }
    }

    /**
     * Static page index read by initViews when the screen is opened from preview. Its value
     * persists across instances of this activity.
     */
    static int styleIndex;
}
