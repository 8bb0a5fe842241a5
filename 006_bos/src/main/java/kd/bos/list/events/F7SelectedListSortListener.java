/*
 * Callback receiving the sort event from a selected-items list.
 */
package kd.bos.list.events;

public abstract interface F7SelectedListSortListener
{
	public abstract void sort(F7SelectedListSortEvent evt);
}
