/*
 * Confirm handler for removing a package. It starts deletion of the type's resource, then marks
 * the package as version 0 and not installed in DictInfoProvider, and closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.cidian.provider.DictInfoProvider;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.view.ConfirmDialog;

class DownloadRemoveClickListener implements View.OnClickListener {

    final DownloadActivity activity;

    final int type;

    final ConfirmDialog dialog;

    DownloadRemoveClickListener(DownloadActivity activity, int type,
            ConfirmDialog dialog) {
        this.activity = activity;
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A deletion starts only if none is already running for this type.
        if (!DownloadManager.isDeleting(type)) {
            DownloadManager.deleteResource(activity, type);
        }
        // The provider records are reset even when a deletion was already running, keyed by the
        // package name AppHelper derives from the type.
        String packageName = AppHelper.getResourceName(type);
        DictInfoProvider.setPackageVersion(activity, packageName, 0);
        DictInfoProvider.setInstalled(activity, packageName, false);
        dialog.dismiss();
    }
}
