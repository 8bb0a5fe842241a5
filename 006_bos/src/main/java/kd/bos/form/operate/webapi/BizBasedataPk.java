package kd.bos.form.operate.webapi;

import java.util.ArrayList;
import java.util.List;

/**
 * What looking a base data value up found: the one key, or the keys found (none or several)
 * with the error to report.
 */
public class BizBasedataPk {

	private final List<Object> pks = new ArrayList<>();

	private final String error;

	public BizBasedataPk(Object pk) {
		this.pks.add(pk);
		this.error = null;
	}

	public BizBasedataPk(List<Object> pks, String error) {
		if (pks != null) {
			this.pks.addAll(pks);
		}
		this.error = error;
	}

	/**
	 * The key found, or null when there was not exactly one.
	 */
	public Object getPk() {
		return pks.size() == 1 ? pks.get(0) : null;
	}

	public List<Object> getPks() {
		return pks;
	}

	public String getError() {
		return error;
	}
}
