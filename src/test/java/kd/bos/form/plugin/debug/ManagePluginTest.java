/*
 * Checks that the debug manage form reads an application cache entry into its code box when
 * getappcache is clicked.
 */
package kd.bos.form.plugin.debug;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.entity.cache.AppCache;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class ManagePluginTest {

	@Test
	public void anEntryOfAnAppCacheIsReadIntoTheCodeBox() {
		AppCache.get("mp_app").put("mp_key", "{\"a\":1}");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_debug_manage");
		IFormView view = FormFixture.show(parameter);

		view.getModel().setValue("cachetype", "mp_app");
		view.getModel().setValue("cacheparam", "mp_key");
		String actions = FormFixture.invoke(view, "getappcache", "click");
		// The cached JSON sits inside the serialized actions, so its quotes show up escaped, as
		// \"a\":1.
		assertTrue(actions, actions.contains("rediscache") && actions.contains("\\\"a\\\":1"));
	}
}
