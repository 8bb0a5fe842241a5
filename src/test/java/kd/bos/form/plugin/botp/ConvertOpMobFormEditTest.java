package kd.bos.form.plugin.botp;

import static kd.bos.form.FormFixture.keyed;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Steps;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileList;

/**
 * The mobile draw wizard offers the source bills, then the visible rules of the chosen one.
 */
public class ConvertOpMobFormEditTest {

	@Test
	public void theRulesOfTheChosenSourceBillAreOffered() {
		FormFixture.form("cm_target", new String[0], () -> new Control[0]);
		FormFixture.form("cm_wizard", new String[] { "radiogroupfield", "radiogroupfield1" },
				() -> new Control[] { keyed(new MobileList(), "mobilelistap"), keyed(new Steps(), "stepsap"),
						keyed(new Container(), "cardentryrowap"), keyed(new Container(), "cardentryrowap1"),
						keyed(new Button(), "nextstep1") },
				ConvertOpMobFormEdit.class.getName());
		ConvertOpParameter op = new ConvertOpParameter();
		op.setOpType(ConvertOpType.Draw);
		op.setEntityNumber("cm_target");
		ConvertBill bill = new ConvertBill();
		bill.setEntityNumber("cm_src");
		bill.setEntityName("Source");
		ConvertOpRule shown = new ConvertOpRule("cm_rule", "Rule one");
		shown.setVisibled(true);
		bill.getRules().add(shown);
		bill.getRules().add(new ConvertOpRule("cm_hidden", "Rule two"));
		op.getBills().add(bill);
		FormShowParameter target = new FormShowParameter();
		target.setFormId("cm_target");
		IFormView targetView = FormFixture.show(target);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("cm_wizard");
		parameter.setParentPageId(targetView.getPageId());
		parameter.setCustomParam("opparam", SerializationUtils.toJsonString(op));
		parameter.setCustomParam("listFilterParameter", new DcJsonSerializer(Arrays.asList(
				OrmUtils.getDataEntityType(ListShowParameter.class))).serializeToString(new ListShowParameter(), null));
		parameter.setCustomParam("pageRow", 20);
		IFormView wizard = FormFixture.show(parameter);
		String actions = String.valueOf(SerializationUtils.toJsonString(wizard.getActionResult()));
		assertTrue(actions, actions.contains("Source"));

		wizard.getModel().setValue("radiogroupfield", "cm_src");
		actions = FormFixture.invoke(wizard, "nextstep1", "click");
		assertTrue(actions, actions.contains("Rule one") && !actions.contains("Rule two"));
	}
}
