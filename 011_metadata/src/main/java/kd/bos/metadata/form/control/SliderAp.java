/*
 * Describes a slider control in form metadata as stored properties, and in createControl turns
 * them into the map a client renders. getRangeValue parses the range and default strings into
 * two-number arrays. checkValid checks the bounds and step, and the default is then checked
 * against the bounds. Any failed check raises KDBizException.
 */
package kd.bos.metadata.form.control;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Slider;
import kd.bos.metadata.form.ControlAp;
import kd.bos.util.StringUtils;

public class SliderAp extends ControlAp<Slider> {

	private boolean range = false;
	/**
	 * Kept as bracketed text and parsed only when createControl runs, with 0 and 100 filling any
	 * missing end.
	 */
	private String dataScope = "[0, 100]";
	private BigDecimal stepValue = new BigDecimal("1");
	/**
	 * Uses the same bracket form as the range; the exact text "[0, 0]" skips the bounds check in
	 * createControl.
	 */
	private String defValue = "[0, 0]";
	private boolean showCurrentValue = false;
	private boolean intervalDisplay = false;

	@SimplePropertyAttribute(name = "IsRange")
	@DefaultValueAttribute("false")
	public boolean isRange() {
		return range;
	}

	public void setRange(boolean isRange) {
		this.range = isRange;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("[0, 100]")
	public String getDataScope() {
		return dataScope;
	}

	public void setDataScope(String dataScope) {
		this.dataScope = dataScope;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("1")
	public BigDecimal getStepValue() {
		return stepValue;
	}

	public void setStepValue(BigDecimal stepValue) {
		this.stepValue = stepValue;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("[0, 0]")
	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	@SimplePropertyAttribute(name = "ShowCurrentValue")
	@DefaultValueAttribute("false")
	public boolean isShowCurrentValue() {
		return showCurrentValue;
	}

	public void setShowCurrentValue(boolean showCurrentValue) {
		this.showCurrentValue = showCurrentValue;
	}

	@SimplePropertyAttribute(name = "IntervalDisplay")
	@DefaultValueAttribute("false")
	public boolean isIntervalDisplay() {
		return intervalDisplay;
	}

	public void setIntervalDisplay(boolean intervalDisplay) {
		this.intervalDisplay = intervalDisplay;
	}

	/**
	 * 解析形如 "[左值, 右值]" 的区间字符串，缺失的部分用给定的缺省值补齐
	 */
	private BigDecimal[] getRangeValue(String dataScope, String defLeftValue, String defRightValue) {
		if (StringUtils.isBlank(dataScope)) {
			return new BigDecimal[] { new BigDecimal(defLeftValue), new BigDecimal(defRightValue) };
		}

		// Strips square brackets, parentheses and whitespace, so "(10, 50]" and "[10,50]" both
		// become "10,50".
		String clearBracketsDataScope = dataScope.replaceAll("[\\[\\]\\(\\)\\s]", "");
		// split drops trailing empty strings, so "10," yields one element (filled below with the
		// right default) and "," yields none.
		String[] arr = clearBracketsDataScope.split(",");

		if (arr.length == 0)
			return new BigDecimal[] { new BigDecimal(defLeftValue), new BigDecimal(defRightValue) };

		if (arr.length == 1) {
			return new BigDecimal[] { new BigDecimal(arr[0]), new BigDecimal(defRightValue) };
		}

		// A leading comma, as in ",50", leaves an empty first element, which takes the left
		// default.
		if (StringUtils.isBlank(arr[0]))
			arr[0] = defLeftValue;

		if (StringUtils.isBlank(arr[1]))
			arr[1] = defRightValue;

		return new BigDecimal[] { new BigDecimal(arr[0]), new BigDecimal(arr[1]) };
	}

	@Override
	public Map<String, Object> createControl() {

		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "slider");
		ctl.put("range", isRange());

		// Example: "[10, ]" parses to min 10 and max 100.
		BigDecimal rangeValue[] = getRangeValue(getDataScope(), "0", "100");

		// Runs before any bound is stored, so a bad step or range aborts before the map gets min,
		// max or step.
		checkValid(rangeValue[0], rangeValue[1], getStepValue());

		ctl.put("min", rangeValue[0]);
		ctl.put("max", rangeValue[1]);
		ctl.put("step", getStepValue());

		// default value validate
		String defStr = getDefValue();
		BigDecimal defVal[] = getRangeValue(defStr, "0", "0");
		// Throws only when the text is not exactly "[0, 0]" and either a positive left default is
		// below min or the right default exceeds max. With range [10, 100], "[5, 50]" fails, while
		// "[0, 50]" passes because its left end is not positive.
		if (!defStr.equals("[0, 0]") && ((rangeValue[0].compareTo(defVal[0]) > 0 && defVal[0].compareTo(BigDecimal.ZERO) > 0) || rangeValue[1].compareTo(defVal[1]) < 0)) {
			String message = String.format(getDefErrorMessage(), getName(), getKey(), rangeValue[0], rangeValue[1], defStr);
			throw new KDBizException(message);
		}

		// The parsed two-element array is stored even when range is false.
		ctl.put("defaultValue", defVal);
		ctl.put("showValue", isShowCurrentValue());

		// The key is written only when true, so otherwise clients see no intervalDisplay entry.
		if (isIntervalDisplay())
			ctl.put("intervalDisplay", isIntervalDisplay());

		return ctl;
	}

	/**
	 * 校验步进值大于0，且区间长度能被步进值整除
	 */
	private void checkValid(BigDecimal leftValue, BigDecimal rightValue, BigDecimal step) {
		// A zero step would make the division below throw ArithmeticException, so it is rejected
		// first with a message naming the control.
		if (step.compareTo(BigDecimal.ZERO) <= 0) {
			String message = String.format(getStepErrorMessage(), getName(), getKey(), step);
			throw new KDBizException(message);
		}

		// Computes (min - max) / step to ten places. For [0, 100] with step 3 this gives
		// -33.3333333333, whose int part -33 differs, so it throws; step 5 gives -20 and passes.
		BigDecimal result = leftValue.subtract(rightValue).divide(step, 10, BigDecimal.ROUND_HALF_DOWN);
		if ((new BigDecimal(result.intValue())).compareTo(result) != 0) {
			String message = String.format(getDivisibleMessage(), getName(), getKey(), leftValue, rightValue, step);
			throw new KDBizException(message);
		}
	}

	@Override
	protected Slider createRuntimeControl() {
		return new Slider();
	}

	private String getDivisibleMessage() {
		// Templates are loaded through ResManager by resource key and filled by String.format with
		// name, key and the offending values.
		return ResManager.loadKDString("%s %s: '(最大值 - 最小值) / 步进值' 的结果必须为整数，最大值: %s，最小值: %s，步进值: %s", "SliderAp_0",
				"bos-metadata", new Object[0]);
	}

	private String getStepErrorMessage() {
		return ResManager.loadKDString("%s %s: 步进值必须大于0，当前值: %s", "SliderAp_1", "bos-metadata", new Object[0]);
	}

	private String getDefErrorMessage() {
		return ResManager.loadKDString("%s %s: 缺省值必须在'数值范围:[%s, %s]'内，当前值: %s", "SliderAp_1",
				"bos-metadata", new Object[0]);
	}
}
