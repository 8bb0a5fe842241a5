// Stand-in for the platform's FilterVisitor: the parser of open-API filter expressions; here QFilter.of reads them.
package kd.bos.service.webapi.query.g;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterVisitor {

	/** The entity the next expression of this thread is read against. */
	public static final ThreadLocal<MainEntityType> mainEntityType = new ThreadLocal<>();

	private FilterVisitor() {
	}

	public static QFilter Parse(String expression) {
		return QFilter.of(expression);
	}
}
