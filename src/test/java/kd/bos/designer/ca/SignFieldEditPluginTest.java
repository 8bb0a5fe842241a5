package kd.bos.designer.ca;

import static kd.bos.designer.productmodel.BlackListPluginsTest.baseType;
import static kd.bos.designer.productmodel.BlackListPluginsTest.open;
import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.listop.ListOperationTest;

public class SignFieldEditPluginTest {

	@Test
	public void theSignSchemeOfABillWithoutBillParametersIsReturnedOnceConfirmed() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("sf");
		ListOperationTest.returned.clear();
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS T_BD_SIGNSCHEME (FID BIGINT PRIMARY KEY, FFORMNUMBER VARCHAR,"
				+ " FORGID BIGINT, FSIGNFIELD VARCHAR, FSIGNOPERATE VARCHAR, FVERIFYOPERATE VARCHAR, FBIZAPPID VARCHAR)");
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_sf_form (fid VARCHAR PRIMARY KEY, fnumber VARCHAR)");
		DB.execute(DBRoute.meta, "MERGE INTO t_sf_form KEY (fid) VALUES ('bos_watermark', 'bos_watermark')");
		BasedataEntityType forms = baseType("sf_form", "t_sf_form", "number");
		MainEntityType type = new MainEntityType("bd_signfieldedit");
		for (String field : new String[] { "isenablesignorg", "org", "signfield", "signoperate", "verifyoperate" }) {
			FieldProp prop = new FieldProp();
			prop.setName(field);
			type.registerSimpleProperty(prop);
		}
		BasedataProp formObject = new BasedataProp();
		formObject.setName("formobject");
		formObject.setBaseEntityId(forms.getName());
		formObject.setComplexType(forms);
		type.registerComplexProperty(formObject);
		Map<String, Object> scheme = params("Signfield", Arrays.asList(params("Id", "text"), params("Id", "level")),
				"Signoperate", "submit", "Verifyoperate", "audit");
		IFormView view = open(type, () -> new Control[] { FormFixture.keyed(new BasedataEdit(), "formobject"),
				FormFixture.keyed(new TextEdit(), "signfield"), FormFixture.keyed(new TextEdit(), "signoperate"),
				FormFixture.keyed(new TextEdit(), "verifyoperate"), FormFixture.keyed(new Button(), "btnok") },
				SignFieldEditPlugin.class, params("formNumber", "bos_watermark", "value", Collections.singletonList(scheme)));
		assertEquals("text,level", view.getModel().getValue("signfield"));

		((Button) view.getControl("btnok")).click();
		// the bill has no bill parameters: the user confirms saving anyway
		FormFixture.invoke(view, "", "afterConfirm", "continue_save", MessageBoxResult.Yes.getValue(), "");

		@SuppressWarnings("unchecked")
		Map<String, Object> returned = (Map<String, Object>) ListOperationTest.returned.get(1);
		assertEquals("bos_watermark", ((DynamicObject) returned.get("formobject")).getString("number"));
	}
}
