package kd.bos.newdevportal.entity.designer.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.operate.listop.ListOperationTest;

/**
 * The permission items of an entity are listed by name from its metadata and go back to the
 * designer when the page closes.
 */
public class PermissionPagePluginTest {

	@SuppressWarnings("unchecked")
	@Test
	public void thePermissionItemsGoBackToTheDesigner() {
		DB.execute(DBRoute.meta, "MERGE INTO T_PERM_PERMITEM (FID, FNUMBER) KEY (FID) VALUES (?, ?)", new Object[] { "ppp_view", "view" });
		DB.execute(DBRoute.meta, "MERGE INTO T_PERM_PERMITEM_L (FID, FLOCALEID, FNAME) KEY (FID, FLOCALEID) VALUES (?, ?, ?)",
				new Object[] { "ppp_view", "zh_CN", "View" });
		FormShowParameter designer = new FormShowParameter();
		designer.setFormId("bos_devp_entitydesign");
		designer.setCustomParam("entityId", "health_svnlogin");
		String designerPageId = FormFixture.show(designer).getPageId();
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_permission");
		parameter.setParentPageId(designerPageId);
		parameter.setCloseCallBack(new CloseCallBack(ListOperationTest.Receiver.class.getName(), "perm"));
		parameter.setCustomParam("designerPageId", designerPageId);
		parameter.setCustomParam("entityMetaJson",
				"{\"Id\":\"ppp_entity\",\"Items\":[{\"PermissionItems\":[{\"ItemId\":\"ppp_view\"}]}]}");
		IFormView view = FormFixture.show(parameter);
		assertEquals("View", view.getModel().getValue("name", 0));
		String rows = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(rows, rows.contains("\"view\",\"View\""));

		ListOperationTest.returned.clear();
		FormFixture.invoke(view, "", "close");
		Map<String, Object> returned = (Map<String, Object>) ListOperationTest.returned.get(1);
		assertEquals("ppp_view", ((List<Map<String, Object>>) returned.get("value")).get(0).get("ItemId"));
	}
}
