/*
 * Callback invoked with the event when a list hyperlink is clicked.
 */
package kd.bos.list.events;

public abstract interface ListHyperLinkClickListener
{
	public abstract void hyperLinkClick(ListHyperLinkClickEvent evt);
}
