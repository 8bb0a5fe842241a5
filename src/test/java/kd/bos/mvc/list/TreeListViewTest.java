package kd.bos.mvc.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * A list with a tree beside it: a click on a node shows the bills of that node; the audit rules' tree holds the
 * clouds, their apps and the apps' business objects by their names; the audit log's list is a tree list of the logs,
 * which opens the history of the bill of a log.
 */
public class TreeListViewTest {

	@Test
	public void theTargetSampleBillsTreeListSendsItsRootAndTheRowsOfAClickedNode() {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("demo_bill2");
		IFormView list = FormFixture.show(parameter);
		String opened = FormFixture.invoke(list, "billlistap", "refresh");
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill2 (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 4451, "TL-1" });

		String clicked = FormFixture.invoke(list, "treeview", "treeNodeClick", "", TreeListModel.rootNodeId);

		assertTrue(opened, opened.contains("\"methodname\":\"addNodes\",\"args\":[[{\"id\":\"" + TreeListModel.rootNodeId));
		assertTrue(clicked, clicked.contains(",4451,{},{}]"));
	}

	@Test
	public void theFocusedNodeStaysSelectedAfterTheCheckedNodesAreRead() {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("demo_bill2");
		ListView list = (ListView) FormFixture.show(parameter);
		list.focusRootNode();
		TreeView tree = list.getTreeListView().getTreeView();

		assertTrue(tree.getTreeState().getCheckedNodes().isEmpty());
		assertEquals(TreeListModel.rootNodeId, ((TreeListView) list.getTreeListView()).getSelectedNodes().get(0).get("id"));
		assertTrue(tree.getTreeState().getCheckedNodeIds().isEmpty());
		assertEquals(Collections.singletonList(TreeListModel.rootNodeId), tree.getTreeState().getSelectedNodeId());
	}

	@Test
	public void aLeafGroupUnderParentZeroIsDeletedWithoutItsChildren() {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("demo_bill2");
		ListView list = (ListView) FormFixture.show(parameter);
		list.focusRootNode();
		TreeListModel model = (TreeListModel) list.getTreeListView().getTreeModel();
		model.addNode(TreeListModel.rootNodeId, new TreeNode("0", "4471", "G-1"));
		model.setCurrentNodeId("4471");

		model.deleteNode(model.getRoot().getTreeNode("4471", 20), false);

		assertNull(model.getRoot().getTreeNode("4471", 20));
		assertEquals(TreeListModel.rootNodeId, model.getCurrentNodeId());
	}

	@Test
	public void theAuditRulesTreeHoldsTheAppsAndTheirNamedObjects() {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("al_rule_setting");
		String opened = FormFixture.invoke(FormFixture.show(parameter), "billlistap", "refresh");

		assertTrue(opened, opened.contains("\"id\":\"app_83bfebc8000017ac\"") && opened.contains("\"id\":\"bos_devpn_entitylist\",\"text\":\"实体\""));
	}

	@Test
	public void theAuditLogListIsATreeListOfTheLogs() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_aduitlog (fid, fbillno, fbizobj, fmodifybillid, fmodifyfields) KEY (fid)"
				+ " VALUES (?, ?, ?, ?, ?)", new Object[] { 4461, "AL-1", "bos_controlsample", "1", ",billno," });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("bos_aduit_log_view");
		IFormView list = FormFixture.show(parameter);
		String opened = FormFixture.invoke(list, "billlistap", "refresh");

		assertEquals("bos_treelist", list.getFormShowParameter().getFormId());
		assertTrue(opened, opened.contains("\"methodname\":\"addNodes\"") && opened.contains(",4461,{},{}]"));

		// the history of the selected log's bill is shown behind the licence check, which the licence stand-in refuses
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_aduitlog (fid, fbillno, fbizobj, fmodifybillid) KEY (fid) VALUES (?, ?, ?, ?),"
				+ " (?, ?, ?, ?)", new Object[] { 4462, "AL-2", "bos_controlsample", "1+", 4463, "AL-3", "bos_controlsample", "2" });
		FormFixture.invoke(list, "billlistap", "listRowClick", 0, 4461);
		Map<String, Object> click = new HashMap<>();
		click.put("itemKey", "tblviewhistorylog");
		click.put("operationKey", "viewhistorylog");
		assertTrue(FormFixture.invoke(list, "toolbarap", "itemClick", click).contains("许可"));
		// behind it, the history lists the logs of that bill, as the log's list opens it
		ListShowParameter history = new ListShowParameter();
		history.setFormId("bos_list");
		history.setBillFormId("bos_history_log_view");
		history.getListFilterParameter().setFilter(new QFilter("modifybillid", "in", new String[] { "1", "1+", "1-" }));
		String rows = FormFixture.invoke(FormFixture.show(history), "billlistap", "refresh");
		assertTrue(rows, rows.contains("\"AL-1\"") && rows.contains("\"AL-2\"") && !rows.contains("\"AL-3\""));
		// its operation column shows what each log did to the bill, as the log's list does
		assertTrue(rows, rows.contains("\"修改\"") && rows.contains("\"新增\"") && !rows.contains("\"1+\""));
	}
}
