// Stand-in for the platform's portal PageType: the kinds of page the page-creation guide makes, by numeric code.
package kd.bos.newdevportal.constant;

public enum PageType {

	BillLayOut(1), DynamicForm(2), Report(3);

	private final int value;

	PageType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The page type of the code; null for an unknown code.
	 */
	public static PageType valueOf(int value) {
		for (PageType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}
