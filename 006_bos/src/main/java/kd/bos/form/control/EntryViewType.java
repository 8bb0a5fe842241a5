package kd.bos.form.control;

/**
 * How an entry is shown on the client: as a grid of rows, or as a list of cards.
 */
public enum EntryViewType {
	Grid("grid"), Card("card");

	private final String value;

	EntryViewType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
