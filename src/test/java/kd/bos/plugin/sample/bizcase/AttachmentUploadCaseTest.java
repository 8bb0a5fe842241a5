/*
 * Starts the web server on a free port, logs in over HTTP for an access token, and points the
 * upload sample at the server's upload address and at a temporary workbook through system
 * properties. The sample's printed answer is captured from standard output, and the file is
 * downloaded again by PATH and compared byte for byte. The same path is then given to the import
 * dialog as a pre-installed file; the import task must end with four rows and no failures and
 * leave bill UP-1 with two entry rows.
 */
package kd.bos.plugin.sample.bizcase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.mvc.export.ImportDataTaskTest;
import kd.bos.mvc.export.ReportExportDataTaskTest;
import kd.bos.web.WebServer;

/**
 * The upload sample run against the started program, its setting pointing it there with a logged-in user's token: the
 * workbook it posts is stored at the path it names, answered with that path, returned by the attachment link of the
 * path, and imported from the import dialog as a pre-installed file.
 */
public class AttachmentUploadCaseTest {

	/**
	 * The sample is expected to answer with this path; the download and the import both read the
	 * file from it.
	 */
	private static final String PATH = "201911/test01/test_mul111/images/Xy33MSKdjaD0CSzgsh/1121.png";

	@Test
	public void theSampleStoresItsFileWhereTheDownloadAndTheImportReadIt() throws Exception {
		// The workbook comes from the import test's template with prefix UP, which the last check
		// looks for as bill UP-1.
		byte[] book = ImportDataTaskTest.template("UP");
		File file = File.createTempFile("upload", ".xlsx");
		// The temporary workbook is removed when the JVM exits.
		file.deleteOnExit();
		Files.write(file.toPath(), book);
		// Port 0 lets the server take any free port, which is read back from its first connector.
		Server server = WebServer.start(0);
		String url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		try {
			// The login posts tenant and account ids as JSON and reads access_token from the data
			// object of the answer.
			HttpURLConnection login = (HttpURLConnection) new URL(url + "api/upgradeLogin.do").openConnection();
			login.setDoOutput(true);
			try (OutputStream body = login.getOutputStream()) {
				body.write("{\"tenantid\":\"local\",\"accountId\":\"local\"}".getBytes(StandardCharsets.UTF_8));
			}
			String token = JSON.parseObject(IOUtils.toString(login.getInputStream(), StandardCharsets.UTF_8))
					.getJSONObject("data").getString("access_token");
			// The upload address carries the token in its query string; both properties are
			// cleared in the finally block.
			System.setProperty("attachment.upload.url", url + "attachment/upload.do?access_token=" + token + "&");
			System.setProperty("attachment.upload.file", file.getPath());
			// Output is redirected only around the sample's call, so the buffer holds just what
			// the sample printed; the finally block restores it if the call throws.
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			new AttachmentUploadCase().upload();
			System.setOut(out);
			// The download sends the token as a request header instead of in the query.
			HttpURLConnection download = (HttpURLConnection) new URL(url + "attachment/download.do?path=" + PATH).openConnection();
			download.setRequestProperty("access_token", token);
			assertArrayEquals(book, IOUtils.toByteArray(download.getInputStream()));
		} finally {
			// Restored, cleared and stopped even on failure, so later tests do not see the
			// redirected output, the properties or a running server.
			System.setOut(out);
			System.clearProperty("attachment.upload.url");
			System.clearProperty("attachment.upload.file");
			server.stop();
		}
		// Checked after the output is restored: the sample must have printed exactly a JSON object
		// with the stored path.
		assertEquals("{\"url\":\"" + PATH + "\"}", printed.toString("UTF-8").trim());

		RequestContext.getOrCreate().setUserId("1");
		// Clicking row 0 of the dialog's entry starts importing the pre-installed file found at
		// PATH.
		FormFixture.invoke(ImportDataTaskTest.importDialog(Collections.singletonMap("PreInsFiles",
				Collections.singletonList(Collections.singletonMap("url", PATH)))), "entryentity", "entryRowClick", 0);
		// The highest task id is taken as the task that the click started.
		Long taskId = DB.query(DBRoute.basedata, "SELECT MAX(fid) FROM t_bas_importtask", rs -> rs.next() ? rs.getLong(1) : null);
		// The task's end data must report four rows with no failures.
		assertTrue(ReportExportDataTaskTest.ended(taskId.toString()).getData().contains("\"total\":4,\"failed\":0"));
		assertEquals(Integer.valueOf(2), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_demo_bill2_e e JOIN t_demo_bill2 b"
				+ " ON e.fid = b.fid WHERE b.fbillno = ?", new Object[] { "UP-1" }, rs -> rs.next() ? rs.getInt(1) : 0));
	}
}
