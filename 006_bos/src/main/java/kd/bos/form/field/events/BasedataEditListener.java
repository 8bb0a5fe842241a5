package kd.bos.form.field.events;

/**
 * 基础资料控件事件监听器
 *
 */
public interface BasedataEditListener {
	/**
	 * 基础资料数据加载完成事件
	 * @param afterBindingDataEvent
	 */
	public void afterBindingData(AfterBindingDataEvent afterBindingDataEvent);
}
