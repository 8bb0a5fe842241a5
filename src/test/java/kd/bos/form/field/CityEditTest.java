package kd.bos.form.field;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.mservice.form.FormServiceImpl;

/**
 * The city field of the sample bill: a click lists the cities, typing in its search box lists the enabled cities whose
 * spelling matches, and the picked city is the field's value, shown with its province.
 */
public class CityEditTest {

	@Test
	public void aClickOrASearchListsTheCitiesAndOneIsPicked() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("ce-session");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_country (fid, fname) KEY (fid) VALUES (?, ?), (?, ?)",
				new Object[] { 1000001, "Home", 1000002, "Abroad" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_admindivision KEY (fid) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?),"
				+ " (?, ?, ?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { 1, 1000001, "H", "Hill", "H", "hill", "H", "0", "1", 2, 1000001, "BT", "Bay Town", "BT", "baytown", "H!BT",
				"1", "1", 3, 1000001, "BS", "Bayside", "BS", "bayside", "H!BS", "1", "0", 4, 1000002, "BP", "Bayport", "BP", "bayport",
				"BP", "1", "1" });
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		IFormView view = FormFixture.show(parameter);

		String actions = FormFixture.invoke(view, "city", "getCitySearchList", 0, "bay");

		assertTrue(actions, actions.contains("setCitySearchList") && actions.contains("Bay Town")
				&& actions.contains("\"province\":\"Hill\"") && !actions.contains("Bayside") && !actions.contains("Bayport"));
		actions = FormFixture.invoke(view, "city", "click");
		assertTrue(actions, actions.contains("responseCityList") && actions.contains("Bay Town"));

		actions = new FormServiceImpl().batchInvokeAction(view.getPageId(), "[{\"key\":\"\",\"methodName\":\"updateValue\","
				+ "\"args\":[],\"postData\":[{},[{\"k\":\"city\",\"v\":\"2\"}]]}]");
		assertTrue(actions, actions.contains("[2,\"Bay Town\",\"2\",\"\",\"Hill\"]"));
	}
}
