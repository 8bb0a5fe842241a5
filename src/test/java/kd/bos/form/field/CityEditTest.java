package kd.bos.form.field;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

/** The city field of the sample bill: typing in its search box lists the enabled cities whose spelling matches. */
public class CityEditTest {

	@Test
	public void aSearchListsTheEnabledCitiesOfTheCountryThatMatch() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("ce-session");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_country (fid, fname) KEY (fid) VALUES (1000001, 'Home'), (1000002, 'Abroad')");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_admindivision KEY (fid) VALUES"
				+ " (1, 1000001, 'H', 'Hill', 'H', 'hill', 'H', '0', '1'),"
				+ " (2, 1000001, 'BT', 'Bay Town', 'BT', 'baytown', 'H!BT', '1', '1'),"
				+ " (3, 1000001, 'BS', 'Bayside', 'BS', 'bayside', 'H!BS', '1', '0'),"
				+ " (4, 1000002, 'BP', 'Bayport', 'BP', 'bayport', 'BP', '1', '1')");
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		IFormView view = FormFixture.show(parameter);

		String actions = FormFixture.invoke(view, "city", "getCitySearchList", 0, "bay");

		assertTrue(actions, actions.contains("setCitySearchList") && actions.contains("Bay Town")
				&& actions.contains("\"province\":\"Hill\"") && !actions.contains("Bayside") && !actions.contains("Bayport"));
	}
}
