package kd.bos.entity.botp.plugin.args;

import kd.bos.script.annotations.KSObject;

/**
 * 生成源单行条件之后触发的事件参数
 */
@KSObject
public class AfterBuildRowConditionEventArgs extends ConvertPluginEventArgs {
}
