package kd.bos.newdevportal.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormFixture;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.newdevportal.print.PrintListpluginTest;

/**
 * The tree of the entity list holds the clouds with their apps; a chosen app lists the base data and
 * bills of that app.
 */
public class EntityTreeListPluginTest {

	@Test
	public void theTreeHoldsTheAppsOfTheCloudsAndAnAppFiltersTheList() {
		PrintListpluginTest.apps();
		FormFixture.form("etl_entity", new String[] { "number" }, () -> new Control[0]);
		FormFixture.form("etl_list", new String[0], () -> new Control[] { FormFixture.keyed(new BillList(), "billlistap"),
				FormFixture.keyed(new TreeView(), "treeview") }, EntityTreeListPlugin.class.getName());
		ListShowParameter parameter = new ListShowParameter();
		parameter.setFormId("etl_list");
		parameter.setBillFormId("etl_entity");
		ListView view = (ListView) FormFixture.show(parameter);

		ITreeListView tree = view.getTreeListView();
		TreeNode cloud = tree.getTreeModel().getRoot().getTreeNode("plp_c", 2);
		assertEquals("Health", cloud.getTreeNode("health", 1).getText());
		tree.getTreeModel().setCurrentNodeId("health");
		String filter = String.valueOf(tree.getTreeModel().getListFilter());
		assertTrue(filter, filter.contains("bizappid.id") && filter.contains("health") && filter.contains("BillFormModel"));
	}
}
