/*
 * Fills caller-owned lists from string-array resources, clearing each list first. The province
 * index selects which city array is read.
 */
package com.kk.dict.utils;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.kk.dict.cidian.R;

import java.util.Arrays;
import java.util.List;

/**
 * 省份和城市，来自资源 arrays_area.xml：area_provinces 是省份，area_cities 按省份的次序引用各省的城市表。
 */
public class AreaDataHelper {

	public void loadProvinces(Resources resources, List<String> provinces) {
		provinces.clear();
		provinces.addAll(Arrays.asList(resources.getStringArray(R.array.area_provinces)));
	}

	public void loadCities(Resources resources, int provinceIndex, List<String> cities) {
		cities.clear();
		TypedArray cityArrays = resources.obtainTypedArray(R.array.area_cities);
		int citiesId = cityArrays.getResourceId(provinceIndex, 0);
		// Recycled as soon as the id is read, since only the id is needed afterwards.
		cityArrays.recycle();
		cities.addAll(Arrays.asList(resources.getStringArray(citiesId)));
	}

	/**
	 * name 在 items 中的位置，不在其中时为 0（第一项），好让滚轮和据此取的城市表一致。
	 */
	public int indexOf(String name, List<String> items) {
		return Math.max(items.indexOf(name), 0);
	}
}
