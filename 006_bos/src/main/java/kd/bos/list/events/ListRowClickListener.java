package kd.bos.list.events;

/**
 * 表格行单击监听器
 */
public interface ListRowClickListener {

	/**
	 * 表格行双击事件
	 *
	 * @param evt 事件
	 */
	default void listRowDoubleClick(ListRowClickEvent evt) {
	}

	/**
	 * 表格行单击事件
	 *
	 * @param evt 事件
	 */
	default void listRowClick(ListRowClickEvent evt) {
	}

}
