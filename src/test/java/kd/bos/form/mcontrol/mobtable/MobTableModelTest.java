package kd.bos.form.mcontrol.mobtable;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

/** The sample bill's mobile form shows the entry rows of the bill in its mobile table, each cell as the entry grid's field shows it. */
public class MobTableModelTest {

	@Test
	public void theMobileFormShowsTheEntryRowsOfItsBillInItsTable() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_bos_controlsample (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 6101, "MT-1" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_bos_controlsample_e KEY (fentryid) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { 6111, 6101, 1, "first", 6112, 6101, 2, "second" });
		MobileBillShowParameter parameter = new MobileBillShowParameter();
		parameter.setFormId("bos_controlsample_mob");
		parameter.setPkId(6101L);
		IFormView view = FormFixture.show(parameter);

		String actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("\"rowcount\":2"));
		assertTrue(actions, actions.contains("[1,2,null,null,\"second\",{},{},{},{}]"));
	}
}
