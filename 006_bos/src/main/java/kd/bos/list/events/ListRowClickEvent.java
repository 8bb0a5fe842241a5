package kd.bos.list.events;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.RowClickEvent;

/**
* 表格行单击事件
*/
public class ListRowClickEvent extends RowClickEvent
{
	/**
	 * This field is package-private and defaults to 0 when unset.
	 */
	int pageIndex;

	ListSelectedRowCollection listSelectedRowCollection;

	ListSelectedRow currentListSelectedRow;
	
	private static final long serialVersionUID = -6888301658512307625L;
	
	/**是否取消行单击事件*/
	private boolean cancel;

	/**
	 * ListRowClickEvent的ctor
	 * 
	 * @param source
	 *            事件源
	 * @param rowIndex
	 *            行索引
	 * @param pageIndex
	 *            分页索引
	 * @param listSelectedRowCollection
	 *            List已选择行信息
	 * @param currentListSelectedRow
	 *            当前行ListSelectedRow
	 */
	public ListRowClickEvent(Object source, int rowIndex, int pageIndex,
			ListSelectedRowCollection listSelectedRowCollection, ListSelectedRow currentListSelectedRow) {
		// The row index goes to RowClickEvent, while the page index and selection are kept here.
		super(source, rowIndex);
		this.pageIndex = pageIndex;
		this.listSelectedRowCollection = listSelectedRowCollection;
		// No setter exists for the current row, so it is fixed at construction.
		this.currentListSelectedRow = currentListSelectedRow;
	}
	
	/**
	 * 是否取消行单击事件
	 * @return true-是，false-否
	 */
	public boolean isCancel()
	{
		return cancel;
	}

	/**
	 * 设置是否取消行单击事件
	 * @param cancel true-是，false-否
	 */
	public void setCancel(boolean cancel)
	{
		// Setting this only records the request; the code that raised the event decides whether to
		// skip click handling.
		this.cancel = cancel;
	}

	/**
	 * 获取分页索引
	 * 
	 * @return 分页索引
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * 设置分页索引
	 * 
	 * @param pageIndex
	 *            分页索引
	 */
	public void setPageIndex(int pageIndex) {
		// Changing the page index after construction is allowed, and listeners later in the chain
		// see the new value.
		this.pageIndex = pageIndex;
	}

	/**
	 * 获取List**已选中行信息
	 * 
	 * @return List**已选中行信息
	 */
	public ListSelectedRowCollection getListSelectedRowCollection() {
		return listSelectedRowCollection;
	}

	/**
	 * 设置List**已选中行信息
	 * 
	 * @param listSelectedRowCollection
	 *            List**已选中行信息
	 */
	public void setListSelectedRowCollection(ListSelectedRowCollection listSelectedRowCollection) {
		this.listSelectedRowCollection = listSelectedRowCollection;
	}

	/**
	 * 获取当前操作行信息ListSelectedRow
	 * 
	 * @return 当前操作行信息ListSelectedRow
	 */
	public ListSelectedRow getCurrentListSelectedRow() {
		return currentListSelectedRow;
	}

}
