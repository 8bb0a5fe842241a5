package kd.bos.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.metadata.dao.MetadataDaoTest;
import kd.bos.metadata.dao.MetadataWriter;

/**
 * A form saved by the designer reaches the form engine through the form metadata cache: its config
 * and its controls, read from the stored runtime metadata.
 */
public class FormMetadataCacheTest {

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
		FormMetadataCache.setFormMetadataProvide(null);
	}

	@Test
	public void aSavedFormIsServedWithItsConfigAndControls() {
		new MetadataWriter("BillFormModel").save(MetadataDaoTest.bill("kdtest_fmc", "ftext"));

		FormConfig config = FormMetadataCache.getFormConfig("kdtest_fmc");

		assertEquals("kdtest_fmc", config.getEntityTypeId());
		assertEquals("kdtest_fmc", config.getCaption().toString());
		assertNotNull(FormMetadataCache.getRootControl("kdtest_fmc"));
	}
}
