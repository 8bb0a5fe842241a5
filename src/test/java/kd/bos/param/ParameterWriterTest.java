/*
 * Tests that bill and app parameters written by ParameterWriter come back from ParameterReader,
 * from SystemParamServiceImpl and from a reopened parameter page. Each test sets user "1" and an
 * account id of its own in the request context before its first parameter call.
 */
package kd.bos.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.mservice.sysparam.SystemParamServiceImpl;

public class ParameterWriterTest {

	/** The parameters of the operations' bill. */
	@Test
	public void aSavedBillParameterIsMergedAndReadBackPastTheCaches() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setAccountId("pw_acct");

		// This first save stores only maxreturndata, so the read straight after it must return the
		// written value.
		ParameterWriter.saveBillParameter("opf_bill", Collections.singletonMap("maxreturndata", 500));
		assertEquals(500, ParameterReader.getBillParameter("opf_bill").getInt("maxreturndata"));
		// The second save carries only isviewbill, yet the read below still finds maxreturndata at
		// 500, so a save merges its map into the stored parameters instead of replacing them.
		ParameterWriter.saveBillParameter("opf_bill", Collections.singletonMap("isviewbill", true));
		assertEquals(500, ParameterReader.getBillParameter("opf_bill").getInt("maxreturndata"));
		assertTrue(ParameterReader.getBillParameter("opf_bill").getBoolean("isviewbill"));
	}

	/** The sample source bill's parameters: the template's defaults until one is saved. */
	@Test
	public void theSampleSourceBillsParameterIsReadAsSaved() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setAccountId("pw_bill_acct");
		SystemParamServiceImpl service = new SystemParamServiceImpl();
		// Nothing has been saved for demo_bill1 under this account yet, so the value read here is
		// the template's default.
		assertEquals(Boolean.FALSE, service.getBillParameter("demo_bill1", "isviewbill"));
		ParameterWriter.saveBillParameter("demo_bill1", Collections.singletonMap("isviewbill", true));
		try {
			assertEquals(Boolean.TRUE, service.getBillParameter("demo_bill1", "isviewbill"));
		} finally {
			// Resets isviewbill to false even when the assertion fails, so any later read of the
			// sample bill under this account sees the default again.
			ParameterWriter.saveBillParameter("demo_bill1", Collections.singletonMap("isviewbill", false));
		}
	}

	/** The sample app's parameter saved for the default organisation is read back for it, under the app's view. */
	@Test
	public void anAppsParameterSavedForAnOrgIsReadForIt() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setAccountId("pw_app_acct");
		// An entity of the demo_appparam form's type; once set, it is serialized with a binder of
		// that same type into the JSON string that the writer takes.
		DynamicObject param = ParameterUtils.serializeToDataEntity("", "demo_appparam");
		param.set("textparam", "kept");
		// The same five key arguments appear in every read below, so each read addresses the entry
		// this call wrote.
		ParameterWriter.saveSystemParameter(null, "demo", "15", 100000L, 0L,
				new DcJsonSerializer(new DynamicObjectSerializationBinder(param.getDynamicObjectType())).serializeToString(param, null));

		assertEquals("kept", ParameterReader.loadSystemParameterFromCache(null, "demo", "15", 100000L, 0L).get("textparam"));
		// The service's cached load must return the same value as ParameterReader's.
		assertEquals("kept", new SystemParamServiceImpl().loadSystemParameterFromCache(null, "demo", "15", 100000L, 0L).get("textparam"));
	}

	/** The sample app's parameter page, opened by its form id as the client opens a form, saves what is entered and reopens with it. */
	@Test
	public void theAppsParameterPageSavesWhatIsEnteredAndReopensWithIt() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setAccountId("pw_page_acct");
		Map<String, Object> open = new HashMap<>(Collections.singletonMap("formId", "demo_appparam"));
		FormFixture.enter(FormFixture.show(FormShowParameter.createFormShowParameter(open)), "btnsave", "click", "textparam", "entered");

		// The page's save lands under the same key arguments that the direct write uses in the
		// previous test.
		assertEquals("entered", ParameterReader.loadSystemParameterFromCache(null, "demo", "15", 100000L, 0L).get("textparam"));
		open.put("formId", "demo_appparam");
		// A fresh show of the same form loads the saved value into its model.
		assertEquals("entered", FormFixture.show(FormShowParameter.createFormShowParameter(open)).getModel().getValue("textparam"));
	}
}
