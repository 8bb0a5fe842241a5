/*
 * Builds in-memory service data for a POST API: a header row, an empty set of URL parameters, a
 * two-level body and a one-row response. CreatePdfText writes this data into a temporary PDF. The
 * text of every page is then read back to find the service's name, address, header and JSON
 * samples. The rows helper makes the dynamic rows each section takes, with a field named id as the
 * primary key.
 */
package kd.bos.form.plugin.open.utils.pdf;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The PDF document of a POST API, as the API list exports it.
 */
public class CreatePdfTextTest {

	/**
	 * Each field is registered as an Object property, and only a field named id is flagged as the
	 * key. Values are set by position, with row[i] going to fields[i], so every values array needs
	 * at least as many entries as there are fields. Passing no values gives an empty collection,
	 * as used for the URL parameters.
	 */
	private static DynamicObjectCollection rows(String[] fields, Object[]... values) {
		DynamicObjectType type = new DynamicObjectType("row");
		for (String field : fields) {
			type.registerProperty(field, Object.class, null, "id".equals(field));
		}
		DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
		for (Object[] row : values) {
			DynamicObject obj = new DynamicObject(type);
			for (int i = 0; i < fields.length; i++) {
				obj.set(fields[i], row[i]);
			}
			rows.add(obj);
		}
		return rows;
	}

	@Test
	public void aPostApiDocumentListsItsParametersAndTheirJsonSamples() throws Exception {
		DynamicObjectType apiType = new DynamicObjectType("open_apiservice");
		apiType.registerProperty("name", OrmLocaleValue.class, null, false);
		apiType.registerProperty("discription", OrmLocaleValue.class, null, false);
		apiType.registerProperty("urlformat", String.class, null, false);
		DynamicObject api = new DynamicObject(apiType);
		api.set("name", new OrmLocaleValue("zh_CN", "Save orders"));
		api.set("urlformat", "/kapi/app/sal/ordersave");
		DynamicObjectCollection head = rows(new String[] { "headername", "headervalue", "headerdes" },
				new Object[] { "Content-Type", "application/json", "type" });
		// The body is a tree linked by pid. orders (id 1, pid 0) is a top-level Array and billno
		// (pid 1) is its child, which is why the sample comes out as
		// "orders":[{"billno":"SO-001"}].
		DynamicObjectCollection body = rows(new String[] { "id", "pid", "paramname", "paramtype", "must", "example", "bodyparamdes" },
				new Object[] { 1L, 0L, "orders", "Array", "1", "", "" },
				new Object[] { 2L, 1L, "billno", "String", "1", "SO-001", "no" });
		// status has pid 0, so it sits at the top of the response sample, where its example true
		// is expected quoted, as a string.
		DynamicObjectCollection response = rows(new String[] { "id", "pid", "respparamname", "respparamtype", "respparammust", "respexample", "respdes" },
				new Object[] { 3L, 0L, "status", "Boolean", "1", "true", "ok" });
		File file = File.createTempFile("api", ".pdf");
		file.deleteOnExit();

		Document doc = CreatePdfText.createPdf(file.getAbsolutePath());
		CreatePdfText.createFile(doc, "1", head, rows(new String[] { "urlparamname" }), body, response, api);
		// The document is closed before it is read, so the PDF is complete on disk when PdfReader
		// opens it.
		doc.close();

		PdfReader reader = new PdfReader(file.getAbsolutePath());
		StringBuilder text = new StringBuilder();
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(page));
		}
		// All whitespace is stripped from the page text, so the checks do not depend on how the
		// PDF breaks lines or spaces words; that is why the name is looked for as "Saveorders".
		String content = text.toString().replaceAll("\\s+", "");
		assertTrue(content.contains("Saveorders"));
		assertTrue(content.contains("/kapi/app/sal/ordersave"));
		assertTrue(content.contains("Content-Type"));
		assertTrue(content.contains("\"orders\":[{\"billno\":\"SO-001\"}]"));
		assertTrue(content.contains("\"status\":\"true\""));
	}
}
