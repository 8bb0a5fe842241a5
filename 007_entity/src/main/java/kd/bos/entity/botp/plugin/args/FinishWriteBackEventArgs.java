package kd.bos.entity.botp.plugin.args;

import kd.bos.script.annotations.KSObject;

/**
 * 回写完成后事件Args
 */
@KSObject
public class FinishWriteBackEventArgs extends WriteBackEventArgs {

}
