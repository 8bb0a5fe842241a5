package kd.bos.form.field;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

/** A city field of a page: typing in its search box lists the enabled cities whose spelling matches. */
public class CityEditTest {

	/** The countries and the administrative divisions (cities among them) of the base data. */
	private static void divisions() {
		MainEntityType country = new MainEntityType("bd_country");
		country.setAlias("t_ce_country");
		country.setDBRouteKey(DBRoute.basedata.getRouteKey());
		country.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		country.registerProperty("name", String.class, null, false).setAlias("fname");
		EntityTypeFixture.register(country);
		MainEntityType division = new MainEntityType("bd_admindivision");
		division.setAlias("t_ce_division");
		division.setDBRouteKey(DBRoute.basedata.getRouteKey());
		division.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		division.registerProperty("country", Long.class, 0L, false).setAlias("fcountryid");
		for (String field : new String[] { "name", "simplespell", "fullspell", "number", "longnumber", "iscity", "enable" }) {
			division.registerProperty(field, String.class, null, false).setAlias("f" + field);
		}
		EntityTypeFixture.register(division);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_ce_country (fid BIGINT PRIMARY KEY, fname VARCHAR)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_ce_division (fid BIGINT PRIMARY KEY, fcountryid BIGINT,"
				+ " fname VARCHAR, fsimplespell VARCHAR, ffullspell VARCHAR, fnumber VARCHAR, flongnumber VARCHAR,"
				+ " fiscity VARCHAR, fenable VARCHAR)");
		DB.execute(DBRoute.basedata, "MERGE INTO t_ce_country KEY (fid) VALUES (1000001, 'Home'), (1000002, 'Abroad')");
		DB.execute(DBRoute.basedata, "MERGE INTO t_ce_division KEY (fid) VALUES"
				+ " (1, 1000001, 'Hill', 'H', 'hill', 'H', 'H', '0', '1'),"
				+ " (2, 1000001, 'Bay Town', 'BT', 'baytown', 'BT', 'H!BT', '1', '1'),"
				+ " (3, 1000001, 'Bayside', 'BS', 'bayside', 'BS', 'H!BS', '1', '0'),"
				+ " (4, 1000002, 'Bayport', 'BP', 'bayport', 'BP', 'BP', '1', '1')");
	}

	@Test
	public void aSearchListsTheEnabledCitiesOfTheCountryThatMatch() {
		divisions();
		FormFixture.form("ce_page", new String[] { "city" }, () -> {
			CityEdit city = FormFixture.keyed(new CityEdit(), "city");
			city.setFieldKey("city");
			return new Control[] { city };
		});
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("ce_page");
		IFormView view = FormFixture.show(parameter);

		String actions = FormFixture.invoke(view, "city", "getCitySearchList", 0, "bay");

		assertTrue(actions, actions.contains("setCitySearchList") && actions.contains("Bay Town")
				&& actions.contains("\"province\":\"Hill\"") && !actions.contains("Bayside") && !actions.contains("Bayport"));
	}
}
