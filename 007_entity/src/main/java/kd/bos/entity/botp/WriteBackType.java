/*
 * Three write-back modes for a source field, marked with KSObject for scripts.
 */
package kd.bos.entity.botp;

import kd.bos.script.annotations.KSObject;

/**
 * 反写方式：累加、扣减或覆盖源单字段
 */
@KSObject
public enum WriteBackType {
	Add,
	Lessen,
	Cover
}
