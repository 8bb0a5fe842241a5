/*
 * Tests FileKit's helpers on a temp folder: making folders, writing files, zipping from a named
 * subfolder and deleting. It also checks the export path built for the sample app.
 */
package kd.bos.designer.earlywarn.warn.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

public class FileKitTest {

	@Test
	public void exportedFilesAreZippedFromTheNamedFolderOn() throws Exception {
		File root = Files.createTempDirectory("filekit").toFile();
		// The layout is root/t9/datamodel/1.0; the zip is taken from t9, so entry names start at
		// datamodel.
		String dir = root + File.separator + "t9" + File.separator + "datamodel" + File.separator + "1.0";
		FileKit.mkdirs(dir);
		FileKit.writeFile(new File(dir, "a.xml"), "<a/>");
		// The second write to a.xml replaces the first, so the zip holds <b/>.
		FileKit.writeFile(new File(dir, "a.xml"), "<b/>");
		File zip = new File(root, "out.zip");

		FileKit.zipFile(new File(root, "t9"), "datamodel", zip);

		List<String> entries = new ArrayList<>();
		try (ZipFile zipFile = new ZipFile(zip)) {
			for (ZipEntry entry : Collections.list(zipFile.entries())) {
				entries.add(entry.getName() + "=" + new String(IOUtils.toByteArray(zipFile.getInputStream(entry)), "UTF-8"));
			}
		}
		FileKit.deleteFile(root);
		// There is a single entry, named by its path from datamodel with the platform separator.
		// deleteFile has removed the root together with its contents.
		assertEquals("[datamodel" + File.separator + "1.0" + File.separator + "a.xml=<b/>]", entries.toString());
		assertEquals(false, root.exists());
	}

	/** An app's files are exported under its version: the sample app's, 1.0. */
	@Test
	public void anAppIsExportedUnderItsVersion() {
		// The trace id t9 appears in the export path between the app number and datamodel.
		RequestContext.getOrCreate().setTraceId("t9");
		String path = FileKit.getExportPath(AppMetaServiceHelper.loadAppMetadataFromCacheById("demo", false), "warn");
		String sep = File.separator;
		assertTrue(path, path.endsWith(sep + "demo" + sep + "t9" + sep + "datamodel" + sep + "1.0" + sep + "main" + sep + "demo" + sep + "warn"));
	}
}
