package kd.bos.list;

/**
 * A view of a bill list that shows the list's rows in another way, such as cards.
 */
public interface IListChild {

	void setParent(BillList parent);
}
