/*
 * Result of a reference check: a reference was found exactly when a key is set, so isRefence is
 * derived from refenceKey and needs no field of its own.
 */
package kd.bos.basedataref;

/**
 * 基础资料引用检查结果：有引用时记录引用的表与字段
 */
public class BaseDataCheckRefrenceResult {

	private BaseDataRefenceKey refenceKey;

	public boolean isRefence() {
		return refenceKey != null;
	}

	public BaseDataRefenceKey getRefenceKey() {
		return refenceKey;
	}

	public void setRefenceKey(BaseDataRefenceKey refenceKey) {
		this.refenceKey = refenceKey;
	}
}
