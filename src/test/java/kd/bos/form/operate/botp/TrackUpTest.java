package kd.bos.form.operate.botp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.service.botp.ConvertServiceImplTest;

/**
 * Tracking up from a list of bills needs selected rows, tells when they have no source bills, and
 * shows the tracker of the sources the links name.
 */
public class TrackUpTest {

	@Test
	public void theSelectedBillsAreTrackedToTheirSources() {
		ConvertServiceImplTest.rule();
		// the bill's table as its deployment registers it for the links between bills
		DB.execute(DBRoute.meta, "MERGE INTO T_META_ENTITYINFO (FENTRYID, FID, FENTITYKEY, FTABLEID) KEY (FENTRYID)"
				+ " VALUES ('tu_rc_src', 'rc_src', 'rc_src', 9501), ('tu_rc_tgt', 'rc_tgt', 'rc_tgt', 9502)");
		FormFixture.page("rc_src", "rc_src", () -> new Control[0]);
		FormFixture.form("botp_lookuptracker", new String[0], () -> new Control[0]);
		FormFixture.page("tu_list", "rc_src", () -> new Control[] { FormFixture.keyed(new BillList(), "billlistap") });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setFormId("tu_list");
		parameter.setBillFormId("rc_src");
		IFormView list = FormFixture.show(parameter);

		list.invokeOperation("trackup");
		String actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("请选择需要联查的数据"));

		((BillList) list.getControl("billlistap")).listRowClick(0, 1L);
		list.invokeOperation("trackup");
		actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("没有关联数据"));

		DB.execute(DBRoute.basedata, "INSERT INTO T_BOTP_BillTracker (FSTableId, FSBillId, FTTableId, FTBillId) VALUES (9502, 5, 9501, 1)");
		list.invokeOperation("trackup");
		actions = SerializationUtils.toJsonString(list.getActionResult());
		// the tracker of the source bills is shown behind the licence check, which the licence stand-in refuses
		assertTrue(actions, actions.contains("许可"));
	}
}
