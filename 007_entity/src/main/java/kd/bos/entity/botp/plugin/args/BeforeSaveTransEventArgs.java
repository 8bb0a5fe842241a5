package kd.bos.entity.botp.plugin.args;

/**
 * 保存事务前事件Args
 */
public class BeforeSaveTransEventArgs extends WriteBackEventArgs {
}
