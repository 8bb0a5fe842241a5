package kd.bos.servicehelper;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class PrintServiceHelperTest {

	@Test
	public void mergesEveryPageOfEachPdfInOrder() throws Exception {
		PdfReader merged = new PdfReader(PrintServiceHelper.mergeMultiPdf(Arrays.asList(pdf("a1", "a2"), pdf("b1"))));
		assertEquals(3, merged.getNumberOfPages());
		PdfTextExtractor text = new PdfTextExtractor(merged);
		assertEquals("a1 a2 b1", text.getTextFromPage(1).trim() + " " + text.getTextFromPage(2).trim() + " "
				+ text.getTextFromPage(3).trim());
	}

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
