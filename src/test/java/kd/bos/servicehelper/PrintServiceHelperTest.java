/*
 * Tests three print helpers: merging PDFs built in memory, copying a bill's print template into a
 * new one, and sending a print job to a printer registered just before. The merge test builds its
 * inputs with the private pdf helper, which puts each string on a page of its own, so page order
 * and page text can be checked together. The other two tests set user id 1 on the current request
 * context before calling the helpers.
 */
package kd.bos.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.PrintMetadata;

public class PrintServiceHelperTest {

	@Test
	public void mergesEveryPageOfEachPdfInOrder() throws Exception {
		// Two inputs, the first with pages a1 and a2 and the second with b1, so a merge that keeps
		// input order and every page gives three pages reading a1, a2, b1.
		PdfReader merged = new PdfReader(PrintServiceHelper.mergeMultiPdf(Arrays.asList(pdf("a1", "a2"), pdf("b1"))));
		assertEquals(3, merged.getNumberOfPages());
		PdfTextExtractor text = new PdfTextExtractor(merged);
		// Each page's text is trimmed before joining, so only the paragraph text is compared;
		// joined with single spaces the expected result is exactly "a1 a2 b1".
		assertEquals("a1 a2 b1", text.getTextFromPage(1).trim() + " " + text.getTextFromPage(2).trim() + " "
				+ text.getTextFromPage(3).trim());
	}

	/** The sample bill's print template, copied by this data center's developer, is a template of the bill with the bill's fields to print. */
	@Test
	public void aCopyOfTheBillsTemplateIsATemplateOfTheBill() {
		RequestContext.getOrCreate().setUserId("1");
		Map<String, Object> copied = PrintServiceHelper.copyPrintMetadata("demo_bill1_print", "demo", "demo_unit",
				"kdtest_print_copy", new LocaleString("copy"));
		// The whole result map is the failure message, so a failed copy shows everything the
		// helper returned besides the success flag.
		assertEquals(copied.toString(), Boolean.TRUE, copied.get("success"));
		String id = (String) copied.get("id");
		// The template info row must tie the new template id to demo_bill1, the bill of the source
		// template; the lambda gives null when no row exists, which fails the equality.
		assertEquals("demo_bill1", DB.query(DBRoute.meta, "select FBILLFORMID from T_BAS_PRINTTPLINFO where FPRINTTPLID = ?",
				new Object[] { id }, rs -> rs.next() ? rs.getString(1) : null));
		// Reads the stored copy back through the metadata layer and serializes the entity tree of
		// its design view; billno found there shows the bill's fields came along.
		String design = SerializationUtils.toJsonString(((PrintMetadata) MetadataDao.readMeta(id, MetaCategory.Form))
				.buildDesignMeta("zh_CN").get("entitytree"));
		assertTrue(design, design.contains("billno"));
	}

	@Test
	public void aBillIsPrintedOnTheGivenPrinterWithoutABillId() {
		RequestContext.getOrCreate().setUserId("1");
		// Registers a print service and syncs one printer under it, so printer_print names a
		// printer that has just been set up when the job is created.
		DispatchServiceHelper.invokeBOSService("PrintService", "registerService", "acct_print", "svc_print", "client");
		DispatchServiceHelper.invokeBOSService("PrintService", "syncPrinter", "svc_print",
				Collections.singletonMap("printer_print", "printer"));
		// The first argument is a page id, not a bill id; the job is expected to be accepted with
		// no bill given.
		assertTrue(PrintServiceHelper.createPrintJob("page1", "demo_bill1", "demo_bill1_print", "printer_print"));
	}

	/**
	 * Builds an in-memory PDF with one page per argument. newPage before each add keeps one string
	 * per page, and on the still-empty first page it adds nothing; close must come before
	 * toByteArray, because the writer finishes the PDF on close.
	 */
	private static byte[] pdf(String... pages) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter.getInstance(document, out);
		document.open();
		for (String page : pages) {
			document.newPage();
			document.add(new Paragraph(page));
		}
		document.close();
		return out.toByteArray();
	}
}
