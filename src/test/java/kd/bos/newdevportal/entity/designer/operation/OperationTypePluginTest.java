package kd.bos.newdevportal.entity.designer.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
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
 * The operation types a designed form may take are listed, and the focused one goes back to the page that asked; the
 * operations page lists an entity's operations.
 */
public class OperationTypePluginTest {

	@Test
	public void theFocusedTypeIsReturned() {
		FormShowParameter openerParameter = new FormShowParameter();
		openerParameter.setFormId("bos_devpn_quickstart");
		IFormView opener = FormFixture.show(openerParameter);
		Map<String, Object> form = new HashMap<>();
		form.put("_Type_", "FormMetadata");
		form.put("Id", "bos_user");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_optype");
		parameter.setParentPageId(opener.getPageId());
		parameter.setCustomParam("MetaContext", Collections.singletonList(form));
		parameter.setCloseCallBack(new CloseCallBack(ListOperationTest.Receiver.class.getName(), "optype"));
		IFormView view = FormFixture.show(parameter);
		int rows = view.getModel().getEntryRowCount("entryentity");
		assertTrue(rows > 0);
		Object type = view.getModel().getValue("ftype", rows - 1);

		Map<String, Object> focused = new HashMap<>();
		focused.put("focus", rows - 1);
		ListOperationTest.returned.clear();
		FormFixture.post(view, Collections.singletonMap("entryentity", focused), "btnok", "click");
		assertEquals(type, ((Map<String, Object>) ListOperationTest.returned.get(1)).get("FType"));

		// the operations page of an entity shows each operation's type, key and name
		FormShowParameter operations = new FormShowParameter();
		operations.setFormId("bos_devpn_operationmes");
		operations.setCustomParam("entityMetaJson", "{\"Items\":[{\"Operations\":[{\"OperationType\":\"save\",\"Key\":\"otp_save\",\"Name\":\"保存\"}]}]}");
		String rowsSent = SerializationUtils.toJsonString(FormFixture.show(operations).getActionResult());
		assertTrue(rowsSent, rowsSent.contains("\"save\",\"otp_save\",\"保存\""));
	}
}
