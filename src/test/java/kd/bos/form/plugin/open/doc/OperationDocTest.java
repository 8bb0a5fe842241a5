/*
 * Builds operation docs through OperationDocFactory for the botp_srcbill entity and checks the
 * request each one documents. The checks cover the save sample, the batch save that wraps that
 * sample, and the request method and URL of a status operation and of an operation with no
 * specific doc. The doc helper puts a user id on the request context before each doc is created.
 */
package kd.bos.form.plugin.open.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;


/**
 * The API help text of an entity's operations, as the API doc page builds it.
 */
public class OperationDocTest {

	private static OperationDoc doc(String operate) {
		RequestContext.getOrCreate().setUserId("1");
		OperationDoc doc = OperationDocFactory.createOperationDoc(operate);
		doc.setEntityNumber("botp_srcbill");
		return doc;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void saveDocPostsASampleOfEveryFieldButTheKey() {
		OperationDoc doc = doc("save");
		assertTrue(doc.getResultStr().contains("kapi/sys/botp_srcbill/save?access_token={access_token}"));
		// data is the sample body: the key id is left out, text fields come as empty strings, and
		// the entry entity holds one sample row whose quantity is the integer 0.
		Map<String, Object> data = (Map<String, Object>) doc.getInvokeDataJSON().get("data");
		assertFalse(data.containsKey("id"));
		assertEquals("", data.get("billno"));
		assertEquals("", data.get("billstatus"));
		List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("entryentity");
		assertEquals(1, rows.size());
		assertEquals(0, rows.get(0).get("qty"));
		List<Map<String, Object>> desc = (List<Map<String, Object>>) doc.getDecJsonDesc().getPropDesc();
		// The fifth described property, at index 4, is the entry's qty, named with its entry
		// prefix.
		assertEquals("entryentity.qty", desc.get(4).get("key"));
	}

	@Test
	public void batchSavePostsTheSameRecordInAList() {
		Map<String, Object> batch = doc("batchsave").getInvokeDataJSON();
		// The batch's datas must equal a one-element list holding the data of a separately built
		// save doc, so the two docs must produce equal samples.
		assertEquals(Collections.singletonList(doc("save").getInvokeDataJSON().get("data")), batch.get("datas"));
	}

	@Test
	public void statusOperationsAreGetsByNumbersAndUnknownOnesKeepThePlaceholders() {
		String audit = doc("audit").getResultStr();
		assertTrue(audit.contains("Get"));
		assertTrue(audit.contains("kapi/sys/botp_srcbill/audit?numbers={numbers}&access_token={access_token}"));
		// appendentryrows gets a Post text that keeps the placeholders instead of the entity
		// number.
		String other = doc("appendentryrows").getResultStr();
		assertTrue(other.contains("Post"));
		assertFalse(other.contains("botp_srcbill"));
	}
}
