/*
 * Base type for conversion plugin event arguments; it holds no state.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.script.annotations.KSObject;

/**
 * 转换插件事件Args
 */
@KSObject
public class ConvertPluginEventArgs {

    public ConvertPluginEventArgs() {
       
    }   
}
