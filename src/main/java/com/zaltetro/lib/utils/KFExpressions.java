/*
 * Holds the face tables: three public pages of 24 drawable names each and a package-private list
 * of 72 bracketed names. The arrays line up by position. Face k of page p (both counted from 0) is
 * entry 24 * p + k of the name list. For example, page 1, position 5 is zaltetro_f029 and entry
 * 29. The arrays are static and not final, so the alignment holds only while no caller changes
 * them.
 */
package com.zaltetro.lib.utils;

/**
 * Names of the 72 faces, three pages of 24. A face name is also the name of its drawable; in the
 * input box a face stands as "[name.png]".
 */
public class KFExpressions {

	/**
	 * Page 0 covers overall indices 0 to 23. The number in each drawable name equals its overall
	 * index.
	 */
	public static String[] expressionImgNames = new String[] {
		"zaltetro_f000", "zaltetro_f001", "zaltetro_f002", "zaltetro_f003", "zaltetro_f004", "zaltetro_f005",
		"zaltetro_f006", "zaltetro_f007", "zaltetro_f008", "zaltetro_f009", "zaltetro_f010", "zaltetro_f011",
		"zaltetro_f012", "zaltetro_f013", "zaltetro_f014", "zaltetro_f015", "zaltetro_f016", "zaltetro_f017",
		"zaltetro_f018", "zaltetro_f019", "zaltetro_f020", "zaltetro_f021", "zaltetro_f022", "zaltetro_f023"
	};

	/**
	 * Page 1 covers overall indices 24 to 47.
	 */
	public static String[] expressionImgNames1 = new String[] {
		"zaltetro_f024", "zaltetro_f025", "zaltetro_f026", "zaltetro_f027", "zaltetro_f028", "zaltetro_f029",
		"zaltetro_f030", "zaltetro_f031", "zaltetro_f032", "zaltetro_f033", "zaltetro_f034", "zaltetro_f035",
		"zaltetro_f036", "zaltetro_f037", "zaltetro_f038", "zaltetro_f039", "zaltetro_f040", "zaltetro_f041",
		"zaltetro_f042", "zaltetro_f043", "zaltetro_f044", "zaltetro_f045", "zaltetro_f046", "zaltetro_f047"
	};

	/**
	 * Page 2 covers overall indices 48 to 71, which ends at the last of the 72 names.
	 */
	public static String[] expressionImgNames2 = new String[] {
		"zaltetro_f048", "zaltetro_f049", "zaltetro_f050", "zaltetro_f051", "zaltetro_f052", "zaltetro_f053",
		"zaltetro_f054", "zaltetro_f055", "zaltetro_f056", "zaltetro_f057", "zaltetro_f058", "zaltetro_f059",
		"zaltetro_f060", "zaltetro_f061", "zaltetro_f062", "zaltetro_f063", "zaltetro_f064", "zaltetro_f065",
		"zaltetro_f066", "zaltetro_f067", "zaltetro_f068", "zaltetro_f069", "zaltetro_f070", "zaltetro_f071"
	};

	/** the Chinese names that are sent for the faces, in the same order as the three pages */
	static String[] expressionCNNames = new String[] {
		"[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]",
		"[害羞]", "[闭嘴]", "[睡]", "[大哭]", "[尴尬]", "[发怒]",
		"[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]",
		"[抓狂]", "[吐]", "[偷笑]", "[可爱]", "[白眼]", "[傲慢]",
		"[饥饿]", "[困]", "[惊恐]", "[流汗]", "[憨笑]", "[大兵]",
		"[奋斗]", "[咒骂]", "[疑问]", "[嘘]", "[晕]", "[折磨]",
		"[衰]", "[骷髅]", "[敲打]", "[再见]", "[擦汗]", "[抠鼻]",
		"[鼓掌]", "[糗大了]", "[坏笑]", "[左哼哼]", "[右哼哼]", "[哈欠]",
		"[鄙视]", "[委屈]", "[快哭了]", "[阴险]", "[亲亲]", "[吓]",
		"[可怜]", "[菜刀]", "[西瓜]", "[啤酒]", "[篮球]", "[乒乓]",
		"[咖啡]", "[饭]", "[猪头]", "[玫瑰]", "[凋谢]", "[示爱]",
		"[爱心]", "[心碎]", "[蛋糕]", "[闪电]", "[炸弹]", "[刀]"
	};
}
