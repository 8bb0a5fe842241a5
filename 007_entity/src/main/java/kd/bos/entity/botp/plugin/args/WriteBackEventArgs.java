/*
 * Base type for write-back plugin event arguments, with no state.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.script.annotations.KSObject;

/**
 * 回写插件事件Args
 */
@KSObject
public class WriteBackEventArgs {

	public WriteBackEventArgs() {

	}
}
