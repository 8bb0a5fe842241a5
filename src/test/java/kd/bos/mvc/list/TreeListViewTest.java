package kd.bos.mvc.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.EventObject;
import java.util.List;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;

/** A list with a tree beside it: a click on a node shows the bills of that node. */
public class TreeListViewTest {

	/** The tree the plug-in builds, and the bills of its node. */
	public static class GroupTree extends AbstractTreeListPlugin {
		@Override
		public void initializeTree(EventObject e) {
			ITreeModel model = getTreeListView().getTreeModel();
			TreeNode root = new TreeNode("", TreeListModel.rootNodeId, "all");
			root.addChild(new TreeNode(root.getId(), "g12", "12"));
			model.setRoot(root);
		}

		@Override
		public void buildTreeListFilter(BuildTreeListFilterEvent e) {
			if ("g12".equals(e.getNodeId())) {
				e.addQFilter(new QFilter("billno", "=", "T-12"));
			}
		}
	}

	@Test
	public void aClickOnANodeShowsTheBillsOfThatNode() {
		BillEntityType bill = new BillEntityType("tl_bill");
		bill.setAlias("t_tl_bill");
		bill.setDBRouteKey(DBRoute.basedata.getRouteKey());
		bill.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		bill.registerProperty("billno", String.class, null, false).setAlias("fbillno");
		EntityTypeFixture.register(bill);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_tl_bill (fid BIGINT PRIMARY KEY, fbillno VARCHAR(30))");
		DB.execute(DBRoute.basedata, "MERGE INTO t_tl_bill KEY (fid) VALUES (11, 'T-11'), (12, 'T-12')");
		FormFixture.page("tl_bill", "tl_bill", () -> new Control[0]);
		FormFixture.page("tl_list", "tl_bill", () -> new Control[] { FormFixture.keyed(new BillList(), "billlistap"),
				FormFixture.keyed(new TreeView(), "treeview") }, GroupTree.class.getName());
		ListShowParameter parameter = new ListShowParameter();
		parameter.setFormId("tl_list");
		parameter.setBillFormId("tl_bill");
		IFormView list = FormFixture.show(parameter);

		FormFixture.invoke(list, "treeview", "treeNodeClick", TreeListModel.rootNodeId, "g12");

		// the list's next query (its data, its count) reads the node's conditions
		List<QFilter> filters = ((ListView) FormFixture.current(list)).getListCache().getTreeListFilterParameter()
				.getQFilters();
		BillList billList = FormFixture.current(list).getControl("billlistap");
		billList.setQueryFilterParameter(new FilterParameter(filters, null));
		assertEquals(1, billList.queryBillDataCount());
	}

	@Test
	public void theTargetSampleBillsTreeListSendsItsRootAndTheRowsOfAClickedNode() {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("demo_bill2");
		IFormView list = FormFixture.show(parameter);
		String opened = FormFixture.invoke(list, "billlistap", "refresh");
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill2 (fid, fbillno) KEY (fid) VALUES (4451, 'TL-1')");

		String clicked = FormFixture.invoke(list, "treeview", "treeNodeClick", "", TreeListModel.rootNodeId);

		assertTrue(opened, opened.contains("\"methodname\":\"addNodes\",\"args\":[[{\"id\":\"" + TreeListModel.rootNodeId));
		assertTrue(clicked, clicked.contains(",4451,{},{}]"));
	}
}
