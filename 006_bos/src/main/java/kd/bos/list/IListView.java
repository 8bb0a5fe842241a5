package kd.bos.list;

import java.util.List;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/**
 * The view of a list page: the bill form it lists, its selected and focused rows, the main
 * organisations chosen in its filter, its tree (for tree lists) and its model.
 */
public interface IListView extends IFormView {

	String getBillFormId();

	void setBillFormId(String billFormId);

	ListSelectedRowCollection getSelectedRows();

	ListSelectedRow getCurrentSelectedRowInfo();

	Object getFocusRowPkId();

	void clearSelection();

	List<Long> getSelectedMainOrgIds();

	void setSelectedMainOrgIds(List<Long> orgIds);

	ITreeListView getTreeListView();

	IListModel getListModel();

	void refresh();
}
