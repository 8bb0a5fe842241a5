package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * The bills a list was opened to show by a linked query.
 */
public class LinkQueryPkIdCollection extends ArrayList<LinkQueryPkId> {

	private static final long serialVersionUID = 1L;

	private static final String ID = "id";

	/**
	 * The condition that keeps the linked bills only: their keys, or'ed with each range of keys;
	 * null when no bill is linked.
	 */
	public QFilter toQFilter() {
		List<Object> pkIds = new ArrayList<>();
		QFilter filter = null;
		for (LinkQueryPkId linkQueryPkId : this) {
			if (linkQueryPkId.isRange()) {
				QFilter range = new QFilter(ID, ">=", linkQueryPkId.getStartLongPkId())
						.and(new QFilter(ID, "<=", linkQueryPkId.getEndLongPkId()));
				filter = filter == null ? range : filter.or(range);
			} else if (linkQueryPkId.getPkId() != null) {
				pkIds.add(linkQueryPkId.getPkId());
			}
		}
		if (!pkIds.isEmpty()) {
			QFilter in = new QFilter(ID, "in", pkIds);
			filter = filter == null ? in : filter.or(in);
		}
		return filter;
	}
}
