/*
 * Wraps the conversion service arguments for a variable-initialization event, exposing them
 * through one getter with no setter.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.botp.runtime.AbstractConvertServiceArgs;
import kd.bos.script.annotations.KSObject;

/**
 * 初始化变量事件Args
 */
@KSObject
public class InitVariableEventArgs extends ConvertPluginEventArgs {

    private AbstractConvertServiceArgs convertArgs; 
    
    /**
     * Leaves convertArgs null, so getConvertArgs returns null for objects made this way.
     */
    public InitVariableEventArgs() {
        
    }   
    /**
     * 创建 InitVariableEventArgs 的新实例 。
     * @param convertArgs 转换参数
     */
    public InitVariableEventArgs(AbstractConvertServiceArgs convertArgs) {
        this.convertArgs = convertArgs;
    }
    
    /**
     * 获取转换参数
     */
    public  AbstractConvertServiceArgs getConvertArgs(){   
        return convertArgs;   
    }  
}
