/*
 * Mutable pair of counts with no logic; matchCount counts a subset of totalCount.
 */
package com.kk.dict.manager.data.summary;

/**
 * The counts of one radical or syllable look-up: all its characters, and the common ones
 * (zipin 1) among them.
 */
public class SearchResultInfo {
	public int totalCount;
	public int matchCount;
}
