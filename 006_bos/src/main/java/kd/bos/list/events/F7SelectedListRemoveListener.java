/*
 * Callback receiving the removal event from a selected-items list.
 */
package kd.bos.list.events;

public abstract interface F7SelectedListRemoveListener
{
	public abstract void RemoveClick(F7SelectedListRemoveEvent evt);
}
