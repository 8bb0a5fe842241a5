package kd.bos.form.plugin;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.basedata.query.BasedataGroupManager;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;

/**
 * The pickers of a group of the group table that the caller names (groupTableName): its groups as a tree under
 * 全部, as the group manager reads them. OK gives the focused group back: bos_groupselect to a group field (the row
 * of the group), bos_groupedit to the parent field of a group (its id as fparentid, 全部 making a top group).
 */
public class GroupSelectPlugin extends AbstractFormPlugin {

	private static final String TREE = "grouptree";
	private static final String BTN_OK = "btnok";
	private static final String ALL = "0";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(BTN_OK, "btncancel");
	}

	@Override
	public void afterBindData(EventObject e) {
		String tableName = getView().getFormShowParameter().getCustomParam("groupTableName");
		TreeView tree = getControl(TREE);
		tree.addNode(BasedataGroupManager.getTreeNode(BasedataGroupManager.getTableData(tableName)));
		tree.expand(ALL);
	}

	@Override
	public void click(EventObject evt) {
		if (BTN_OK.equals(((Control) evt.getSource()).getKey())) {
			String groupId = ((TreeView) getControl(TREE)).getTreeState().getFocusNodeId();
			boolean parent = "bos_groupedit".equals(getView().getFormShowParameter().getFormId());
			if (StringUtils.isBlank(groupId) || (!parent && ALL.equals(groupId))) {
				getView().showTipNotification(ResManager.loadKDString("请选择分组。", "GroupSelectPlugin_0", "bos-form-core"));
				return;
			}
			if (parent) {
				getView().returnDataToParent(Collections.singletonMap("fparentid", groupId));
			} else {
				ListSelectedRowCollection rows = new ListSelectedRowCollection();
				rows.add(new ListSelectedRow(Long.valueOf(groupId)));
				getView().returnDataToParent(rows);
			}
		}
		getView().close();
	}
}
