/*
 * Checks MetadataService against a bill saved once before the tests. It covers loading the bill's
 * runtime entity and form as JSON, rebuilding the sample forms by name and by app, and the layout
 * of the bill's import template. The service comes from ServiceFactory and is shared through the
 * static field.
 */
package kd.bos.service.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.metadata.dao.MetadataDaoTest;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.service.ServiceFactory;

public class MetadataServiceImplTest {

	private static MetadataService service;

	@BeforeClass
	public static void save() {
		RequestContext.getOrCreate().setUserId("1");
		new MetadataWriter("BillFormModel").save(MetadataDaoTest.bill("msi_bill", "ftext"));
		service = ServiceFactory.getService(MetadataService.class);
	}

	@Test
	public void runtimeEntityAndFormOfASavedBillAreLoaded() {
		String entity = service.loadEntityMeta("msi_bill");
		// ftext is the field alias given to MetadataDaoTest.bill when the bill was saved.
		assertTrue(entity, entity.contains("\"Alias\":\"ftext\""));
		String config = service.loadFormConfig("msi_bill");
		assertTrue(config, config.contains("\"EntityTypeId\":\"msi_bill\""));
	}

	/** The shipped sample bills, then all forms of their app. */
	@SuppressWarnings("unchecked")
	@Test
	public void formsAndAppsAreRebuilt() {
		Map<String, Object> result = service.rebuildRunTimeFormMetas(Arrays.asList("demo_bill1", "demo_bill2"));
		assertTrue(result.toString(), result.get("success").toString().contains("demo_bill2: BUILD SUCCESSFUL"));
		// An empty failed list prints as [], so any failed form makes the strings differ.
		assertEquals("[]", result.get("failed").toString());
		// rebuildByApps returns a map keyed by app, and its demo entry has the same success and
		// failed shape.
		result = (Map<String, Object>) service.rebuildByApps(true, Arrays.asList("demo")).get("demo");
		assertTrue(result.toString(), result.get("success").toString().contains("demo_bill1: BUILD SUCCESSFUL"));
		assertEquals("[]", result.get("failed").toString());
	}

	@Test
	public void importTemplateLayoutListsTheFieldsOfTheBill() {
		String layout = service.getExportWriter("msi_bill", 0, null, null);
		assertTrue(layout, layout.contains("\"fields\":[\"msi_bill_text0\"]"));
		assertTrue(layout, layout.contains("\"DisplayName\":\"text0\""));
	}
}
