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
import kd.bos.list.ListShowParameter;

/**
 * The suspend button of an import's log asks the running import of the list's bill to stop, through its app's cache.
 */
public class ImportLogPluginTest {

	@Test
	public void suspendingFlagsTheImportOfTheBill() {
		ListShowParameter listParameter = new ListShowParameter();
		listParameter.setBillFormId("botp_srcbill");
		listParameter.setCustomParam("MainEntityId", "botp_srcbill");
		IFormView list = FormFixture.show(listParameter);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_importlog");
		parameter.setParentPageId(list.getPageId());
		IFormView log = FormFixture.show(parameter);
		assertNull(AppCache.get("botp").get("IMPT_SUSPEND_botp_srcbill", String.class));

		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "btnsuspend");
		FormFixture.invoke(log, "tbmain", "itemClick", item);
		assertNotNull(AppCache.get("botp").get("IMPT_SUSPEND_botp_srcbill", String.class));
	}
}
