package kd.bos.form.field.events;

/**
 * F7选择前事件
 */
public interface BeforeF7SelectListener {
	/**
	 * F7选择前事件。打开基础资料列表界面之前
	 * @param beforeF7SelectEvent
	 */
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent);
}
