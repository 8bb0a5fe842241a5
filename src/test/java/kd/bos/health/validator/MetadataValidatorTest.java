/*
 * Health validators check a form's metadata XML and return HealthResult entries. A field rule
 * reports each bad field by id, as a field result with the remove repair, against the form's
 * number. The name and number rules return null when nothing is wrong, and otherwise one result
 * with its type, repair class and, for names, the form that shows the repair. Each test parses the
 * same XML afresh, and only the form number and name differ.
 */
package kd.bos.health.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.junit.Test;

import kd.bos.health.validate.HealthMetaDataResult;
import kd.bos.health.validate.HealthResult;
import kd.bos.health.validate.HealthValidateMetaData;

public class MetadataValidatorTest {

	/** A form with one good and one bad field of each kind the field rules look at. */
	private static final String ENTITY_XML = "<EntityMetadata><Items>"
			+ "<ItemClassTypeField><Id>f1</Id><Key>itemtype</Key><BaseEntityId>bd_x</BaseEntityId></ItemClassTypeField>"
			+ "<ItemClassTypeField><Id>f2</Id><Key>itemtype2</Key></ItemClassTypeField>"
			+ "<QtyField><Id>f3</Id><Key>qty</Key><UnitFieldId>f9</UnitFieldId></QtyField>"
			+ "<QtyField><Id>f4</Id><Key>qty2</Key></QtyField>"
			+ "<SubEntryEntity><Id>f5</Id><Key>subentry</Key></SubEntryEntity>"
			+ "<UserAvatarField><Id>f6</Id><Key>avatar</Key><RefBaseFieldId>f7</RefBaseFieldId></UserAvatarField>"
			+ "<MulBasedataField><Id>f8</Id><Key>users</Key></MulBasedataField>"
			+ "<MulBasedataField><Id>f10</Id><Key>users2</Key><BaseEntityId></BaseEntityId></MulBasedataField>"
			+ "<MulBasedataField oid=\"x\"><Id>f11</Id><Key>inherited</Key></MulBasedataField>"
			+ "</Items></EntityMetadata>";

	/**
	 * Parses the shared XML on each call and wraps its root element with the given number and
	 * name.
	 */
	private static HealthValidateMetaData form(String number, String name) throws DocumentException {
		return new HealthValidateMetaData(number, name, DocumentHelper.parseText(ENTITY_XML).getRootElement());
	}

	@Test
	public void fieldRulesReportEachBadFieldForRemoval() throws DocumentException {
		HealthValidateMetaData form = form("demo_bill", "单据");
		// f1 has BaseEntityId and passes; f2 has none and is reported. The same pattern holds for
		// the quantity fields, where f4 lacks UnitFieldId.
		assertField(new MulTypeBaseDataValidator().execute(form), "f2");
		assertField(new QTYFieldValidator().execute(form), "f4");
		// The one subentry entity, f5, is reported.
		assertField(new SubEntryEntityValidator().execute(form), "f5");
		// The avatar field gives no result, although f7 names no field in the XML.
		assertTrue(new UserAvatarFieldValidator().execute(form).isEmpty());
		// A field without BaseEntityId and one with a blank BaseEntityId; the one with an oid is skipped.
		List<HealthResult> results = new MulBaseDataValidator().execute(form);
		// Results follow the field order in the XML: the missing BaseEntityId first, then the
		// blank one, each text prefixed by the field key.
		assertEquals(2, results.size());
		assertEquals("users:多选基础资料不能为空", results.get(0).getReturnText());
		assertEquals("users2:多选基础资料关联为空", results.get(1).getReturnText());
	}

	@Test
	public void nameRulesFlagForbiddenWordsAndClean() throws DocumentException {
		// This name gives exactly one name result, pointing at bos_namerepair and NameRepair.
		List<HealthResult> name = new NameValidator().execute(form("demo_bill", "测试单据（旧）"));
		assertEquals(1, name.size());
		HealthMetaDataResult result = (HealthMetaDataResult) name.get(0);
		assertEquals("name", result.getType());
		assertEquals("bos_namerepair", result.getShowFormId());
		assertEquals("kd.bos.health.repair.NameRepair", result.getRepairClass());
		// A name without findings gives null, not an empty list.
		assertNull(new NameValidator().execute(form("demo_bill", "采购订单")));
		// The number rule looks at the number, not the name.
		assertNull(new NumberValidator().execute(form("demo_bill", "测试单据")));
		// demo_bill passes the number rule and demo_bill2 gives one result, whatever the name.
		assertEquals(1, new NumberValidator().execute(form("demo_bill2", "采购订单")).size());
	}

	/**
	 * Checks the one result of a field rule against the expected field id and the remove repair.
	 */
	private static void assertField(List<HealthResult> results, String fieldId) {
		assertEquals(1, results.size());
		HealthMetaDataResult result = (HealthMetaDataResult) results.get(0);
		assertEquals("field", result.getType());
		assertEquals(fieldId, result.getMetadataField());
		assertEquals("kd.bos.health.repair.FieldRemoveRepair", result.getRepairClass());
		assertEquals("demo_bill", result.getNumber());
	}
}
