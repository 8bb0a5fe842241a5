package kd.bos.form.plugin.aduitlog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * The detail of an audit log lists each changed field of the bill with its old and new value, under
 * the field's name.
 */
public class AduitLogDetailPluginTest {

	@Test
	public void theChangedFieldsOfTheBillAreListed() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_aduitlog (fid, fbizobj, fmodifybillid, fmodifycontent) KEY (fid) VALUES (3171, 'botp_srcbill', '1', ?)",
				new Object[] { "{\"c\":\"botp_srcbill\",\"billno\":{\"c\":\"billno\",\"o\":\"A-1\",\"n\":\"A-2\"}}" });
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_aduit_log_detail");
		parameter.setCustomParam("pkId", 3171L);
		IFormView view = FormFixture.show(parameter);

		assertEquals(1, view.getModel().getEntryRowCount("treeentryentity"));
		assertEquals("单据编号：", view.getModel().getValue("before", 0));
		assertEquals("A-1", view.getModel().getValue("bv", 0));
		assertEquals("A-2", view.getModel().getValue("av", 0));
	}
}
