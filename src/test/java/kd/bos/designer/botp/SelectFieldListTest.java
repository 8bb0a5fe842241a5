/*
 * Checks the field picker dialog opened from the convert rule form. It is fed a serialized
 * two-field tree and the preset id f1, and it shows f1 checked. It then receives a root check from
 * the client and returns on OK. The result lands in ListOperationTest.returned, which is cleared
 * first so the value read at the end belongs to this dialog.
 */
package kd.bos.designer.botp;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.TreeView;
import kd.bos.form.operate.listop.ListOperationTest;

public class SelectFieldListTest {

	@Test
	public void theFieldPickerReturnsTheIdsOfTheCheckedFields() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("sf");
		ListOperationTest.returned.clear();
		// The root has id 0 and both fields name 0 as their parent, so f1 and f2 are its children.
		TreeNode root = new TreeNode("", "0", "fields");
		root.addChild(new TreeNode("0", "f1", "Field 1"));
		root.addChild(new TreeNode("0", "f2", "Field 2"));
		IFormView view = FormFixture.dialog("botp_convertrule", SelectFieldList.FormId_SelectField, params("treenodes",
				SerializationUtils.toJsonString(root), "ismulti", "true", "nodeids", "f1"));
		TreeView tree = view.getControl("tv_fields");
		assertEquals(Arrays.asList("f1"), tree.getTreeState().getCheckedNodeIds());

		// the client checks the root with its fields, then tells of it
		tree.getTreeState().check(Arrays.asList(params("id", "0"), params("id", "f2")));
		// Only the root's check is announced. The expected f1,f2 shows the root id 0 left out, the
		// preset f1 kept, and the ids joined by commas.
		tree.treeNodeCheck("", "0", true);
		((Button) view.getControl("btnok")).click();

		assertEquals("f1,f2", ListOperationTest.returned.get(1));
	}
}
