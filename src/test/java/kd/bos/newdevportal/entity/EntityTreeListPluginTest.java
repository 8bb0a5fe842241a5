package kd.bos.newdevportal.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormFixture;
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
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("bos_devpn_entitylist");
		ListView view = (ListView) FormFixture.show(parameter);

		ITreeListView tree = view.getTreeListView();
		TreeNode cloud = tree.getTreeModel().getRoot().getTreeNode("plp_c", 2);
		assertEquals("Plp App", cloud.getTreeNode("plp_app", 1).getText());
		tree.getTreeModel().setCurrentNodeId("plp_app");
		String filter = String.valueOf(tree.getTreeModel().getListFilter());
		assertTrue(filter, filter.contains("bizappid.id") && filter.contains("plp_app") && filter.contains("BillFormModel"));
	}
}
