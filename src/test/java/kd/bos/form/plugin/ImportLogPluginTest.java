package kd.bos.form.plugin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.entity.cache.AppCache;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;

/**
 * The suspend button of an import's log asks the running import of the list's bill to stop, through its app's cache.
 */
public class ImportLogPluginTest {

	private static EntryGrid urls() {
		EntryGrid grid = FormFixture.keyed(new EntryGrid(), "importurls");
		grid.setEntryKey("importurls");
		return grid;
	}

	@Test
	public void suspendingFlagsTheImportOfTheBill() {
		FormFixture.form("il_bill", new String[0], () -> new Control[0]).setAppId("il_app");
		FormFixture.form("bos_importlog", new String[] { "data", "importstatus", "importurls.srcfile" },
				() -> new Control[] { urls(), FormFixture.keyed(new Toolbar(), "tbmain") }, ImportLogPlugin.class.getName());
		FormShowParameter listParameter = new FormShowParameter();
		listParameter.setFormId("il_bill");
		listParameter.setCustomParam("MainEntityId", "il_bill");
		IFormView list = FormFixture.show(listParameter);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_importlog");
		parameter.setParentPageId(list.getPageId());
		IFormView log = FormFixture.show(parameter);
		assertNull(AppCache.get("il_app").get("IMPT_SUSPEND_il_bill", String.class));

		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "btnsuspend");
		FormFixture.invoke(log, "tbmain", "itemClick", item);
		assertNotNull(AppCache.get("il_app").get("IMPT_SUSPEND_il_bill", String.class));
	}
}
