/*
 * Describes a string field whose values are Java Strings stored as NVARCHAR. The constructor sets
 * an empty-string default and the filter settings, and maxLenth drives both the length check in
 * checkScope and the size estimate.
 */
package kd.bos.entity.property;

import java.sql.Types;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 文本属性：最小、最大长度，是否密码
 */
@KSObject
public class TextProp extends FieldProp {

	private static final long serialVersionUID = -2101796713640931062L;

	private int minLenth;
	/**
	 * Defaults to 255 characters; a value of 0 or less turns the check in checkScope off.
	 */
	private int maxLenth = 255;
	private boolean password;

	public TextProp() {
		super();
		this._defaultValue = "";
		this.compareGroupID = "0,1,2";
		this.defaultCompareTypeId = "67";
		this.defaultMultiCompareTypeId = "17";
		this.filterControlType = "text";
	}

	@Override
	public Class<?> getPropertyType() {
		return String.class;
	}

	@Override
	public int getDbType() {
		return Types.NVARCHAR;
	}

	@KSMethod
	@SimplePropertyAttribute(name = "MinLenth")
	public int getMinLenth() {
		return minLenth;
	}

	public void setMinLenth(int minLenth) {
		this.minLenth = minLenth;
	}

	@KSMethod
	@SimplePropertyAttribute(name = "MaxLenth")
	public int getMaxLenth() {
		return maxLenth;
	}

	public void setMaxLenth(int maxLenth) {
		this.maxLenth = maxLenth;
	}

	@KSMethod
	@SimplePropertyAttribute(name = "Password")
	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}

	/**
	 * 文本长度不能超过最大长度（最大长度不大于0时不限制）
	 */
	@Override
	public boolean checkScope(Object fldValue) {
		if (fldValue == null || maxLenth <= 0) {
			return true;
		}
		// Counts the UTF-16 chars of the value's toString, so a non-string value is checked by its
		// text form; with maxLenth 5, "abcde" passes and "abcdef" fails.
		return fldValue.toString().length() <= maxLenth;
	}

	@Override
	public long getEstimatedLen() {
		// Two bytes per character, so the default 255 gives 510; the long literal makes the
		// product long, so a large maxLenth cannot overflow int.
		return maxLenth * 2L;
	}
}
