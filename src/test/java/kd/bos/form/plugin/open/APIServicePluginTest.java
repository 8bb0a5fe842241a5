package kd.bos.form.plugin.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

/**
 * A new custom service gets its JSON header rows, and its request address takes the number of the app it is opened for
 * and the service's number; a new form
 * service on a sample bill's operation takes the bill's app and its address, and is saved enabled.
 */
public class APIServicePluginTest {

	private static IFormView newService(String type) {
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("open_apiservice_new");
		parameter.setCustomParam("apiservicetype", type);
		// the app the guide (APIServiceGuidePlugin) passes on
		parameter.setCustomParam("appId", "demo");
		return FormFixture.show(parameter);
	}

	@Test
	public void theAddressOfACustomServiceTakesItsNumber() {
		IFormView view = newService("2");
		assertEquals("/app/demo/{serviceName}", view.getModel().getValue("urlformat"));
		assertEquals("application/json", view.getModel().getValue("headervalue", 0));

		view.getModel().setValue("number", "asp_svc");
		assertEquals("/app/demo/asp_svc", view.getModel().getValue("urlformat"));
	}

	@Test
	public void aNewFormServiceTakesItsBillsAppAndIsSaved() {
		IFormView view = newService("0");
		FormFixture.enter(view, "", "updateValue", "bizobject", "demo_bill2");
		FormFixture.enter(view, "", "updateValue", "operation", "save", "number", "asp_bill2_save", "name", "asp");
		Map<String, Object> save = new HashMap<>();
		save.put("itemKey", "bar_save");
		save.put("operationKey", "save");
		String saved = FormFixture.invoke(view, "tbmain", "itemClick", save);

		assertTrue(saved, saved.contains("\"type\":\"success\""));
		assertEquals("demo /sys/demo_bill2/save 1", DB.query(DBRoute.basedata, "SELECT FAPPID, FURLFORMAT, FENABLE FROM T_OPEN_APISERVICE"
				+ " WHERE FNUMBER = ?", new Object[] { "asp_bill2_save" },
				rs -> rs.next() ? rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) : null));
	}
}
