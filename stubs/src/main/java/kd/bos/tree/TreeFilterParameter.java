// Stand-in for the platform's TreeFilterParameter: the conditions a list's tree is built under.
package kd.bos.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class TreeFilterParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<QFilter> qFilters = new ArrayList<>();

	/**
	 * The conditions, which the caller may add to.
	 */
	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public void setQFilters(List<QFilter> qFilters) {
		this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
	}
}
