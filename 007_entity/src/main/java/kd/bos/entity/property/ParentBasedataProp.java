/*
 * Adds two things to the group reference: the separator used to join level numbers into a long
 * number, and a flag for showing the tree at once.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSObject;

/**
 * 上级属性：树形基础资料引用同一基础资料的上级数据，长编码以分隔符连接各级编码
 */
@KSObject
public class ParentBasedataProp extends GroupProp {

	private static final long serialVersionUID = -2783690587462389167L;

	/**
	 * This defaults to "."; for example, the levels 01 and 0102 join as "01.0102".
	 */
	private String longNumberDLM = ".";
	private boolean showTreeNow;

	/**
	 * 长编码的分隔符
	 */
	@SimplePropertyAttribute
	public String getLongNumberDLM() {
		return longNumberDLM;
	}

	public void setLongNumberDLM(String longNumberDLM) {
		this.longNumberDLM = longNumberDLM;
	}

	/**
	 * 列表是否立即显示树
	 */
	@SimplePropertyAttribute
	public boolean isShowTreeNow() {
		return showTreeNow;
	}

	public void setShowTreeNow(boolean showTreeNow) {
		this.showTreeNow = showTreeNow;
	}
}
