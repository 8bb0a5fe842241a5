// Stand-in for the platform's STConverter: turns simplified Chinese into traditional through the ICU Simplified-Traditional transliterator.
package kd.bos.lang;

import com.ibm.icu.text.Transliterator;

public class STConverter {

	private static final Transliterator SIMPLIFIED_TRADITIONAL = Transliterator.getInstance("Simplified-Traditional");

	private STConverter() {
	}

	public static String sc2tc(String text) {
		return text == null ? null : SIMPLIFIED_TRADITIONAL.transliterate(text);
	}
}
