package kd.bos.entity.datamodel;

import java.math.BigDecimal;

import kd.bos.entity.format.FormatObject;

/**
 * A number with the precision, currency sign and grouping it is shown with (read by the client
 * through its getters).
 */
public class NumberPrecision {

	protected FormatObject formatObject;
	private BigDecimal result;
	private int precision = -1;
	private String sign;
	private boolean showSign = true;
	private boolean groupingUsed = true;

	public NumberPrecision(FormatObject formatObject) {
		this.formatObject = formatObject;
	}

	public NumberPrecision(BigDecimal result) {
		this.result = result;
	}

	public BigDecimal getResult() {
		return result;
	}

	public void setResult(BigDecimal result) {
		this.result = result;
	}

	/**
	 * Decimal places to show; -1 shows the number as it is.
	 */
	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public boolean isShowSign() {
		return showSign;
	}

	public void setShowSign(boolean showSign) {
		this.showSign = showSign;
	}

	public boolean isGroupingUsed() {
		return groupingUsed;
	}

	public void setGroupingUsed(boolean groupingUsed) {
		this.groupingUsed = groupingUsed;
	}
}
