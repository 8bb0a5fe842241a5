package kd.bos.designer.botp;

import static kd.bos.designer.productmodel.BlackListPluginsTest.entry;
import static kd.bos.designer.productmodel.BlackListPluginsTest.open;
import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.operate.listop.ListOperationTest;

public class WriteBackRuleEditTest {

	@Test
	public void aNewWriteBackRuleIsCheckedAndSaved() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("wb");
		ListOperationTest.returned.clear();
		MainEntityType type = new MainEntityType(WriteBackRuleEdit.FormId_WriteBackRuleEdit);
		for (String field : new String[] { "name", "sourceentity", "targetentity", "op", "distribute", "closetype",
				"entryclosefield", "entryclosesuccess", "entryclosefail", "billclosefield", "billclosesuccess",
				"billclosefail", "excesscheck", "excesstrue", "excessfalse", "excessmessage", "closecheckcondition",
				"excesstypeselectcondition", "excesscheckcondition", "closecheckconditiondesc", "excesstypeselectconditiondesc",
				"excesscheckconditiondesc", "devtype", "masterid", "enable" }) {
			FieldProp prop = new FieldProp();
			prop.setName(field);
			type.registerSimpleProperty(prop);
		}
		EntryType formulas = entry(new String[] { "formula", "condition", "formulaid", "writetype", "sourcecommitfield",
				"sourcecommitfieldname", "disabled", "formuladesc", "conditiondesc" });
		formulas.setName("formulas");
		type.registerCollectionProperty(new EntryProp("formulas", formulas));
		IFormView view = open(type, () -> new Control[] { FormFixture.keyed(new Toolbar(), "bar_main") }, WriteBackRuleEdit.class,
				params());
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
