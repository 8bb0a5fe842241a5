/*
 * Streams each sheet of an xlsx workbook through a SAX handler. The input is copied to a temporary
 * file and opened as a package, and shared strings and styles go to the handler up front. A first
 * pass collects the non-blank sheet names. A second pass sets each such sheet's name and comments,
 * then parses it with the handler as content handler. The handler can stop later sheets by
 * reporting an interrupt. The package and the temp file are released however the method ends.
 */
package kd.bos.impt;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.io.FileUtils;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.CommentsTable;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ExcelReader {

    private static Log log = LogFactory.getLog(ExcelReader.class);

    public void read(InputStream in, SheetHandler sheetHandler) throws Exception {
        File tempFile = null;
        OPCPackage pkg = null;
        try {
            // The whole stream is copied to a temporary file, which OPCPackage.open then reads.
            tempFile = File.createTempFile(UUID.randomUUID().toString(), "xlsx");
            FileUtils.copyInputStreamToFile(in, tempFile);

            pkg = OPCPackage.open(tempFile);
            XSSFReader reader = new XSSFReader(pkg);
            sheetHandler.setSharedStringsTable(reader.getSharedStringsTable());
            sheetHandler.setStylesTable(reader.getStylesTable());

            XMLReader parser = XMLReaderFactory.createXMLReader("com.sun.org.apache.xerces.internal.parsers.SAXParser");
            parser.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            // sheet XML never needs a DTD; refusing it blocks external entities
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            parser.setContentHandler(sheetHandler);

            XSSFReader.SheetIterator sheets = (XSSFReader.SheetIterator) reader.getSheetsData();
            Set<String> sheetNames = new HashSet<>();
            while (sheets.hasNext()) {
                // The first pass needs only names, so each sheet stream is closed unread, and the
                // full name set reaches the handler before any sheet is parsed.
                sheets.next().close();

                if (StringUtils.isNotBlank(sheets.getSheetName())) {
                    sheetNames.add(sheets.getSheetName());
                }
            }
            sheetHandler.setSheetNames(sheetNames);

            // The first iterator is used up, so getSheetsData is called again for a fresh one.
            sheets = (XSSFReader.SheetIterator) reader.getSheetsData();
            while (sheets.hasNext()) {
                InputStream sheet = sheets.next();
                try {
                    InputSource sheetSource = new InputSource(sheet);

                    // Sheets with a blank name are skipped: they are neither parsed nor given
                    // comments.
                    if (StringUtils.isNotBlank(sheets.getSheetName())) {
                        sheetHandler.setSheetName(sheets.getSheetName());

                        CommentsTable comments = sheets.getSheetComments();
                        if (comments != null) {
                            sheetHandler.addSheetComments(sheets.getSheetName(), comments);
                        }

                        parser.parse(sheetSource);

                        // The check comes only after a whole sheet is parsed, so an interrupt
                        // stops the remaining sheets, not the current one.
                        if (sheetHandler.isInterrupt()) {
                            break;
                        }
                    }
                } finally {
                    sheet.close();
                }
            }
        }
        finally {
            if (pkg != null) {
                // revert closes the package without writing anything back to the temp file, which
                // is then deleted.
                pkg.revert();
            }
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }
    }
}
