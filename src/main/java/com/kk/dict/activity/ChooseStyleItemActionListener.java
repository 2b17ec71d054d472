/*
 * Acts on the popup menu of one style item, which is fixed by its position in the activity's
 * availableStyles list at construction. Each action closes the popup first. Delete removes the
 * style from storage and from the list, except the style in use. Share uploads the skin's image
 * with the activity as the upload callback, then shows progress.
 */
package com.kk.dict.activity;

import android.widget.Toast;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.cidian.provider.StyleContract;
import com.kk.dict.user.UserManager;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.PopupMenu;

import java.util.UUID;

class ChooseStyleItemActionListener implements PopupMenu.StyleActionListener {

    final ChooseStyleActivity chooseStyleActivity;
    final PopupMenu actionDialog;
    final int itemPosition;

    ChooseStyleItemActionListener(ChooseStyleActivity activity, PopupMenu popupMenu, int position) {
        chooseStyleActivity = activity;
        actionDialog = popupMenu;
        itemPosition = position;
    }

    @Override
    public void onDelete() {
        actionDialog.dismiss();

        final StyleContract.StyleItem item = chooseStyleActivity.availableStyles.get(itemPosition);
        // Comparing the item with the current style id from AppSettings keeps the active style
        // from being removed; in that case only a toast appears.
        if (AppSettings.getCurrentStyleId(chooseStyleActivity) == item.id) {
            Toast.makeText(chooseStyleActivity, R.string.style_cannt_delete,
                    Toast.LENGTH_SHORT).show();
        } else {
            StyleContract.deleteStyle(chooseStyleActivity, item.id);
            // The order is storage, then the list, then the pager adapter, so the pager redraws
            // from the list after the item has already been removed.
            chooseStyleActivity.availableStyles.remove(itemPosition);
            chooseStyleActivity.pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onShare() {
        actionDialog.dismiss();

        if (!NetworkUtils.isNetworkAvailable(chooseStyleActivity)) {
            Toast.makeText(chooseStyleActivity, R.string.network_disabled,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Throws ClassCastException unless this item's data is a UserSkin.
            final StyleContract.UserSkin skin = (StyleContract.UserSkin) chooseStyleActivity.availableStyles
                    .get(itemPosition).data;
            chooseStyleActivity.skinName = skin.name;
            chooseStyleActivity.skinImagePath = skin.imagePath;
            chooseStyleActivity.uploadPending = false;

            // A new random UUID is made for each upload, so sharing the same skin twice sends two
            // different request ids.
            final String requestId = UUID.randomUUID().toString();
            UserManager.getInstance(chooseStyleActivity).uploadShareImage(
                    10011, requestId,
                    skin.imagePath, chooseStyleActivity);
            chooseStyleActivity.showUploadProgress();
        }
    }
}
