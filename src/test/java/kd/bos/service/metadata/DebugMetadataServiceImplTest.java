/*
 * Checks that DebugMetadataServiceImpl gives an error text for user 1 and, once metadata.debug is
 * true, returns the saved bill's runtime entity as XML; the property is cleared afterward.
 */
package kd.bos.service.metadata;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.metadata.dao.MetadataDaoTest;
import kd.bos.metadata.dao.MetadataWriter;

public class DebugMetadataServiceImplTest {

	@Test
	public void runtimeMetadataIsShownOnlyInDebugModeOrToAnAdmin() {
		RequestContext.getOrCreate().setUserId("1");
		new MetadataWriter("BillFormModel").save(MetadataDaoTest.bill("dms_bill", "ftext"));

		String refused = new DebugMetadataServiceImpl().getEntityMetadata("dms_bill");
		// Without the property the answer is a text containing error:, not the metadata.
		assertTrue(refused, refused.contains("error:"));

		System.setProperty("metadata.debug", "true");
		try {
			String entity = new DebugMetadataServiceImpl().getEntityMetadata("dms_bill");
			assertTrue(entity, entity.contains("<FieldName>ftext</FieldName>"));
		} finally {
			System.clearProperty("metadata.debug");
		}
	}
}
