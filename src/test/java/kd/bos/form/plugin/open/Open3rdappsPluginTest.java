/*
 * Shows the third-party app form through the form fixture, clicks its key buttons and saves,
 * checking both the generated values and the stored columns. The first test checks a new app's
 * keys and the password rule on save. The second saves an app, reopens it by its primary key,
 * makes its keys again and reads the raw table row. Both set the account id on the request context
 * before the form is shown.
 */
package kd.bos.form.plugin.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

/**
 * A third-party app gets its keys made on a click, and saves with them; its system password must be complex.
 */
public class Open3rdappsPluginTest {

	@Test
	public void keysAreMadeOnAClickAndTheAppSavesWithThemUnderAComplexPasswordOnly() {
		RequestContext.getOrCreate().setAccountId("local"); // as the user logged in to it
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("open_3rdapps");
		IFormView view = FormFixture.show(parameter);

		FormFixture.invoke(view, "publickey", "click");
		view = FormFixture.current(view);
		// The public key field holds Base64 text of exactly 16 bytes, which is 24 Base64
		// characters.
		assertEquals(16, Base64.getDecoder().decode((String) view.getModel().getValue("publickey")).length);
		// Clicking the security key button fills the private key and also sets the asymmetric JWT
		// flag, as the next two assertions expect.
		FormFixture.invoke(view, "securitypublickey", "click");
		view = FormFixture.current(view);
		assertNotNull(view.getModel().getValue("securityprivatekey"));
		assertTrue((Boolean) view.getModel().getValue("jwtasymmetic"));

		// An eight-character password mixing both cases, a digit and a symbol still fails the
		// save, so the complexity rule asks for more than these character kinds.
		view.getModel().setValue("syspwd", "short1A!");
		assertFalse(view.invokeOperation("save").isSuccess());
		// The failure reason is read from the serialized action result, whose text must name the
		// system password.
		String actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("系统密码"));

		// with its JWT key pair, under a complex password, the app saves
		view.getModel().setValue("number", "app3rd");
		view.getModel().setValue("name", "App 3rd");
		view.getModel().setValue("syspwd", "Complex-Pass-2024!");
		assertTrue(SerializationUtils.toJsonString(view.getActionResult()), view.invokeOperation("save").isSuccess());
	}

	/** Keys made again on a saved app, whose system password is left as it is, are stored encoded like the first ones. */
	@Test
	public void keysMadeAgainOnASavedAppAreStoredEncoded() {
		RequestContext.getOrCreate().setAccountId("local");
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("open_3rdapps_new");
		IFormView view = FormFixture.show(parameter);
		FormFixture.invoke(view, "publickey", "click");
		view = FormFixture.current(view);
		view.getModel().setValue("number", "app3rdnew");
		view.getModel().setValue("name", "App 3rd new");
		view.getModel().setValue("syspwd", "Complex-Pass-2024!");
		assertTrue(SerializationUtils.toJsonString(view.getActionResult()), view.invokeOperation("save").isSuccess());

		parameter = new BillShowParameter();
		parameter.setFormId("open_3rdapps_new");
		// Reopening by the saved app's primary key makes the next clicks act on a stored record,
		// not a new one.
		parameter.setPkId(view.getModel().getDataEntity().getPkValue());
		view = FormFixture.show(parameter);
		FormFixture.invoke(view, "publickey", "click");
		FormFixture.invoke(view, "securitypublickey", "click");
		view = FormFixture.current(view);
		assertTrue(SerializationUtils.toJsonString(view.getActionResult()), view.invokeOperation("save").isSuccess());
		// The three raw columns are each cut to their first five characters and joined with
		// spaces, so each must begin with {aes}; with no row the lambda returns null and the
		// assertion fails.
		assertEquals("{aes} {aes} {aes}", DB.query(DBRoute.base, "SELECT fpublickey, fsecuritypublickey, fsecurityprivatekey FROM t_open_3rdapps"
				+ " WHERE fnumber = ?", new Object[] { "app3rdnew" }, rs -> rs.next() ? rs.getString(1).substring(0, 5) + " "
						+ rs.getString(2).substring(0, 5) + " " + rs.getString(3).substring(0, 5) : null));
	}
}
