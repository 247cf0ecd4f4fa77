/*
 * Lookup tables for emoticons, made of two pairs of parallel arrays that map drawable resource IDs
 * to the text tokens that stand for them. Index i of an Ids array belongs with index i of the
 * matching Names array. face1 has 54 entries in each array and face2 has 15. The first set uses
 * bracketed words as tokens and the second uses numbered {:face_N:} tokens.
 */
package com.quararia.travel.bean;

import com.quararia.travel.R;

public class Face {

	/**
	 * Order matters here: entry 8 is R.drawable.face_good, paired with "[good]" at index 8 of
	 * face1Names. Inserting or removing an item here without the same change in face1Names shifts
	 * every later pairing. The trailing comma adds no element.
	 */
	public static Integer[] face1Ids = { R.drawable.face_aini, R.drawable.face_beishang, R.drawable.face_bishi,
			R.drawable.face_bizui, R.drawable.face_buyao, R.drawable.face_chanzui, R.drawable.face_chijing,
			R.drawable.face_dahaqian, R.drawable.face_good, R.drawable.face_guzhang, R.drawable.face_haha,
			R.drawable.face_haixiu, R.drawable.face_han, R.drawable.face_hehe, R.drawable.face_heixian,
			R.drawable.face_heng, R.drawable.face_huaxin, R.drawable.face_keai, R.drawable.face_kelian,
			R.drawable.face_ku, R.drawable.face_kun, R.drawable.face_landelini, R.drawable.face_lei,
			R.drawable.face_nu, R.drawable.face_numa, R.drawable.face_ok, R.drawable.face_qian, R.drawable.face_qinqin,
			R.drawable.face_ruo, R.drawable.face_shachenbao, R.drawable.face_shangxin, R.drawable.face_shengbing,
			R.drawable.face_shiwang, R.drawable.face_shudaizi, R.drawable.face_shuijiao, R.drawable.face_sikao,
			R.drawable.face_sui, R.drawable.face_taikaixin, R.drawable.face_touxiao, R.drawable.face_tu,
			R.drawable.face_wabishi, R.drawable.face_weiqu, R.drawable.face_woshou, R.drawable.face_xin,
			R.drawable.face_xixi, R.drawable.face_xu, R.drawable.face_ye, R.drawable.face_yiwen,
			R.drawable.face_youhengheng, R.drawable.face_yun, R.drawable.face_zhuakuang, R.drawable.face_zhutou,
			R.drawable.face_zuoguilian, R.drawable.face_zuohengheng, };

	public static String[] face1Names = { "[爱你]", "[悲伤]", "[鄙视]", "[闭嘴]", "[不要]", "[馋嘴]", "[吃惊]", "[打哈气]",
			"[good]", "[鼓掌]", "[哈哈]", "[害羞]", "[汗]", "[呵呵]", "[黑线]", "[哼]", "[花心]", "[可爱]", "[可怜]", "[酷]", "[困]",
			"[懒得理你]", "[泪]", "[怒]", "[怒骂]", "[ok]", "[钱]", "[亲亲]", "[弱]", "[沙尘暴]", "[伤心]", "[生病]", "[失望]",
			"[书呆子]", "[睡觉]", "[思考]", "[衰]", "[太开心]", "[偷笑]", "[吐]", "[挖鼻屎]", "[委屈]", "[握手]", "[心]", "[嘻嘻]",
			"[嘘]", "[耶]", "[疑问]", "[右哼哼]", "[晕]", "[抓狂]", "[猪头]", "[做鬼脸]", "[左哼哼]" };

	public static Integer[] face2Ids = { R.drawable.face_0, R.drawable.face_1, R.drawable.face_2, R.drawable.face_3,
			R.drawable.face_4, R.drawable.face_5, R.drawable.face_6, R.drawable.face_7, R.drawable.face_8,
			R.drawable.face_9, R.drawable.face_10, R.drawable.face_11, R.drawable.face_12, R.drawable.face_13,
			R.drawable.face_14 };

	/**
	 * Token N here corresponds to R.drawable.face_N at the same index in face2Ids.
	 */
	public static String[] face2Names = { "{:face_0:}", "{:face_1:}", "{:face_2:}", "{:face_3:}", "{:face_4:}",
			"{:face_5:}", "{:face_6:}", "{:face_7:}", "{:face_8:}", "{:face_9:}", "{:face_10:}", "{:face_11:}",
			"{:face_12:}", "{:face_13:}", "{:face_14:}" };
}
