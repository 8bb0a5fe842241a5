/*
 * Drives the sample bill's org field as the client does. It seeds two orgs, picks the second one
 * by id, and checks that the reply holds the clear-bill prompt. It then answers that prompt with
 * Yes through afterConfirm, using the prompt's callback id, on the same page, and expects a reset
 * with org 7102 bound.
 */
package kd.bos.form.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;

/** The main organisation of the sample bill: choosing another one asks first, and a yes makes the bill anew under it. */
public class MainOrgEditTest {

	@Test
	public void aConfirmedChangeMakesTheBillAnewUnderTheNewOrg() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("mo-session");
		// MERGE with KEY upserts, so a rerun against the same database finds the same two orgs
		// rather than failing on a duplicate id.
		DB.execute(DBRoute.basedata, "MERGE INTO T_ORG_ORG (FID, FNUMBER, FNAME) KEY (FID) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { 7101, "O1", "Org 1", 7102, "O2", "Org 2" });
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		IFormView view = FormFixture.show(parameter);

		// The reply to picking org 7102 must carry the prompt that changing the org clears the
		// bill.
		String asked = FormFixture.invoke(view, "org", "setItemByIdFromClient", Collections.singletonList("7102"));
		assertTrue(asked, asked.contains("组织切换，将清除单据信息"));
		String answered = FormFixture.invoke(view, "", "afterConfirm", "exchange_org_clear", MessageBoxResult.Yes.getValue(), "");

		assertTrue(answered, answered.contains("reset"));
		// getPkValue is compared with a long literal, so the id read back must be the Long 7102.
		assertEquals(7102L, ((DynamicObject) FormFixture.current(view).getModel().getValue("org")).getPkValue());
	}
}
