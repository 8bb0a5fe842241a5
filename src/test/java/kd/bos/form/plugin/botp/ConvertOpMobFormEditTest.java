package kd.bos.form.plugin.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.list.ListShowParameter;

/**
 * The mobile draw wizard offers the source bills, then the visible rules of the chosen one, then gives back the rows
 * chosen in the list of the source bill; its errors are shown on the mobile error page.
 */
public class ConvertOpMobFormEditTest {

	@Test
	public void theRulesOfTheChosenSourceBillAreOfferedAndTheRowsChosenInItsListGivenBack() {
		ListOperationTest.returned.clear();
		IFormView wizard = open();
		String actions = String.valueOf(SerializationUtils.toJsonString(wizard.getActionResult()));
		assertTrue(actions, actions.contains("Source"));

		wizard.getModel().setValue("radiogroupfield", "botp_srcbill");
		actions = FormFixture.invoke(wizard, "nextstep1", "click");
		assertTrue(actions, actions.contains("Rule one") && !actions.contains("Rule two"));

		// the rule chosen, the list of the source bill gives back the rows chosen in it
		FormFixture.enter(wizard, "", "updateValue", "radiogroupfield1", "botp_srcbill_tgtbill");
		FormFixture.invoke(wizard, "nextstep2", "click");
		FormFixture.invoke(wizard, "mobilelistap", "endSelect", Arrays.asList("3261", "3262"));
		List<Object> pks = new ArrayList<>();
		for (ListSelectedRow row : (ListSelectedRowCollection) ListOperationTest.returned.get(1)) {
			pks.add(row.getPrimaryKeyValue());
		}
		assertEquals("[3261, 3262]", pks.toString());
	}

	@Test
	public void anErrorOfThePageIsShownOnTheMobileErrorPage() {
		IFormView wizard = open();
		// back from the rule step before that step ran: the page fails, and its error page opens under the licence,
		// which this machine does not hold
		String actions = FormFixture.invoke(wizard, "upstep1", "click");
		// for a guest the error page's anonymous control lets it past the licence check
		String user = RequestContext.get().getUserId();
		RequestContext.get().setUserId("-1");
		String guest;
		try {
			guest = FormFixture.invoke(wizard, "upstep1", "click");
		} finally {
			RequestContext.get().setUserId(user);
		}

		assertTrue(actions, actions.contains("没有可用的许可"));
		assertTrue(guest, guest.contains("\"formId\":\"bos_error_mobile\""));
	}

	/** The wizard of a draw on a new target bill's page, which hears what the wizard gives back. */
	private static IFormView open() {
		ConvertOpParameter op = new ConvertOpParameter();
		op.setOpType(ConvertOpType.Draw);
		op.setEntityNumber("botp_tgtbill");
		ConvertBill bill = new ConvertBill();
		bill.setEntityNumber("botp_srcbill");
		bill.setEntityName("Source");
		ConvertOpRule shown = new ConvertOpRule("botp_srcbill_tgtbill", "Rule one");
		shown.setVisibled(true);
		bill.getRules().add(shown);
		bill.getRules().add(new ConvertOpRule("cm_hidden", "Rule two"));
		op.getBills().add(bill);
		BillShowParameter target = new BillShowParameter();
		target.setFormId("botp_tgtbill");
		target.setStatus(OperationStatus.ADDNEW);
		IFormView targetView = FormFixture.show(target);
		FormFixture.invoke(targetView, "", "loadData");
		op.setTargetBillPageId(targetView.getPageId());
		MobileFormShowParameter parameter = new MobileFormShowParameter();
		parameter.setFormId("botp_convertop_mob");
		parameter.setParentPageId(targetView.getPageId());
		parameter.setCloseCallBack(new CloseCallBack(ListOperationTest.Receiver.class.getName(), "draw"));
		parameter.setCustomParam("opparam", SerializationUtils.toJsonString(op));
		parameter.setCustomParam("listFilterParameter", new DcJsonSerializer(Arrays.asList(
				OrmUtils.getDataEntityType(ListShowParameter.class))).serializeToString(new ListShowParameter(), null));
		parameter.setCustomParam("pageRow", 20);
		parameter.setCustomParam("callBackActionId", "draw");
		return FormFixture.show(parameter);
	}
}
