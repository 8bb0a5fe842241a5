/*
 * Callback a listener implements to receive the arguments before a list data provider is created.
 */
package kd.bos.list.events;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;

public abstract interface CreateListDataProviderListener {

	/**创建列表数据模型前事件**/
	public abstract void createListDataProvider(BeforeCreateListDataProviderArgs beforeCreateListDataProviderArgs);
}
