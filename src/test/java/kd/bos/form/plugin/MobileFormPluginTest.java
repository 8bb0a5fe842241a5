/*
 * Two tests open the bos_mobileform page. The first passes a bill's form id and primary key, with
 * seeded mobile settings naming billno for that form. The second passes only a configuration id.
 * Both check the bill's values in the shown model, including an entry row in the second.
 */
package kd.bos.form.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Collections;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.plugin.utils.MobileFormInfo;

/**
 * The mobile form shows a bill with the fields that the bill's mobile settings name, and the bill's values in them.
 */
public class MobileFormPluginTest {

	@Test
	public void theBillIsShownWithTheFieldsItsMobileSettingsName() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_botp_srcbill (fid, fbillno, fbillstatus) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 3231, "MF-1", "A" });
		// Config header: number MF for bill type botp_srcbill.
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_mobileformconfig (fid, fnumber, fbilltype) KEY (fid) VALUES (?, ?, ?)",
				new Object[] { 3232, "MF", "botp_srcbill" });
		// One entry row, keyed by fentryid and linked by fid 3232, naming the billno field with
		// font size 14.
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_mobileformconfig_e (fentryid, fid, fseq, ffieldkey, ffontsize) KEY (fentryid)"
				+ " VALUES (?, ?, ?, ?, ?)", new Object[] { 32321, 3232, 1, "billno", 14 });
		MobileFormInfo info = new MobileFormInfo();
		// An empty list, so no number is left out of view.
		info.setDisVisbleNumber(Collections.emptyList());
		MobileFormShowParameter parameter = new MobileFormShowParameter();
		parameter.setFormId("bos_mobileform");
		parameter.setCustomParam("businessNumber", "botp_srcbill");
		// The primary key is passed as a String, not a number.
		parameter.setCustomParam("businessPkId", "3231");
		parameter.setCustomParam("closeCallBack", info);
		IFormView view = FormFixture.show(parameter);

		// The value comes from the seeded bill 3231.
		assertEquals("MF-1", view.getModel().getValue("billno"));
		assertNotNull(view.getControl("billno"));
	}

	@Test
	public void theShippedConfigurationShowsItsBillWithTheEntryRows() {
		// Only the bill and its entries are seeded here; config 1701 must already exist and point
		// at bos_controlsample.
		DB.execute(DBRoute.basedata, "MERGE INTO t_bos_controlsample (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 3201, "MF-2" });
		// One statement inserts two entry rows, seq 1 "first" and seq 2 "second".
		DB.execute(DBRoute.basedata, "MERGE INTO t_bos_controlsample_e (fentryid, fid, fseq, fname) KEY (fentryid)"
				+ " VALUES (?, ?, ?, ?), (?, ?, ?, ?)", new Object[] { 32011, 3201, 1, "first", 32012, 3201, 2, "second" });
		MobileFormShowParameter parameter = new MobileFormShowParameter();
		parameter.setFormId("bos_mobileform");
		parameter.setCustomParam("mobileConfigId", 1701L);
		IFormView view = FormFixture.show(parameter);

		assertEquals("MF-2", view.getModel().getValue("billno"));
		// Entry row indexes start at 0, so index 1 is seq 2.
		assertEquals("second", view.getModel().getValue("name", 1));
	}
}
