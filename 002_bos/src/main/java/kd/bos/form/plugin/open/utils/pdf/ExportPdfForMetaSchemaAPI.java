package kd.bos.form.plugin.open.utils.pdf;

import java.io.File;
import java.io.IOException;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Writes the PDF document of one API service: its basic data, header, query or body parameters
 * and response, from the service's saved entries.
 */
public class ExportPdfForMetaSchemaAPI {

	private static final String FORMID_API_SERVICE = "open_apiservice_new";

	private ExportPdfForMetaSchemaAPI() {
	}

	/**
	 * Writes the document of the API service into a temporary file and returns the file's path.
	 */
	public static String generatePdf(Long apiId) throws DocumentException, IOException {
		DynamicObject api = BusinessDataServiceHelper.loadSingle(apiId, FORMID_API_SERVICE);
		String filePath = File.createTempFile(apiId + "_", ".pdf").getAbsolutePath();
		Document doc = CreatePdfText.createPdf(filePath);
		try {
			CreatePdfText.createFile(doc, api.getString("httpmethod"),
					api.getDynamicObjectCollection("headerentryentity"),
					api.getDynamicObjectCollection("urlparamentryentity"),
					api.getDynamicObjectCollection("bodyentryentity"),
					api.getDynamicObjectCollection("respentryentity"), api);
		} finally {
			doc.close();
		}
		return filePath;
	}
}
