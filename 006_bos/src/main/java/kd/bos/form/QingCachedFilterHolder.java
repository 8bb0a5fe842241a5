/*
 * Wraps one serializable filter-values object, fixed at construction and returned as given, so it
 * can be Base64-serialized within a QingCachedListFormParameter.
 */
package kd.bos.form;

import java.io.Serializable;

/**
 * 分析（轻分析）工具为列表保存的过滤值：哪个过滤控件的哪些值，用于重新打开列表时恢复
 */
public class QingCachedFilterHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Final and unchecked: null is accepted and returned as is.
	 */
	private final Serializable qingCachedFilterValues;

	public QingCachedFilterHolder(Serializable qingCachedFilterValues) {
		this.qingCachedFilterValues = qingCachedFilterValues;
	}

	public Serializable getQingCachedFilterValues() {
		return qingCachedFilterValues;
	}
}
