package kd.bos.metadata.billlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataDaoTest;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;

public class BillLayoutReaderTest {

	/** The layout's field controls with what the entity says of their fields: must-input and type. */
	@Test
	public void aLayoutsFieldsCarryTheirMustInputFromTheEntity() {
		RequestContext.getOrCreate().setUserId("1");
		AbstractMetadata[] bill = MetadataDaoTest.bill("kdtest_lay", "fname", "fnote");
		FormMetadata form = (FormMetadata) bill[0];
		EntityMetadata entity = (EntityMetadata) bill[1];
		((TextField) entity.getFieldByKey("kdtest_lay_text0")).setMustInput(true);
		for (int i = 0; i < 2; i++) {
			FieldAp ap = new FieldAp();
			ap.setId("kdtest_lay_ap" + i);
			ap.setKey("kdtest_lay_text" + i);
			ap.setName(new LocaleString("text" + i));
			ap.setParentId("kdtest_lay_root");
			ap.setFieldId("kdtest_lay_t" + i);
			form.getItems().add(ap);
		}
		Map<String, Object> result = new MetadataWriter("BillFormModel").save(bill);
		assertEquals(result.toString(), Boolean.TRUE, result.get("success"));

		Map<String, LayoutControlInfo> infos = BillLayoutReader.getFullControlInfos("kdtest_lay");
		assertTrue(infos.get("kdtest_lay_text0").isMustInput());
		assertFalse(infos.get("kdtest_lay_text1").isMustInput());
		assertEquals("TextField", infos.get("kdtest_lay_text1").getFieldType());
	}
}
