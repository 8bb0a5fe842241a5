package kd.bos.form.field.events;

/**
 * 模糊查询事件监听器
 *
 */
public interface BasedataFuzzySearchListener {
	/**
	 * 模糊查询事件
	 * @param e
	 */
	public void handleData(BasedataFuzzySearchEvent e);
}
