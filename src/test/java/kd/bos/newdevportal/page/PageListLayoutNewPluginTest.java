package kd.bos.newdevportal.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * The page list of an app shows the pages it is given, a layout of a bill as a PC layout, edits the one
 * chosen page in the designer and previews it.
 */
public class PageListLayoutNewPluginTest {

	@Test
	public void thePagesAreListedAndTheChosenOneIsEdited() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_quickstart");
		IFormView page = FormFixture.show(parameter);
		FormShowParameter listParameter = new FormShowParameter();
		listParameter.setFormId("bos_devportal_bizpagelist");
		listParameter.setParentPageId(page.getPageId());
		listParameter.setCustomParam("tabledata", "[{\"id\":\"demo_bill1\",\"entityid\":\"demo_bill1\",\"modeltype\":\"BillFormModel\","
				+ "\"number\":\"demo_bill1\",\"name\":\"示例源单\"},{\"id\":\"pll_layout\",\"entityid\":\"demo_bill1\",\"modeltype\":\"BillFormModel\","
				+ "\"number\":\"pll_layout\"}]");
		IFormView list = FormFixture.show(listParameter);
		assertEquals("BillFormModel", list.getModel().getValue("pagetype", 0));
		assertEquals("PCLayout", list.getModel().getValue("pagetype", 1));
		String rows = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(rows, rows.contains("\"示例源单\"") && rows.contains("\"PCLayout\""));

		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "edit");
		String actions = FormFixture.invoke(list, "toolbar", "itemClick", item);
		assertTrue(actions, actions.contains("请选择一行"));
		Map<String, Object> selected = new HashMap<>();
		selected.put("selRows", Collections.singletonList(1));
		actions = FormFixture.post(list, Collections.singletonMap("entryentity", selected), "toolbar", "itemClick", item);
		// the designer, opened from the page list without the licence check, is refused to a user without the permission
		assertTrue(actions, actions.contains("的查询权限"));

		Map<String, Object> bill = new HashMap<>();
		bill.put("selRows", Collections.singletonList(0));
		item.put("itemKey", "preview");
		actions = FormFixture.post(list, Collections.singletonMap("entryentity", bill), "toolbar", "itemClick", item);
		// the preview, opened from the page list as the designer is, is refused to that user too
		assertTrue(actions, actions.contains("预览与调试") && actions.contains("的查询权限"));
	}
}
