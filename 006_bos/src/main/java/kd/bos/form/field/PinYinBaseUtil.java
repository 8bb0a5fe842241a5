package kd.bos.form.field;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese names, used to group names by their first letter.
 */
public class PinYinBaseUtil {

	private PinYinBaseUtil() {
	}

	/**
	 * The first letter of the pinyin of each Han char, lower case, other chars as they are; for
	 * example "大连" gives "dl".
	 */
	public static String converterToFirstSpell(String text) throws BadHanyuPinyinOutputFormatCombination {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings = c > 128 ? PinyinHelper.toHanyuPinyinStringArray(c, format) : null;
			if (readings != null && readings.length > 0 && !readings[0].isEmpty()) {
				sb.append(readings[0].charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
