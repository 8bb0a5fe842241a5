package kd.bos.form.plugin.open.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;

/**
 * The API help text of an entity's operations, as the API doc page builds it.
 */
public class OperationDocTest {

	@BeforeClass
	public static void setUp() {
		MainEntityType type = new MainEntityType("opdoc_bill");
		type.registerProperty("id", Long.class, 0L, true);
		TextProp billno = new TextProp();
		billno.setName("billno");
		billno.setDisplayName(new LocaleString("Bill no"));
		type.registerSimpleProperty(billno);
		BasedataProp org = new BasedataProp();
		org.setName("org");
		type.registerComplexProperty(org);
		EntryType entry = new EntryType();
		entry.setName("entry");
		DecimalProp qty = new DecimalProp();
		qty.setName("qty");
		entry.registerSimpleProperty(qty);
		type.registerCollectionProperty(new EntryProp("entry", entry));
		EntityTypeFixture.register(type);
	}

	private static OperationDoc doc(String operate) {
		OperationDoc doc = OperationDocFactory.createOperationDoc(operate);
		doc.setEntityNumber("opdoc_bill");
		return doc;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void saveDocPostsASampleOfEveryFieldButTheKey() {
		OperationDoc doc = doc("save");
		assertTrue(doc.getResultStr().contains("kapi/sys/opdoc_bill/save?access_token={access_token}"));
		Map<String, Object> data = (Map<String, Object>) doc.getInvokeDataJSON().get("data");
		assertFalse(data.containsKey("id"));
		assertEquals("", data.get("billno"));
		assertEquals(Collections.singletonMap("number", ""), data.get("org"));
		List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("entry");
		assertEquals(1, rows.size());
		assertEquals(0, rows.get(0).get("qty"));
		List<Map<String, Object>> desc = (List<Map<String, Object>>) doc.getDecJsonDesc().getPropDesc();
		assertEquals("entry.qty", desc.get(3).get("key"));
	}

	@Test
	public void batchSavePostsTheSameRecordInAList() {
		Map<String, Object> batch = doc("batchsave").getInvokeDataJSON();
		assertEquals(Collections.singletonList(doc("save").getInvokeDataJSON().get("data")), batch.get("datas"));
	}

	@Test
	public void statusOperationsAreGetsByNumbersAndUnknownOnesKeepThePlaceholders() {
		String audit = doc("audit").getResultStr();
		assertTrue(audit.contains("Get"));
		assertTrue(audit.contains("kapi/sys/opdoc_bill/audit?numbers={numbers}&access_token={access_token}"));
		String other = doc("appendentryrows").getResultStr();
		assertTrue(other.contains("Post"));
		assertFalse(other.contains("opdoc_bill"));
	}
}
