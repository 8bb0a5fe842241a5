/*
 * Callback invoked with the arguments before list columns are created.
 */
package kd.bos.list.events;

import kd.bos.form.events.BeforeCreateListColumnsArgs;

public abstract interface CreateListColumnsListener {
	
	/**创建列表列前事件**/
	public abstract void createListColumns(BeforeCreateListColumnsArgs e);
}
