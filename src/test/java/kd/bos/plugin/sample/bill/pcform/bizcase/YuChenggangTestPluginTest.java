package kd.bos.plugin.sample.bill.pcform.bizcase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.PrintServiceHelper;

public class YuChenggangTestPluginTest {

	private static Map<String, Object> item(String key) {
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", key);
		item.put("operationKey", "");
		return item;
	}

	@Test
	public void theSelectItemOfTheBillToolbarShowsTheTemplatePickerAndThePreviewShowsThePdf() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("ycg");
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("ycg_testprintbill");
		IFormView view = FormFixture.show(parameter);

		String other = FormFixture.invoke(view, "tbmain", "itemClick", item("other"));
		assertFalse(other, other.contains("许可"));
		// the picker is shown behind the licence check, which the licence stand-in refuses
		String actions = FormFixture.invoke(view, "tbmain", "itemClick", item("barselect"));
		assertTrue(actions, actions.contains("许可"));

		// behind it, the picker offers the bill's print templates; OK asks for one, then prints the bill through the
		// one picked and shows the print preview, behind the check too, and closes
		DB.execute(DBRoute.basedata, "MERGE INTO t_ycg_testprintbill (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 7201L, "YP-1" });
		Map<String, Object> params = new HashMap<>();
		params.put("formid", "ycg_testprintbill");
		params.put("pkids", new Object[] { 7201L });
		params.put("type", "preview");
		IFormView picker = FormFixture.dialog(view, "bos_selecttemplate", null, params);
		assertTrue(picker.getActionResult().toString().contains("ycg_testprintbill_print"));
		assertTrue(FormFixture.invoke(picker, "btnok", "click").contains("请选择打印模板"));
		FormFixture.enter(picker, "", "updateValue", "template", "ycg_testprintbill_print");
		String printed = FormFixture.invoke(picker, "btnok", "click");
		assertTrue(printed, printed.contains("许可") && printed.contains("closeWindow"));

		// the print preview shows the PDF that the print helpers make of the bill, at the address it is opened with
		String pdf = PrintServiceHelper.createPdfUrl(view.getPageId(), "ycg_testprintbill", "ycg_testprintbill_print", new Object[] { 7201L });
		IFormView preview = FormFixture.dialog(view, "bos_printpreview", null, Collections.singletonMap("src", pdf));
		String shown = preview.getActionResult().toString();
		assertTrue(shown, shown.contains("openUrl") && shown.contains(pdf));
	}
}
