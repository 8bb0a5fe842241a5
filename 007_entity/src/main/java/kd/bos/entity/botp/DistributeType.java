/*
 * Write-back distribution modes for scripts; top-down is the only one.
 */
package kd.bos.entity.botp;

import kd.bos.script.annotations.KSObject;

/**
 * 反写值在多行源单间的分配方式：自上而下
 */
@KSObject
public enum DistributeType {
	TopDown
}
