package kd.bos.list.events;

/**
 * Handlers may supply the count themselves and set cancel on the event.
 */
public abstract interface QueryBillDataCountListener {

	/**
	 * <p>
	 * 查询单据数量前事件
	 * </p>
	 * 
	 * @param e
	 *            事件参数
	 */
	public abstract void queryBillDataCount(QueryBillDataCountEvent e);
}
