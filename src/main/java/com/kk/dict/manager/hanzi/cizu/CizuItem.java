/*
 * Holds a plain list of word strings and has no other state.
 */
package com.kk.dict.manager.hanzi.cizu;

import java.util.List;

/**
 * The words made with one reading of a character; idioms start with "@".
 */
public class CizuItem {
	public List<String> words;
}
