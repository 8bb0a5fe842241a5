/*
 * Imports the same certificate twice through the user credentials list's import button, with the
 * certificate details passed as the item's certInfo. The second import must be refused with
 * "已存在该证书" (the certificate exists), leaving exactly one enabled row with serial number SN-1.
 */
package kd.bos.designer.ca;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Toolbar;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.IFormController;

public class UserCredentialsListPluginTest {

	@Test
	public void aCertificateReadByTheClientIsImportedOnce() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("uc");
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("bd_usercredentials");
		parameter.setAppId("health");
		IFormView view = FormFixture.show(parameter);
		view.getService(IFormController.class).registerListener();
		Toolbar bar = view.getControl("toolbarap");

		// Both passes send identical details. The validity runs from 0 to 86400000 ms, one day
		// from the epoch.
		for (int i = 0; i < 2; i++) {
			bar.itemClick(params("itemKey", "bar_import", "certInfo", params("serialNumber", "SN-1", "publicKey", "PK",
					"certName", "me", "issuer", "CA", "certIssuer", "Root CA", "begin", 0L, "end", 86400000L)));
		}

		String actions = view.getActionResult().toString();
		assertTrue(actions, actions.contains("已存在该证书"));
		assertEquals(1, (int) DB.query(DBRoute.basedata, "SELECT count(*) FROM t_bd_usercredentials WHERE fnumber = ? AND fenable = ?",
				new Object[] { "SN-1", "1" },
				rs -> rs.next() ? rs.getInt(1) : -1));
	}
}
