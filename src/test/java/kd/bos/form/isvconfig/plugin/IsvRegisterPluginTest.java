/*
 * Drives the ISV registration form. register picks value 1 of the radio group, types the id and
 * clicks OK, and stored reads the id back from T_BAS_ISV. The test empties that table first and,
 * in finally, empties it again and saves the ISV info read at the start, so later tests see it
 * whatever the outcome.
 */
package kd.bos.form.isvconfig.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ISVInfo;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.isv.ISVService;

/**
 * A developer id entered by hand is checked against its rule, stored, and replaced only once the user confirms.
 */
public class IsvRegisterPluginTest {

	private static String register(IFormView view, String isv) {
		// Takes the view FormFixture reports as current, so each call works on the page the
		// previous click left.
		view = FormFixture.current(view);
		view.getModel().setValue("radiogroupfield", "1");
		view.getModel().setValue("textfieldisv1", isv);
		return FormFixture.invoke(view, "btnok", "click");
	}

	private static String stored() {
		return DB.query(DBRoute.meta, "select FISVID from T_BAS_ISV", rs -> rs.next() ? rs.getString(1) : null);
	}

	@Test
	public void aValidIdIsStoredAndAnotherReplacesItOnlyOnConfirmation() {
		ISVInfo seeded = ISVService.getISVInfo();
		DB.execute(DBRoute.meta, "delete from T_BAS_ISV");
		try {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("bos_isvregister");
			IFormView view = FormFixture.show(parameter);

			// An id starting with a digit is refused with the rule's message, and nothing is
			// stored.
			assertTrue(register(view, "1abc").contains("开发商标识必须使用小写字母"));
			assertEquals(null, stored());
			register(view, "ab12");
			assertEquals("ab12", stored());

			// With an id already stored, a new one is not written yet: the reply asks for
			// confirmation under rebuildIsvCallBack.
			assertTrue(register(view, "cd").contains("rebuildIsvCallBack"));
			assertEquals("ab12", stored());
			// Answering Yes to that callback is what writes cd.
			FormFixture.invoke(view, "", "afterConfirm", "rebuildIsvCallBack", MessageBoxResult.Yes.getValue(), "");
			assertEquals("cd", stored());
		} finally {
			DB.execute(DBRoute.meta, "delete from T_BAS_ISV");
			ISVService.save(seeded);
		}
	}
}
