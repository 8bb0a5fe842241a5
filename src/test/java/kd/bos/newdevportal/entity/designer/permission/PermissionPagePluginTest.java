/*
 * Opens the entity designer on demo_bill1, then shows the permission page as its child, built from
 * the designer's page id and the design it caches under "oldmetadata". The test checks the rows
 * sent to the client, then closes the page and checks the value a receiver's close callback gets.
 * The designer has to be shown first, because the permission page takes its parameters from it.
 */
package kd.bos.newdevportal.entity.designer.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.operate.listop.ListOperationTest;

/**
 * The permission items of the sample bill are listed by number and name from its design and go back to the
 * designer when the page closes.
 */
public class PermissionPagePluginTest {

	@SuppressWarnings("unchecked")
	@Test
	public void thePermissionItemsGoBackToTheDesigner() {
		FormShowParameter designer = new FormShowParameter();
		designer.setFormId("bos_devp_entitydesign");
		designer.setCustomParam("entityId", "demo_bill1");
		IFormView designerView = FormFixture.show(designer);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_permission");
		parameter.setParentPageId(designerView.getPageId());
		parameter.setCloseCallBack(new CloseCallBack(ListOperationTest.Receiver.class.getName(), "perm"));
		parameter.setCustomParam("designerPageId", designerView.getPageId());
		// The design comes from the cache of the designer's current view, so it is the JSON the
		// designer itself holds, not JSON built here.
		parameter.setCustomParam("entityMetaJson", FormFixture.current(designerView).getPageCache().get("oldmetadata"));
		IFormView view = FormFixture.show(parameter);
		String rows = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(rows, rows.contains("\"view\",\"查看\"") && rows.contains("\"audit\",\"审核\""));

		// Clearing the shared list makes sure index 1 can only hold what this close hands back,
		// and its "value" list must have exactly two entries.
		ListOperationTest.returned.clear();
		FormFixture.invoke(view, "", "close");
		Map<String, Object> returned = (Map<String, Object>) ListOperationTest.returned.get(1);
		assertEquals(2, ((List<Map<String, Object>>) returned.get("value")).size());
	}
}
