package kd.bos.list;

/**
 * The view of a mobile list page.
 */
public interface IMobileListView extends IListView {
}
