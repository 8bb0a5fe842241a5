package kd.bos.entity.botp.plugin.args;

import kd.bos.script.annotations.KSObject;

/**
 * 回滚保存事件Args
 */
@KSObject
public class RollbackSaveEventArgs extends WriteBackEventArgs {

}
