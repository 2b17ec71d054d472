/*
 * Lists the storage roots the app can see as VolumeInfo entries, each holding a root path and a
 * label. Before Android 11 the roots are cut out of the app's external files directories. From
 * Android 11 on they come from StorageManager, which keeps only mounted volumes that have a
 * directory.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已挂载的存储卷，数据包可放在其中任一个的根目录下。
 */
public class StorageUtils {

	public static class VolumeInfo {
		/** 存储根目录，不含 /kkdict_cidian/ */
		public String path;
		/** 显示名，如“内部共享存储空间”“SD 卡” */
		public String description;
	}

	public static List<VolumeInfo> getStorageVolumes(Context context) {
		List<VolumeInfo> volumes = new ArrayList<VolumeInfo>();
		// StorageVolume.getDirectory exists only from API 30, so older platforms take this branch.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			// 应用目录形如 <根目录>/Android/data/<包名>/files
			for (File dir : context.getExternalFilesDirs(null)) {
				// Entries can be null when a volume is unavailable. For example,
				// /storage/emulated/0/Android/data/x/files gives the root /storage/emulated/0.
				if (dir != null && dir.getPath().contains("/Android/")) {
					VolumeInfo volume = new VolumeInfo();
					volume.path = dir.getPath().substring(0, dir.getPath().indexOf("/Android/"));
					// No label is available on this path, so the root path doubles as the label.
					volume.description = volume.path;
					volumes.add(volume);
				}
			}
			return volumes;
		}
		StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		for (StorageVolume storageVolume : manager.getStorageVolumes()) {
			File dir = storageVolume.getDirectory();
			if (dir == null || !Environment.MEDIA_MOUNTED.equals(storageVolume.getState())) {
				continue;
			}
			VolumeInfo volume = new VolumeInfo();
			volume.path = dir.getPath();
			volume.description = storageVolume.getDescription(context);
			volumes.add(volume);
		}
		return volumes;
	}
}
