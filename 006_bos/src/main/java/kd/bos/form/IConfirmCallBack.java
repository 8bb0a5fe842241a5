package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;

/**
 * MessageBox回调接口
 *
 */
public interface IConfirmCallBack {

	/**
	 * 确认回调
	 * @param messageBoxClosedEvent
	 */
    void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent);

    /**
     * 获取插件名称
     * @return
     */
    default String getPluginName() {
    	// The default returns null, so callers cannot rely on a plugin name being present.
    	return null;
    }
    
    /**
     * 设置表单视图
     * @param view
     */
    default void setView(IFormView view) {}
    
    /**
     * 获取表单视图
     * @return
     */
    default IFormView getView() {
    	// The default ignores setView and returns null here, so an implementation must override
    	// both to keep a view.
    	return null;
    }

    
}
