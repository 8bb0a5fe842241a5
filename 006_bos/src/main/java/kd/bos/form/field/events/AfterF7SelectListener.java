package kd.bos.form.field.events;

/**
 * F7单选后事件
 */
public interface AfterF7SelectListener {
	/**
	 * F7单选后事件。
	 * @param event
	 */
    public void afterF7Select(AfterF7SelectEvent event);
}
