// Stand-in for the platform's report SearchEvent: a search in a report's own filter panel, with the query parameter it built.
package kd.bos.report.events;

import java.util.EventObject;

import kd.bos.entity.report.ReportQueryParam;

public class SearchEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient ReportQueryParam repotParam;

	public SearchEvent(Object source, ReportQueryParam repotParam) {
		super(source);
		this.repotParam = repotParam;
	}

	public ReportQueryParam getRepotParam() {
		return repotParam;
	}
}
