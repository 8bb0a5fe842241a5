package kd.bos.form.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.mservice.form.FormServiceImpl;

/**
 * The city field of the sample bill: a click lists the cities, typing in its search box lists the enabled cities whose
 * spelling matches, and the picked city is the field's value, shown with its province; on a mobile page the mobile
 * city list picks it.
 */
public class CityEditTest {

	@Test
	public void aClickOrASearchListsTheCitiesAndOneIsPicked() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("ce-session");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_country (fid, fname) KEY (fid) VALUES (?, ?), (?, ?)",
				new Object[] { 1000001, "Home", 1000002, "Abroad" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_admindivision KEY (fid) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?),"
				+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { 1, 1000001, "H", "Hill", "H", "hill", "H", "0", "1", 0, 2, 1000001, "BT", "Bay Town", "BT", "baytown", "H!BT",
				"1", "1", 1, 3, 1000001, "BS", "Bayside", "BS", "bayside", "H!BS", "1", "0", 1, 4, 1000002, "BP", "Bayport", "BP", "bayport",
				"BP", "1", "1", 0 });
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		IFormView view = FormFixture.show(parameter);

		String actions = FormFixture.invoke(view, "city", "getCitySearchList", 0, "bay");

		assertTrue(actions, actions.contains("setCitySearchList") && actions.contains("Bay Town")
				&& actions.contains("\"province\":\"Hill\"") && !actions.contains("Bayside") && !actions.contains("Bayport"));
		actions = FormFixture.invoke(view, "city", "click");
		assertTrue(actions, actions.contains("responseCityList") && actions.contains("Bay Town"));
		// typed in the field, its look-up list of the base data lists the matching divisions, and one is picked by id
		actions = FormFixture.invoke(view, "city", "getLookUpList", Arrays.asList("", "Bay"));
		assertTrue(actions, actions.contains("[\"2\",\"BT\",\"Bay Town\"]") && actions.contains("[\"4\",\"BP\",\"Bayport\"]"));
		assertTrue(FormFixture.invoke(view, "city", "setItemByIdFromClient", Arrays.asList("4")).contains("[4,\"Bayport\",\"4\""));
		// one match more than a page (10) leaves it for the next page; exactly a page is listed whole, with no next page
		for (int i = 10; i <= 20; i++) {
			DB.execute(DBRoute.basedata, "MERGE INTO t_bd_admindivision KEY (fid) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { 9000 + i, 1000001, "LK" + i, "Lookup " + i, "LK", "lookup", "LK", "1", "1", 0 });
		}
		actions = FormFixture.invoke(view, "city", "getLookUpList", Arrays.asList("", "Lookup"));
		assertTrue(actions, actions.contains("\"LK19\"") && !actions.contains("\"LK20\"") && actions.contains("\"next\":true"));
		DB.execute(DBRoute.basedata, "DELETE FROM t_bd_admindivision WHERE fid = ?", new Object[] { 9020 });
		actions = FormFixture.invoke(view, "city", "getLookUpList", Arrays.asList("", "Lookup"));
		assertTrue(actions, actions.contains("\"LK19\"") && actions.contains("\"next\":false"));

		actions = new FormServiceImpl().batchInvokeAction(view.getPageId(), "[{\"key\":\"\",\"methodName\":\"updateValue\","
				+ "\"args\":[],\"postData\":[{},[{\"k\":\"city\",\"v\":\"2\"}]]}]");
		assertTrue(actions, actions.contains("[2,\"Bay Town\",\"2\",\"\",\"Hill\"]"));

		// on the bill's mobile page the field opens the mobile city list, behind the licence check, whose city picked
		// is the field's value, and none picked clears it
		MobileBillShowParameter mobile = new MobileBillShowParameter();
		mobile.setFormId("bos_controlsample_mob");
		IFormView page = FormFixture.show(mobile);
		assertTrue(FormFixture.invoke(page, "city", "click").contains("许可"));
		IFormView list = cityList(page);
		actions = FormFixture.invoke(list, "citylist", "onSearch", "bay", "t1");
		assertTrue(actions, actions.contains("\"name\":\"Bay Town\"") && actions.contains("\"province\":\"Hill\""));
		FormFixture.invoke(list, "citylist", "endSelect", Collections.singletonList("2"));
		assertEquals("Bay Town", ((DynamicObject) FormFixture.current(page).getModel().getValue("city")).getString("name"));
		FormFixture.invoke(cityList(page), "citylist", "endSelect", Collections.emptyList());
		assertNull(FormFixture.current(page).getModel().getValue("city"));
	}

	/** The mobile city list as the city field of the page opens it. */
	private static IFormView cityList(IFormView page) {
		MobileFormShowParameter parameter = new MobileFormShowParameter();
		parameter.setFormId("bos_mobilecitylist");
		parameter.setCustomParam("islookup", Boolean.TRUE);
		parameter.setCustomParam("entityId", "bd_admindivision");
		CloseCallBack callBack = new CloseCallBack();
		callBack.setControlKey("city");
		return FormFixture.dialog(page, parameter, callBack);
	}
}
