package kd.bos.form.field.events;

/**
 * <b>简介：默认过滤面板参数监听器</b>
 *
 */
public interface BeforeFilterF7SelectListener {

	/**
	 * 监听事件。发生时机是感知监听对象触发时
	 * 
	 * @param event
	 */
	public void beforeF7Select(BeforeFilterF7SelectEvent event);
}
