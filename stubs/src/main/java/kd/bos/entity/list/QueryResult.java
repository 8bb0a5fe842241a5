// Stand-in for the platform's QueryResult: one page of list rows with the counts, totals and number formats of the whole query.
package kd.bos.entity.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.NumberFormatProvider;

public class QueryResult {

	private DynamicObjectCollection collection;
	private int dataCount;
	private int billDataCount;
	private int lastBillIndex;
	private List<SummaryResult> summaryResults = new ArrayList<>();
	private NumberFormatProvider numberFormatProvider;
	/** The formatted rows of the page, kept for an export. */
	private List<?> formatRowDatas = new ArrayList<>();

	public DynamicObjectCollection getCollection() {
		return collection;
	}

	public void setCollection(DynamicObjectCollection collection) {
		this.collection = collection;
	}

	/** Rows of the whole query. */
	public int getDataCount() {
		return dataCount;
	}

	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}

	/** Bills of the whole query (a bill with several entry rows counts once). */
	public int getBillDataCount() {
		return billDataCount;
	}

	public void setBillDataCount(int billDataCount) {
		this.billDataCount = billDataCount;
	}

	public int getLastBillIndex() {
		return lastBillIndex;
	}

	public void setLastBillIndex(int lastBillIndex) {
		this.lastBillIndex = lastBillIndex;
	}

	public List<SummaryResult> getSummaryResults() {
		return summaryResults;
	}

	public void setSummaryResults(List<SummaryResult> summaryResults) {
		this.summaryResults = summaryResults;
	}

	public NumberFormatProvider getNumberFormatProvider() {
		return numberFormatProvider;
	}

	public void setNumberFormatProvider(NumberFormatProvider numberFormatProvider) {
		this.numberFormatProvider = numberFormatProvider;
	}

	public List<?> getFormatRowDatas() {
		return formatRowDatas;
	}

	public void setFormatRowDatas(List<?> formatRowDatas) {
		this.formatRowDatas = formatRowDatas;
	}
}
