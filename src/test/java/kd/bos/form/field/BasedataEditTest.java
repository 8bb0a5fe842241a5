package kd.bos.form.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;

/**
 * The base data fields of the sample bill, as the client drives them: a typed number sets the material of that number,
 * an admin org is added from its field, and the group pickers give a group of their table.
 */
public class BasedataEditTest {

	@Test
	public void aTypedNumberSetsTheBaseDataOfThatNumber() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("be-session");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_material KEY (fid) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { 6501, "BE-PCS", "be piece", 6502, "BE-KG", "be kilogram" });
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		IFormView view = FormFixture.show(parameter);

		FormFixture.invoke(view, "material", "setItemByNumber", "BE-KG");

		DynamicObject material = (DynamicObject) FormFixture.current(view).getModel().getValue("material");
		assertEquals("be kilogram", material.getString("name"));
	}

	/**
	 * The currency field's F7 (on the form-parameter sample) opens the currencies' F7 list, which lists them; its OK
	 * gives the field the selected currency.
	 */
	@Test
	public void theF7ListOfACurrencyListsTheCurrencies() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_currency KEY (fid) VALUES (?, ?, ?)", new Object[] { 6511, "BE-CNY", "be yuan" });
		BillShowParameter bill = new BillShowParameter();
		bill.setFormId("demo_showpara");
		IFormView page = FormFixture.show(bill);
		// the list is shown behind the licence check, which the licence stand-in refuses
		assertTrue(FormFixture.invoke(page, "currencyfield", "click").contains("许可"));

		ListShowParameter parameter = new ListShowParameter();
		parameter.setFormId("bos_listf7");
		parameter.setBillFormId("bd_currency");
		parameter.setLookUp(true);
		IFormView list = FormFixture.dialog(page, parameter, controlCallBack("currencyfield"));
		String rows = FormFixture.invoke(list, "billlistap", "refresh");
		assertTrue(rows, rows.contains("\"BE-CNY\",\"be yuan\",6511"));
		assertTrue(FormFixture.invoke(list, "btnok", "click").contains("没有选中行"));
		FormFixture.invoke(list, "billlistap", "listRowClick", 0, 6511);
		FormFixture.invoke(list, "btnok", "click");
		assertEquals("BE-CNY", ((DynamicObject) FormFixture.current(page).getModel().getValue("currencyfield")).getString("number"));
	}

	/** An admin org field's add-new (bos_adminorg) saves the org once numbered and named, and the field takes it. */
	@Test
	public void anAdminOrgAddedFromItsFieldIsSavedAndTaken() {
		RequestContext.getOrCreate().setUserId("100");
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		IFormView bill = FormFixture.show(parameter);
		// the page opens behind the licence check
		assertTrue(FormFixture.invoke(bill, "adminorg", "quickAddNew", "").contains("许可"));
		BaseShowParameter add = new BaseShowParameter();
		add.setFormId("bos_adminorg");
		add.setStatus(OperationStatus.ADDNEW);
		CloseCallBack callBack = new CloseCallBack();
		callBack.setControlKey("adminorg");
		callBack.setActionId("_Quick_Add_New_");
		IFormView org = FormFixture.dialog(bill, add, callBack);
		Map<String, Object> save = new HashMap<>();
		save.put("itemKey", "bar_save");
		save.put("operationKey", "save");

		assertTrue(FormFixture.invoke(org, "tbmain", "itemClick", save).contains("请填写“编码”"));
		FormFixture.enter(org, "", "updateValue", "number", "BE-AO", "name", "be admin org");
		FormFixture.invoke(org, "tbmain", "itemClick", save);
		assertEquals("be admin org", ((DynamicObject) FormFixture.current(bill).getModel().getValue("adminorg")).getString("name"));
	}

	/**
	 * A group field picks a group of its group table (bos_groupselect), as a group's parent field picks its parent
	 * (bos_groupedit), where 全部 makes it a top group.
	 */
	@Test
	public void theGroupPickersGiveTheFocusedGroupOfTheirTable() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_bos_group (fid, fnumber, fparentid) KEY (fid) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { 6521, "BE-G1", 0, 6522, "BE-G2", 6521 });
		DB.execute(DBRoute.basedata, "MERGE INTO t_bos_group_l (fpkid, fid, flocaleid, fname) KEY (fpkid) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { "6521zh", 6521, "zh_CN", "be top", "6522zh", 6522, "zh_CN", "be sub" });
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		IFormView bill = FormFixture.show(parameter);
		assertTrue(FormFixture.invoke(bill, "group", "click").contains("许可"));
		IFormView picker = FormFixture.dialog(bill, groupPicker("bos_groupselect"), controlCallBack("group"));
		assertTrue(SerializationUtils.toJsonString(picker.getActionResult()).contains("be sub(BE-G2)"));

		assertTrue(FormFixture.post(picker, focus("0"), "btnok", "click").contains("请选择分组"));
		FormFixture.post(picker, focus("6522"), "btnok", "click");
		assertEquals("BE-G2", ((DynamicObject) FormFixture.current(bill).getModel().getValue("group")).getString("number"));

		BaseShowParameter group = new BaseShowParameter();
		group.setFormId("bos_group");
		group.setPkId(6522L);
		group.setStatus(OperationStatus.EDIT);
		IFormView page = FormFixture.show(group);
		assertTrue(FormFixture.invoke(page, "parentid", "click").contains("许可"));
		FormFixture.post(FormFixture.dialog(page, groupPicker("bos_groupedit"), controlCallBack("parentid")), focus("0"), "btnok", "click");
		assertNull(FormFixture.current(page).getModel().getValue("parentid"));
	}

	private static ListShowParameter groupPicker(String formId) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setFormId(formId);
		parameter.setCustomParam("groupTableName", "t_bos_group");
		return parameter;
	}

	private static CloseCallBack controlCallBack(String key) {
		CloseCallBack callBack = new CloseCallBack();
		callBack.setControlKey(key);
		return callBack;
	}

	/** The state of the group tree that the client posts: the node focused. */
	private static Map<String, Object> focus(String nodeId) {
		return Collections.singletonMap("grouptree", Collections.singletonMap("focus", Collections.singletonMap("id", nodeId)));
	}
}
