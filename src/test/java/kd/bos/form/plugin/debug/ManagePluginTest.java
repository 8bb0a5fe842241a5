package kd.bos.form.plugin.debug;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.entity.cache.AppCache;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.Control;

public class ManagePluginTest {

	@Test
	public void anEntryOfAnAppCacheIsReadIntoTheCodeBox() {
		FormFixture.form("mp_debug", new String[] { "cachetype", "cacheparam" },
				() -> new Control[] { FormFixture.keyed(new Button(), "getappcache"),
						FormFixture.keyed(new CodeEdit(), "rediscache") },
				ManagePlugin.class.getName());
		AppCache.get("mp_app").put("mp_key", "{\"a\":1}");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("mp_debug");
		IFormView view = FormFixture.show(parameter);

		String actions = FormFixture.invoke(view, "getappcache", "click");
		assertTrue(actions, actions.contains("appnumber is null"));
		view = FormFixture.current(view);
		view.getModel().setValue("cachetype", "mp_app");
		view.getModel().setValue("cacheparam", "mp_key");
		actions = FormFixture.invoke(view, "getappcache", "click");
		assertTrue(actions, actions.contains("rediscache") && actions.contains("\\\"a\\\":1"));
	}
}
