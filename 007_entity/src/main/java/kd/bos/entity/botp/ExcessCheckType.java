/*
 * Three write-back excess-control modes, marked with KSObject for scripts.
 */
package kd.bos.entity.botp;

import kd.bos.script.annotations.KSObject;

/**
 * 反写超额控制方式：始终允许超额、允许超额一次、按条件选择
 */
@KSObject
public enum ExcessCheckType {
	CanExcellAlways,
	CanExcessOneTime,
	SelectByFormula
}
