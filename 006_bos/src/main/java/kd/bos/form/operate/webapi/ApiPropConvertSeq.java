package kd.bos.form.operate.webapi;

/**
 * The order in which the values of a web API row are converted: plain values first, then the
 * organisations, whose ids the base data of the row are then looked up in.
 */
public enum ApiPropConvertSeq {

	Default(0),
	OrgProp(10),
	BasedataProp(20);

	private final int value;

	ApiPropConvertSeq(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
