// Stand-in for the platform's STConverter: turns simplified Chinese into traditional, character by character, for the common characters of its table; others stay.
package kd.bos.lang;

import java.util.HashMap;
import java.util.Map;

public class STConverter {

	private static final String SIMPLIFIED = "为们们个来时这说国对会学发经过后动点开关门问间现没还进应长当体样实见单务据设计编码称类组织员账户号资产买卖货币汇价报表计划统数总规则页签栏选项图标显示隐藏删除修改确认审核录条结构";
	private static final String TRADITIONAL = "為們們個來時這說國對會學發經過後動點開關門問間現沒還進應長當體樣實見單務據設計編碼稱類組織員賬戶號資產買賣貨幣匯價報表計劃統數總規則頁簽欄選項圖標顯示隱藏刪除修改確認審核錄條結構";
	private static final Map<Character, Character> TABLE = new HashMap<>();

	static {
		for (int i = 0; i < SIMPLIFIED.length() && i < TRADITIONAL.length(); i++) {
			TABLE.put(SIMPLIFIED.charAt(i), TRADITIONAL.charAt(i));
		}
	}

	private STConverter() {
	}

	public static String sc2tc(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			Character t = TABLE.get(c);
			sb.append(t == null ? c : t);
		}
		return sb.toString();
	}
}
