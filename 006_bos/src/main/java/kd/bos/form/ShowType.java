package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/**
 * The enum Show type.
 */
public enum ShowType {

	/**
	 * The Default.
	 */
	Default(0),
	/**
	 * The New tab page.
	 */
	NewTabPage(1),
	/**
	 * The In container.
	 */
	InContainer(3),
	/**
	 * The Floating.
	 */
	Floating(4),
	/**
	 * The Non modal.
	 */
	NonModal(5),
	/**
	 * The Modal.
	 */
	Modal(6),
	/**
	 * The Main new tab page.
	 */
	MainNewTabPage(7),
	/**
	 * The In current form.
	 */
	InCurrentForm(8),
	/**
	 * The Floating auto hide.
	 */
	FloatingAutoHide(9),
	/**
	 * The New window.
	 */
	NewWindow(10),
	/**
	 * The I frame.
	 */
	IFrame(11),
	/**
	 * 点击后以悬浮类的形式弹出，不自动贴靠，非模态
	 */
	RobotAutoFloat(12),
	/**
	 * 点击后以悬浮类的形式弹出，提示类控件style="tooltip"使用
	 */
	ToolTips(13),
	/**
	 * 替换默认的主页
	 */
	ReplaceHomePage(14),
	/**
	 * 新窗口打开
	 */
	NewBrowserPage(15);

	/**
	 * Filled once during class initialisation, keyed by each constant's int value.
	 */
	private static Map<Integer, ShowType> mappings;

	static {
		mappings = new java.util.HashMap<>();
		for (ShowType value : ShowType.values()) {
			// Values are unique, so no constant replaces another; the gap at 2 means no type maps
			// to it.
			ShowType.mappings.put(value.getValue(), value);
		}
	}

	private ShowType(int value) {
		intValue = value;
	}

	/**
	 * Gets value.
	 *
	 * @return the value
	 */
	public int getValue() {
		return intValue;
	}

	/**
	 * For value show type.
	 *
	 * @param value the value
	 * @return the show type
	 */
	public static ShowType forValue(int value) {
		// Returns null for any unmapped number, for example 2 or a negative value, instead of
		// throwing.
		return mappings.get(value);
	}

	private int intValue;


}
