/*
 * When the class loads, builds a map from each toneless syllable (ü written v) to its four
 * tone-marked spellings, and uses that map as the syllable dictionary for validation, variant
 * lists, greedy splitting and tone stripping. TONES holds four marked forms for each VOWELS entry,
 * in the same order. So vowel v with tone t sits at index v * 4 + t, and a marked character at
 * index i reverts to VOWELS.charAt(i / 4).
 */
package com.kk.dict.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拼音音节：无调音节（ü 写作 v）与带调读音之间的转换、切分。
 */
public class PinyinUtils {

	/** 普通话的全部无调音节 */
	private static final String SYLLABLES = "a ai an ang ao ba bai ban bang bao bei ben beng bi bian biao bie bin bing bo bu "
			+ "ca cai can cang cao ce cen ceng cha chai chan chang chao che chen cheng chi chong chou chu chua chuai chuan "
			+ "chuang chui chun chuo ci cong cou cu cuan cui cun cuo da dai dan dang dao de dei den deng di dia dian diao die "
			+ "ding diu dong dou du duan dui dun duo e ei en eng er fa fan fang fei fen feng fo fou fu ga gai gan gang gao ge "
			+ "gei gen geng gong gou gu gua guai guan guang gui gun guo ha hai han hang hao he hei hen heng hong hou hu hua "
			+ "huai huan huang hui hun huo ji jia jian jiang jiao jie jin jing jiong jiu ju juan jue jun ka kai kan kang kao "
			+ "ke kei ken keng kong kou ku kua kuai kuan kuang kui kun kuo la lai lan lang lao le lei leng li lia lian liang "
			+ "liao lie lin ling liu lo long lou lu luan lun luo lv lve ma mai man mang mao me mei men meng mi mian miao mie "
			+ "min ming miu mo mou mu na nai nan nang nao ne nei nen neng ni nian niang niao nie nin ning niu nong nou nu "
			+ "nuan nuo nv nve o ou pa pai pan pang pao pei pen peng pi pian piao pie pin ping po pou pu qi qia qian qiang "
			+ "qiao qie qin qing qiong qiu qu quan que qun ran rang rao re ren reng ri rong rou ru rua ruan rui run ruo sa "
			+ "sai san sang sao se sen seng sha shai shan shang shao she shei shen sheng shi shou shu shua shuai shuan "
			+ "shuang shui shun shuo si song sou su suan sui sun suo ta tai tan tang tao te teng ti tian tiao tie ting tong "
			+ "tou tu tuan tui tun tuo wa wai wan wang wei wen weng wo wu xi xia xian xiang xiao xie xin xing xiong xiu xu "
			+ "xuan xue xun ya yan yang yao ye yi yin ying yo yong you yu yuan yue yun za zai zan zang zao ze zei zen zeng "
			+ "zha zhai zhan zhang zhao zhe zhei zhen zheng zhi zhong zhou zhu zhua zhuai zhuan zhuang zhui zhun zhuo zi "
			+ "zong zou zu zuan zui zun zuo";
	private static final String VOWELS = "aoeiuü";
	/** VOWELS 中每个元音的一至四声 */
	private static final String TONES = "āáǎàōóǒòēéěèīíǐìūúǔùǖǘǚǜ";
	/**
	 * The longest entries, such as chuang and zhuang, have six letters, so splitSyllables never
	 * tries a longer prefix.
	 */
	private static final int MAX_SYLLABLE_LENGTH = 6;

	/** 无调音节 → 它的一至四声读音，如 hao → hāo háo hǎo hào */
	public static final Map<String, String[]> ORIGINAL_SYLLABLE_MAP = new HashMap<String, String[]>();

	static {
		for (String syllable : SYLLABLES.split(" ")) {
			// Tone marks are placed on the ü form, while the map key keeps v.
			String base = syllable.replace('v', 'ü');
			// 声调标在 a、e 上，ou 标在 o 上，其余标在最后一个元音上
			int at = base.indexOf('a');
			if (at < 0) {
				at = base.indexOf('e');
			}
			if (at < 0) {
				at = base.indexOf("ou");
			}
			// Otherwise the first vowel that ends a run of vowels takes the mark: liu marks u
			// (liù) and gui marks i (guì). The loop stops as soon as at is set.
			for (int i = 0; at < 0 && i < base.length(); i++) {
				if (VOWELS.indexOf(base.charAt(i)) >= 0 && (i + 1 == base.length() || VOWELS.indexOf(base.charAt(i + 1)) < 0)) {
					at = i;
				}
			}
			// Every syllable must contain a vowel; otherwise at stays -1 and charAt throws while
			// the class initialises.
			int vowel = VOWELS.indexOf(base.charAt(at));
			String[] toned = new String[4];
			for (int tone = 0; tone < 4; tone++) {
				// Example hao: at = 1 and vowel = 0, giving hāo, háo, hǎo, hào. lve becomes lüe
				// and is marked on e.
				toned[tone] = base.substring(0, at) + TONES.charAt(vowel * 4 + tone) + base.substring(at + 1);
			}
			ORIGINAL_SYLLABLE_MAP.put(syllable, toned);
		}
	}

	public static boolean isPinyinSyllable(String text) {
		return text != null && ORIGINAL_SYLLABLE_MAP.containsKey(text);
	}

	/**
	 * 一个无调音节的五种读法：一至四声和轻声，不是音节时为空数组。
	 */
	public static String[] getSyllableVariants(String syllable) {
		String[] toned = ORIGINAL_SYLLABLE_MAP.get(syllable);
		if (toned == null) {
			return new String[0];
		}
		// Copies so the shared map array is not changed. The fifth slot holds the unmarked form,
		// so lv gives lǖ lǘ lǚ lǜ lü.
		String[] variants = Arrays.copyOf(toned, 5);
		variants[4] = syllable.replace('v', 'ü');
		return variants;
	}

	/**
	 * 把一串无调拼音切成音节，每次取最长的音节，如 zhongguo → zhong、guo。不属于任何音节的字符跳过。
	 */
	public static List<String> splitSyllables(String text) {
		List<String> syllables = new ArrayList<String>();
		String rest = text == null ? "" : text.toLowerCase();
		while (rest.length() > 0) {
			int length = Math.min(MAX_SYLLABLE_LENGTH, rest.length());
			// Tries the longest prefix first, so xian stays one syllable instead of splitting into
			// xi + an.
			while (length > 0 && !isPinyinSyllable(rest.substring(0, length))) {
				length--;
			}
			if (length == 0) {
				// A character that starts no syllable is dropped: "a1" gives [a].
				rest = rest.substring(1);
			} else {
				syllables.add(rest.substring(0, length));
				rest = rest.substring(length);
			}
		}
		return syllables;
	}

	/**
	 * 带调读音转为查询用的无调音节，如 hǎo → hao、lǜ → lv；不是一个音节时返回 ""。
	 */
	public static String toSearchPinyin(String pinyin) {
		if (pinyin == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char ch : pinyin.trim().toLowerCase().toCharArray()) {
			int index = TONES.indexOf(ch);
			// Example: ǜ is at index 23, and 23 / 4 = 5, which is ü. Characters without a tone
			// mark pass through unchanged.
			sb.append(index >= 0 ? VOWELS.charAt(index / 4) : ch);
		}
		String syllable = sb.toString().replace('ü', 'v');
		// Digits or extra text make the lookup fail, so "hǎo3" gives "".
		return isPinyinSyllable(syllable) ? syllable : "";
	}
}
