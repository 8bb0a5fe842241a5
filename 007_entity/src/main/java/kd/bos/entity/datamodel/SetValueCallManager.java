/*
 * A true Push needs a matching Pop; a false Push must not be popped, or an outer assignment's
 * entry would be removed.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 赋值调用栈：赋值引起的属性改变事件中，对正在赋值的同一单元再次赋值会被拒绝，以免循环赋值
 */
public class SetValueCallManager<T> {

	private final Deque<T> calls = new ArrayDeque<>();

	/**
	 * 压入一次赋值；该单元已在栈中时不压入并返回false
	 */
	public boolean Push(T callInfo) {
		// A linear scan using the element's equals.
		if (calls.contains(callInfo)) {
			return false;
		}
		calls.push(callInfo);
		return true;
	}

	public void Pop() {
		// Removes the most recent push; on an empty stack it does nothing.
		calls.poll();
	}
}
