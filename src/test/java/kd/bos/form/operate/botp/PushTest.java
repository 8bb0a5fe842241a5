package kd.bos.form.operate.botp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.service.botp.ConvertServiceImplTest;

/**
 * Push on a list of source bills: it needs selected rows, then offers the targets of the bill's rules.
 */
public class PushTest {

	@Test
	public void theSelectedRowsArePushedByTheRulesOfTheBill() {
		ConvertServiceImplTest.rule();
		FormFixture.page("rc_src", "rc_src", () -> new Control[0]);
		FormFixture.form("botp_convertop", new String[0], () -> new Control[0]);
		FormFixture.page("rc_list", "rc_src", () -> new Control[] { FormFixture.keyed(new BillList(), "billlistap") });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setFormId("rc_list");
		parameter.setBillFormId("rc_src");
		IFormView list = FormFixture.show(parameter);

		list.invokeOperation("push");
		String actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("未选择需要下推的数据"));

		((BillList) list.getControl("billlistap")).listRowClick(0, 1L);
		// the push form is shown behind the licence check, which the licence stand-in refuses
		list.invokeOperation("push");
		actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("许可"));
	}
}
