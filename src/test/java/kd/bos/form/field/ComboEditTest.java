package kd.bos.form.field;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.mservice.form.FormServiceImpl;

/**
 * The combo fields of the sample bill take only the values of their items; another value posted is refused. A multi
 * value is kept wrapped in commas.
 */
public class ComboEditTest {

	@BeforeClass
	public static void login() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("ce-session");
	}

	/** The page's post of a value typed into the field, as the client sends it. */
	private static String post(IFormView view, String key, String value) {
		return new FormServiceImpl().batchInvokeAction(view.getPageId(), "[{\"key\":\"\",\"methodName\":\"updateValue\",\"args\":[],"
				+ "\"postData\":[{},[{\"k\":\"" + key + "\",\"v\":\"" + value + "\"}]]}]");
	}

	/** Posts the two values one after the other to the field of a new sample bill; its value then. */
	private static Object posted(String key, String value, String other) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		IFormView view = FormFixture.show(parameter);
		post(view, key, value);
		post(view, key, other);
		return FormFixture.current(view).getModel().getValue(key);
	}

	@Test
	public void onlyValuesOfTheItemsArePosted() {
		assertEquals("B", posted("combo", "B", "X"));
		assertEquals("A", posted("combo", "B", "A"));
	}

	@Test
	public void aMultiValueIsRefusedWhenOneOfItsItemsIsUnknown() {
		assertEquals(",A,B,", posted("mulcombo", "A,B", "A,X"));
	}

	@Test
	public void aMultiValuePostedWithItsCommasIsSavedAndLoadedAsItIs() {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		IFormView view = FormFixture.show(parameter);
		post(view, "mulcombo", ",A,B,");
		FormFixture.invoke(view, "", "contextMenuClick", "menu", "m.save");
		parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		parameter.setPkId(FormFixture.current(view).getModel().getDataEntity().getPkValue());
		assertEquals(",A,B,", FormFixture.show(parameter).getModel().getValue("mulcombo"));
	}
}
