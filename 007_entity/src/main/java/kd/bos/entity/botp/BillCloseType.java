/*
 * Names the two whole-bill closing modes as a script-exposed enum that holds no logic.
 */
package kd.bos.entity.botp;

import kd.bos.script.annotations.KSObject;

/**
 * 整单关闭方式：全部行关闭后关闭，或任一行关闭即关闭
 */
@KSObject
public enum BillCloseType {
	AllRowsClosed,
	OneRowClosed
}
