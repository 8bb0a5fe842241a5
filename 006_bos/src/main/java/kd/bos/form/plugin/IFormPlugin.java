/*
 * Defines the callback contract that FormViewPluginProxy dispatches to each plugin on a form. Most
 * event hooks are default no-ops, so an implementation overrides only the events it handles.
 * getPluginName is what the proxy matches for getPlugin, closedCallBack and confirmCallBack
 * routing. setView is normally delivered before initialize, though the caller decides the order.
 * Implementations must still supply the methods declared here without defaults: getPluginName,
 * setPluginName, destory, flexBeforeClosed and trace.
 */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoCheckDataPermissionArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.CustomPrintDataObjectArgs;
import kd.bos.form.events.FlexBeforeClosedEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.LoadWaterMarkInfoEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnCreateDynamicUIMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.TimerElapsedArgs;

/**
 * The proxy passes each hook's name and parameter types to the override lookup as strings.
 * Renaming a method here, or changing its parameters, also requires updating the matching string
 * in FormViewPluginProxy, or overrides stop being detected.
 */
public interface IFormPlugin extends ClickListener, ItemClickListener, IDataModelListener, IDataModelChangeListener, ICloseCallBack {

	/**
	 * 插件名称
	 *
	 * @return
	 */
	String getPluginName();
	
	/**
	 * 设置插件名称
	 *
	 */
	void setPluginName(String name);
	
	/**
	 * 表单打开前预处理
	 *
	 */
	default void preOpenForm(PreOpenFormEventArgs e){
	    
	}
	
	/**
	 * 设置页面水印
	 *
	 */
	default void setWaterMarkInfo(LoadWaterMarkInfoEventArgs e){
	    
	}
	
	/**
	 * 动态创建UI元数据
	 *
	 */
	default void onCreateDynamicUIMetas(OnCreateDynamicUIMetasArgs e){
	    
	}

	/**
	 * 表单控件初始化
	 *
	 */
	default void onGetControl(OnGetControlArgs e) {

	}

	/**
	 * 动态加载自定义控件的定义
	 *
	 */
	default void loadCustomControlMetas(LoadCustomControlMetasArgs e) {

	}

	/**
	 * 给插件设置表单代理
	 *
	 */
	default void setView(IFormView formView) {

	}

	/**
	 * 初始化
	 */
	default void initialize() {

	}

	/**
	 * 插件注册监听器调用事件
	 *
	 */
	default void registerListener(EventObject e) {

	}

	/**
	 * 表单数据绑定完成
	 *
	 */
	default void afterBindData(EventObject e) {

	}

	/**
	 * 表单数据绑定前
	 *
	 */
	default void beforeBindData(EventObject e) {

	}

	/**
	 * 字段回发触发事件
	 *
	 */
	default void beforeFieldPostBack(BeforeFieldPostBackEvent e) {

	}

	/**
	 * 消息框关闭后触发事件
	 *
	 */
	default void messageBoxClosed(MessageBoxClosedEvent e) {

	}

	/**
	 * 表单关闭前
	 *
	 */
	default void beforeClosed(BeforeClosedEvent e) {

	}

	/**
	 * 表单关闭回调
	 *
	 */
	@Override
	default void closedCallBack(ClosedCallBackEvent e) {

	}

	/**
	 * 消息框关闭回调
	 */
	default void confirmCallBack(MessageBoxClosedEvent e) {

	}

	/**
	 * 某些操作执行前
	 */
	default void beforeDoOperation(BeforeDoOperationEventArgs e) {

	}

	/**
	 * 某些操作执行后事件
	 */
	default void afterDoOperation(AfterDoOperationEventArgs e) {

	}

	/**
	 * 右键菜单
	 */
	default void contextMenuClick(ContextMenuClickEvent e) {

	}

	/**
	 * 客户端调用服务端自定义事件
	 */
	default void customEvent(CustomEventArgs e) {

	}

	/**
	 * 当客户端向服务端定时回传事件时触发该事件。
	 *
	 */
	default void TimerElapsed(TimerElapsedArgs e) {

	}

	/**
	 * 自定义套打参数规则
	 */
	@Deprecated
	default void customPrintDataObject(CustomPrintDataObjectArgs e) {

	}

	/**
	 * 关闭生命周期事件调用插件，在此进行对象引用释放。释放后不可使用
	 */
	void destory();

	/**
	 * 封装的关闭事件(移动端)
	 */
	void flexBeforeClosed(FlexBeforeClosedEvent e);

	void trace(Object object);

	/**
	 * Delivered through FormViewPluginProxy.fireClientCallBack to every plugin that is not
	 * overridden, in registration order.
	 */
	default void clientCallBack(ClientCallBackEvent e) {
	}

	/**
	 * Delivered through FormViewPluginProxy.firePageRelease with the caller's event object, which
	 * is shared by all plugins.
	 */
	default void pageRelease(EventObject e) {
	}

    /**
     * 提供客户端就单据数据进行数据权限检查钩子
     */
    default void beforeCheckDataPermission(BeforeDoCheckDataPermissionArgs args){

    }
}
