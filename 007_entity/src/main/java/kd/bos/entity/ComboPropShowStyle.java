/*
 * Lists three ways a combo item is shown, each with a fixed int code from 0 to 2.
 */
package kd.bos.entity;

/**
 * 下拉项的显示风格：文字，图标，或图标加文字
 */
public enum ComboPropShowStyle {
	Text(0), Img(1), ImgAndText(2);

	/**
	 * This fixed code does not depend on declaration order.
	 */
	private final int value;

	ComboPropShowStyle(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
