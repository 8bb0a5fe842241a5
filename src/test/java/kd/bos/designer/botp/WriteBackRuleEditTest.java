package kd.bos.designer.botp;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Toolbar;
import kd.bos.form.operate.listop.ListOperationTest;

public class WriteBackRuleEditTest {

	@Test
	public void aNewWriteBackRuleIsCheckedAndSaved() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("wb");
		ListOperationTest.returned.clear();
		IFormView view = FormFixture.dialog("bos_list", WriteBackRuleEdit.FormId_WriteBackRuleEdit, params());
		Toolbar bar = view.getControl("bar_main");

		bar.itemClick(params("itemKey", "btnsave"));
		String actions = view.getActionResult().toString();
		assertEquals(actions, true, actions.contains("请设置源单"));

		view.getModel().setValue("name", "wb rule");
		view.getModel().setValue("sourceentity", "bos_user");
		view.getModel().setValue("targetentity", "bos_user");
		bar.itemClick(params("itemKey", "btnsave"));

		assertEquals(view.getActionResult().toString(), Boolean.TRUE, ListOperationTest.returned.get(1));
	}
}
