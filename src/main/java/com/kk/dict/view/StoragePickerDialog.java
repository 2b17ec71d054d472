/*
 * Lists each volume as a radio button labelled with its description, free space and path, and
 * tagged with the path. A click reports that path together with the one saved in AppSettings. The
 * saved path is read once in the constructor, so it reflects the setting at the time the dialog
 * was built.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.StorageUtils;

import java.util.List;

/**
 * 选择数据包存储位置的对话框：每个存储卷一项，当前位置已选中，点选一项即回调并关闭。
 */
public class StoragePickerDialog extends Dialog implements View.OnClickListener {
	private final String currentPath;
	private StorageSelectListener storageSelectListener;

	public StoragePickerDialog(Context context, List<StorageUtils.VolumeInfo> volumes) {
		super(context, R.style.ConfirmDialog);
		setContentView(R.layout.dialog_storage_picker);
		currentPath = AppSettings.getStoragePath(context);
		RadioGroup group = (RadioGroup) findViewById(R.id.storage_picker_group);
		for (StorageUtils.VolumeInfo volume : volumes) {
			RadioButton button = new RadioButton(context);
			button.setText(context.getString(R.string.storage_volume_item, volume.description,
					Formatter.formatFileSize(context, AppHelper.getAvailableSpace(volume.path)), volume.path));
			button.setTag(volume.path);
			button.setOnClickListener(this);
			group.addView(button);
			// Exact string match: a path written differently from the stored one, such as with a
			// trailing slash, is not checked, and if nothing matches no button is checked.
			button.setChecked(volume.path.equals(currentPath));
		}
	}

	public void setStorageSelectListener(StorageSelectListener listener) {
		storageSelectListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Closes on any choice, the current volume included; the listener receives both paths and
		// has to handle them being equal.
		dismiss();
		if (storageSelectListener != null) {
			// The tag is always the String path set in the constructor.
			storageSelectListener.onPackageMoveRequested(currentPath, (String) v.getTag());
		}
	}

	public interface StorageSelectListener {
		/**
		 * @param oldStoragePath 当前存储根目录
		 * @param newStoragePath 选中的存储根目录，可能与当前相同
		 */
		void onPackageMoveRequested(String oldStoragePath, String newStoragePath);
	}
}
