/*
 * Enumerates list display modes, each carrying a fixed int code returned by getVisible; the codes
 * are 0, 1, 2 and then 8.
 */
package kd.bos.form;

/**
 * 列表模式
 *
 */
public enum ListVisible {

    /**
     * 不可见
     */
    NOT(0),
    /**
     * 默认样式
     */
    DEFAULT(1),
    /**
     * 选择器模式
     */
    LOOKUP(2),

    /**
     * Tree列表
     */
    INIT(8);
	
	private int visible;

	private ListVisible(int visible) {
		this.visible = visible;
	}
	
	public int getVisible() {
		return this.visible;
	}
}
