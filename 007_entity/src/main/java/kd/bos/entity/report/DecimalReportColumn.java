package kd.bos.entity.report;

/**
 * A number column of a report; a summary other than 0 has the column totalled.
 */
public class DecimalReportColumn extends ReportColumn {

	private static final long serialVersionUID = 1L;

	private int summary;

	public int getSummary() {
		return summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}
}
