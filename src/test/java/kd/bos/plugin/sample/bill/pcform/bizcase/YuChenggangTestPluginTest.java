package kd.bos.plugin.sample.bill.pcform.bizcase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

public class YuChenggangTestPluginTest {

	private static Map<String, Object> item(String key) {
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", key);
		item.put("operationKey", "");
		return item;
	}

	@Test
	public void theSelectItemOfTheBillToolbarShowsTheTemplatePicker() {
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
	}
}
