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
 * operations page lists an entity's operations and takes a new one of a type picked in its dialog.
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

	@Test
	public void aNewOperationOfThePickedTypeJoinsTheEntitysOperations() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_operationmes");
		parameter.setCustomParam("entityMetaJson", "{\"Items\":[{\"_Type_\":\"BaseEntity\",\"Id\":\"bos_user\",\"Operations\":"
				+ "[{\"Id\":\"op1\",\"OperationType\":\"save\",\"Key\":\"otp_save\",\"Name\":\"保存\"}]}]}");
		IFormView operations = FormFixture.show(parameter);
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "itemnew");
		// the dialog of a new operation is shown behind the licence check, which the licence stand-in refuses
		String actions = FormFixture.invoke(operations, "advcontoolbarap", "itemClick", item);
		assertTrue(actions, actions.contains("许可"));
		Map<String, Object> entity = new HashMap<>();
		entity.put("_Type_", "BaseEntity");
		entity.put("Id", "bos_user");
		List<Map<String, Object>> context = Collections.singletonList(entity);
		Map<String, Object> params = new HashMap<>();
		params.put("MetaContext", context);
		params.put("Ops", Collections.singletonList(Collections.singletonMap("Key", "otp_save")));
		IFormView edit = FormFixture.dialog(operations, "bos_devpn_operationedit", new CloseCallBack(OperationInfoPlugin.class.getName(), "new"), params);

		// its type button lists the entity's operation types (behind the check too); the last one is picked
		assertTrue(FormFixture.invoke(edit, "btnoptype", "click").contains("许可"));
		IFormView types = FormFixture.dialog(edit, "bos_devpn_optype", new CloseCallBack(OperationEditPlugin.class.getName(), "optype"),
				Collections.singletonMap("MetaContext", context));
		int last = types.getModel().getEntryRowCount("entryentity") - 1;
		Object type = types.getModel().getValue("ftype", last);
		Object name = types.getModel().getValue("fname", last);
		FormFixture.post(types, Collections.singletonMap("entryentity", Collections.singletonMap("focus", last)), "btnok", "click");

		// OK hands the operation, its key and name those of the type, to the operations page
		FormFixture.invoke(edit, "btnok", "click");
		operations = FormFixture.current(operations);
		assertEquals(2, operations.getModel().getEntryRowCount("entryentity"));
		assertEquals(type + " " + type + " " + name, operations.getModel().getValue("ftype", 1) + " "
				+ operations.getModel().getValue("fcode", 1) + " " + operations.getModel().getValue("fname", 1));
	}
}
