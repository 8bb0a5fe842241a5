/*
 * Callback receiving the event when summary data is queried.
 */
package kd.bos.list.events;

public abstract interface QuerySumDataListener {
	
	/**查询汇总数据*/
	public abstract void querySumData(QuerySumDataEvent e);
}
