package kd.bos.newdevportal.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;

/**
 * The page list of an app shows the pages it is given, a layout of a bill as a PC layout, and edits
 * the one chosen page in the designer.
 */
public class PageListLayoutNewPluginTest {

	@Test
	public void thePagesAreListedAndTheChosenOneIsEdited() {
		FormFixture.form("pll_page", new String[0], () -> new Control[0]);
		FormFixture.form("pll_list", new String[] { "entryentity.pageid", "entryentity.pagenumber", "entryentity.pagename",
				"entryentity.pagetype", "entryentity.modifier", "entryentity.modifydate", "entryentity.sourcepage",
				"entryentity.iscollected", "entryentity.pageentityid" }, () -> {
					EntryGrid grid = FormFixture.keyed(new EntryGrid(), "entryentity");
					grid.setEntryKey("entryentity");
					return new Control[] { grid, FormFixture.keyed(new Toolbar(), "toolbar") };
				}, PageListLayoutNewPlugin.class.getName());
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("pll_page");
		IFormView page = FormFixture.show(parameter);
		FormShowParameter listParameter = new FormShowParameter();
		listParameter.setFormId("pll_list");
		listParameter.setParentPageId(page.getPageId());
		listParameter.setCustomParam("tabledata", "[{\"id\":\"pll_bill\",\"entityid\":\"pll_bill\",\"modeltype\":\"BillFormModel\","
				+ "\"number\":\"pll_bill\"},{\"id\":\"pll_layout\",\"entityid\":\"pll_bill\",\"modeltype\":\"BillFormModel\","
				+ "\"number\":\"pll_layout\"}]");
		IFormView list = FormFixture.show(listParameter);
		assertEquals("BillFormModel", list.getModel().getValue("pagetype", 0));
		assertEquals("PCLayout", list.getModel().getValue("pagetype", 1));

		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "edit");
		String actions = FormFixture.invoke(list, "toolbar", "itemClick", item);
		assertTrue(actions, actions.contains("请选择一行"));
		Map<String, Object> selected = new HashMap<>();
		selected.put("selRows", Collections.singletonList(1));
		actions = FormFixture.post(list, Collections.singletonMap("entryentity", selected), "toolbar", "itemClick", item);
		// the designer is shown behind the licence check, which the licence stand-in refuses
		assertTrue(actions, actions.contains("许可"));
	}
}
