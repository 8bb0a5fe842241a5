// Stand-in for the platform's SummaryResult: the running total of one summed list column, with the precision it is shown with.
package kd.bos.entity.list;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.entity.datamodel.NumberPrecision;

public class SummaryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String fieldName;
	private final int summaryType;
	private BigDecimal result;
	/** Not kept when the result is cached: it is made again from the result. */
	private transient NumberPrecision numberPrecision;

	public SummaryResult(String fieldName, BigDecimal result, int summaryType) {
		this.fieldName = fieldName;
		this.result = result;
		this.summaryType = summaryType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public int getSummaryType() {
		return summaryType;
	}

	/** Adds the value to the total. */
	public void addResult(BigDecimal value) {
		result = result == null ? value : result.add(value);
		if (numberPrecision != null) {
			numberPrecision.setResult(result);
		}
	}

	public NumberPrecision getNumberPrecision() {
		if (numberPrecision == null) {
			numberPrecision = new NumberPrecision(result);
		}
		return numberPrecision;
	}

	public void setNumberPrecision(NumberPrecision numberPrecision) {
		this.numberPrecision = numberPrecision;
		this.result = numberPrecision == null ? null : numberPrecision.getResult();
	}
}
