package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 大文本属性
 */
@KSObject
public class LargeTextProp extends TextProp {

	private static final long serialVersionUID = 6067859875462605127L;

	/**
	 * 获取前端视图控件类型
	 */
	@Override
	public String getClientType() {

		return "largeText";
	}

	/**
	 * 大文本属性不支持分析建模
	 */
	@Override
	public boolean isAnalysisField() {

		return false;
	}

	/**
	 * 返回字段的最大长度
	 * 
	 * @return 文本类属性的长度
	 */
	public int getMaxLength() {
		// Delegates to getMaxLenth as spelled in the superclass.
		return getMaxLenth();
	}

	/**
	 * 检查大文本属性值的合法性,大文本属性不存在超出范围的情况
	 */
	@Override
	public boolean checkScope(Object fldValue) {

		// Every value passes.
		return true;
	}

	/**
	 * 判读大文本的值是否为空.
	 * 长度不小于20的字符串直接认为是非空值,否则判断是否为空格
	 * 
	 * @param dataEntity
	 *            实体数据包
	 * @return 是否为空
	 */
	public boolean isEmpty(Object dataEntity) {

		Object v = this.getValue(dataEntity);
		return isEmptyString(v);
	}

	/**
	 * <p>是否为空字符串</p>
	 * 长度不小于20的字符串直接认为是非空值,否则判断是否为空格
	 *
	 * @param v 要判断的字符串
	 * @return true-空, false-非空
	 */
	public boolean isEmptyString(Object v) {

		if (v == null)
			return true;

		// A non-String value fails this cast.
		String value = (String) v;
		if ("".equals(value) || value.length() == 0)
			return true;// 空字符串

		// 如果字符串长度小于20,需要判断是否全部是空格
		if (value.length() < 20) {

			value = value.trim();
			if (value.length() == 0)
				return true;
		}

		return false;
	}
}
