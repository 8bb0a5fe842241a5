package kd.bos.designer.botp;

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

public class ConvertRuleEditTest {

	private static int rules() {
		return DB.query(DBRoute.meta, "SELECT count(*) FROM T_BOTP_CONVERTRULE WHERE FSOURCEENTITYNUMBER = 'bos_watermark'"
				+ " AND FTARGETENTITYNUMBER = 'bas_uitheme'", rs -> rs.next() ? rs.getInt(1) : -1);
	}

	@Test
	public void aNewRuleAddedToTheTreeIsSavedWithTheOthers() {
		// the rules of two bills that have none yet, changed by the administrator, who may design rules
		IFormView view = FormFixture.dialog("bos_list", "botp_convertrule", params("SourceBill", "bos_watermark",
				"TargetBill", "bas_uitheme", "checkRightAppId", "bpm"));
		assertEquals("the blank rule made for them is saved", 1, rules());
		RequestContext.get().setUserId("100");
		Toolbar bar = view.getControl("tbar_main");

		// disabled rules are saved unchecked, before their fields are mapped
		view.getModel().setValue("fenabled", false);
		bar.itemClick(params("itemKey", "btnnewrule"));
		view.getModel().setValue("fname", "cr rule");
		view.getModel().setValue("fenabled", false);
		bar.itemClick(params("itemKey", "btnsave"));

		String actions = view.getActionResult().toString();
		assertTrue(actions, actions.contains("保存成功"));
		assertEquals(2, rules());
	}
}
