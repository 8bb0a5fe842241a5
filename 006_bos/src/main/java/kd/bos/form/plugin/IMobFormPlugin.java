package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.events.LocateEvent;
import kd.bos.form.events.TimeZoneLocationEvent;
import kd.bos.script.annotations.KSMethod;

/**
 * 
 * @desc: 移动端表单事件处理器接口类
 */
public interface IMobFormPlugin {
    /**
     * 文件上传附件将返回的文件ID添加表单组件上
     * @param args  
     */
    void uploadFile(EventObject args);

    /**
     * 移动端获取当前用户位置
     */
    void locate(LocateEvent locateEvent);
    
    /**
     * 移动端获取当前用户所在时区
     */
    default void  timeZoneLocate(TimeZoneLocationEvent e){
	
    }

    /**
     * 刷新移动端数据
     */
    default void refreshData(){

    };
    
    /**
     * 执行客户端指令前触发该方法
     * 
     * @param params
     *            指令参数
     * @param menuKey
     *            操作标识
     */
    @KSMethod
    default void beforeExecClientCmd(Map<String, Object> params, String menuKey) {
    };

}
