/*
 * Builds a PDF reference sheet for one API with the com.lowagie PDF library. createPdf makes the
 * target folder, ties an A4 Document to a file stream at the given path and returns it already
 * open. createFile then writes into that open document, in order: title, basic information,
 * request header table, request parameter table, response parameter table, and for method code "1"
 * JSON request and response samples. The httpmethod code picks the parameter source: "0" reads
 * getEntity, "1" reads postEntity. Neither method closes the Document, and the PDF is only
 * complete on the file once it is closed.
 */
package kd.bos.form.plugin.open.utils.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.form.plugin.utils.ApiDataToJsonFormatUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @Description: 动态创建PDF接口文档
 */
public class CreatePdfText {

    private static Log log = LogFactory.getLog(CreatePdfText.class);

    /**
     * Returns an opened Document whose content is streamed to outpath. Call this first, then
     * createFile, then close the document. The parent folder of outpath is made on demand, so a
     * path like reports/api/x.pdf works even when reports/api does not exist yet.
     */
    public static Document createPdf(String outpath) throws DocumentException, IOException {
        // PageSize.A4 is 595 x 842 points; copying it into a new Rectangle keeps the shared
        // constant untouched.
        Rectangle rect = new Rectangle(PageSize.A4); // 设置要创建的文档的纸张大小
        // 文档存放目录
        File saveDir = new File(outpath);
        // Only the parent folder is made here; the file itself is made by the FileOutputStream
        // below.
        File dir = saveDir.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The Document only keeps the page layout; the bytes are written by the PdfWriter attached
        // on the next line.
        Document doc = new Document(rect); // 创建一个文档对象
        // getInstance registers the writer as a listener of doc, so every later doc.add is
        // rendered into this stream. The writer must be attached before doc.open, or nothing is
        // written.
        PdfWriter.getInstance(doc, new FileOutputStream(outpath)); // 得到PDFWriter的实例
        // Margins are set before open so the first page already uses them: 40 points on each side
        // leaves 595 - 80 = 515 points of usable width on A4.
        doc.setMargins(40.00f, 40.00f, 40.00f, 40.00f); // 设置pdf中各边的页边距
        // After open, content can be added; createFile relies on the document being in this state.
        doc.open(); // 打开文档以添加内容

        return doc;
    }

    /**
     * Appends one API's documentation to a Document that createPdf has opened. httpmethod "0"
     * means GET and "1" means POST; it must not be null, because equals is called on it directly.
     * headEntity and responseEntity are always turned into tables. Only one of getEntity and
     * postEntity is read, depending on httpmethod. Every row field read with a (String) cast must
     * hold a String or null, and the must-fill fields must be non-null.
     */
    public static void createFile(Document doc, String httpmethod, DynamicObjectCollection headEntity, DynamicObjectCollection getEntity,
                                  DynamicObjectCollection postEntity,
                                  DynamicObjectCollection responseEntity, DynamicObject api) throws DocumentException {

        // 名称
        OrmLocaleValue nameMap = (OrmLocaleValue) api.get("name");
        // The title uses the zh_CN text of the localized name. A missing name gives an empty
        // title, and it is centred at 30f, larger than the 20f section headings.
        doc.add(PdfFontUtils.getFont(nameMap == null ? "" : nameMap.get("zh_CN"), 30f, Font.BOLD,
                Element.ALIGN_CENTER,10f, 10f));
        doc.add(PdfFontUtils.getFont("基本信息", 20f, Font.BOLD,
                Element.ALIGN_JUSTIFIED,10f, 10f));

        // 接口说明
        OrmLocaleValue discriptionMap = (OrmLocaleValue) api.get("discription");
        // A missing description gives the label with nothing after it, not the word null.
        doc.add(PdfFontUtils.getFont("用途说明："+(discriptionMap == null ? "" : discriptionMap.get("zh_CN")), 14f, Font.NORMAL,
                Element.ALIGN_JUSTIFIED,5f, 5f));

        // 请求方式
        StringBuilder httpmethodSB =  new StringBuilder ("请求方式：");
        // Any code other than "0" is labelled POST here. The parameter sections below need exactly
        // "1": with code "2", for example, the label reads POST but no parameter table or JSON
        // samples appear.
        if(httpmethod.equals("0")) {
            httpmethodSB.append("  GET");
        }else {
            httpmethodSB.append("  POST");
        }
        // String concatenation is used for the request address line below, so a null urlformat
        // prints as the text null.
        doc.add(PdfFontUtils.getFont(httpmethodSB.toString(), 14f, Font.NORMAL,
                Element.ALIGN_JUSTIFIED,5f, 5f));

        // 请求地址
        doc.add(PdfFontUtils.getFont("请求地址 ："+api.get("urlformat"), 14f, Font.NORMAL,
                Element.ALIGN_JUSTIFIED,5f, 5f));

        // 请求头部
        doc.add(PdfFontUtils.getFont("请求头部",20f, Font.BOLD,
                Element.ALIGN_JUSTIFIED,30f, 10f));

        // Header table with four columns. PdfPTable fills cells left to right and wraps after
        // every fourth, so each loop pass below must add exactly four cells to end a row cleanly.
        PdfPTable table = new PdfPTable(4);

        // Relative widths with a sum of 1000, giving 10%, 20%, 30% and 40% of the table. With 90%
        // of 515 points, or 463.5, the number column is about 46 points wide and the description
        // column about 185.
        float[] columnWidths = { 100f, 200f, 300f, 400f };
        // In this library, 2 is the Rectangle.BOTTOM border flag of the table's default cell.
        table.getDefaultCell().setBorder(2);
        table.setWidths(columnWidths);
        // The table takes 90% of the usable width between the margins, and is placed against the
        // left margin by the next lines.
        table.setWidthPercentage(90);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);

        // The first four cells form the column title row in bold. No header rows are declared on
        // the table, so this row is not repeated when the table runs onto a new page.
        PdfPCell cell_1 = new PdfPCell(new Phrase(PdfFontUtils.getFont("序号",10f,Font.BOLD,Element.ALIGN_JUSTIFIED,5f,5f)));
        cell_1.setColspan(1);
        cell_1.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell_1.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell_1);

        PdfPCell cell_2 = new PdfPCell(new Phrase(PdfFontUtils.getFont("参数名称",10f,Font.BOLD,Element.ALIGN_JUSTIFIED,5f,5f)));
        cell_2.setColspan(1);
        cell_2.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell_2.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell_2);

        PdfPCell cell_3 = new PdfPCell(new Phrase(PdfFontUtils.getFont("参数值",10f,Font.BOLD,Element.ALIGN_JUSTIFIED,5f,5f)));
        cell_3.setColspan(1);
        cell_3.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell_3.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell_3);

        PdfPCell cell_4 = new PdfPCell(new Phrase(PdfFontUtils.getFont("说明",10f,Font.BOLD,Element.ALIGN_JUSTIFIED,5f,5f)));
        cell_4.setColspan(1);
        cell_4.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell_4.setVerticalAlignment(Element.ALIGN_MIDDLE);
        table.addCell(cell_4);


        // One row per request header. With an empty collection, the table has only its title row.
        for (int i = 0; i < headEntity.size(); i++) {

            // Row numbers start at 1, so the third header shows 3.
            PdfPCell cell_5 = new PdfPCell(new Phrase(PdfFontUtils.getFont(String.valueOf( i+1),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
            cell_5.setColspan(1);
            cell_5.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell_5.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell_5);

            // Unlike the parameter tables, header fields are not checked for null; the cast value
            // goes straight to PdfFontUtils.getFont.
            PdfPCell cell_6 = new PdfPCell(new Phrase(PdfFontUtils.getFont((String)headEntity.get(i).get("headername"),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
            cell_6.setColspan(1);
            cell_6.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell_6.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell_6);

            PdfPCell cell_7 = new PdfPCell(new Phrase(PdfFontUtils.getFont((String)headEntity.get(i).get("headervalue"),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
            cell_7.setColspan(1);
            cell_7.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell_7.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell_7);

            PdfPCell cell_8 = new PdfPCell(new Phrase(PdfFontUtils.getFont((String)headEntity.get(i).get("headerdes"),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
            cell_8.setColspan(1);
            cell_8.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell_8.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell_8);
        }
        // The table is only laid out when added; all rows must already be in it.
        doc.add(table);

        // A fixed pointer for obtaining the token, printed after the header table and before the
        // request parameter section.
        doc.add(PdfFontUtils.getFont("获取token详见:",14f,Font.NORMAL,Element.ALIGN_JUSTIFIED,10f, 10f));
        doc.add(PdfFontUtils.getFont("https://developer.example/index/docsNew/6668c5c0-b547-4f55-8f74-cc6ea2f5c65c",10f,
                Font.NORMAL,Element.ALIGN_JUSTIFIED,10f, 10f));

        // 请求参数说明
        doc.add(PdfFontUtils.getFont("请求参数说明",20f, Font.BOLD,
                Element.ALIGN_JUSTIFIED,30f, 10f));

        // The request parameter table has six columns and the same title row layout as the
        // response table below. It is added to the document only in the GET or POST branch that
        // fills it.
        PdfPTable querytable = new PdfPTable(6);

        // Width sum 1100, so the number column gets 100/1100, about 9%, or about 42 of the 463.5
        // points; the example column gets 300/1100, about 27%.
        float[] querycolumnWidths = { 100f, 200f, 200f, 100f, 300f, 200f };
        querytable.getDefaultCell().setBorder(2);
        querytable.setWidths(querycolumnWidths);
        querytable.setWidthPercentage(90);
        querytable.setHorizontalAlignment(Element.ALIGN_LEFT);

        PdfPCell querycell_1 = new PdfPCell(new Phrase(PdfFontUtils.getFont("序号",10f,Font.BOLD,Element.ALIGN_JUSTIFIED,5f,5f)));
        querycell_1.setColspan(1);
        querycell_1.setHorizontalAlignment(Element.ALIGN_CENTER);
        querycell_1.setVerticalAlignment(Element.ALIGN_MIDDLE);
        querytable.addCell(querycell_1);

        PdfPCell querycell_2 = new PdfPCell(new Phrase(PdfFontUtils.getFont("参数名称",10f,Font.BOLD,Element.ALIGN_JUSTIFIED,5f,5f)));
        querycell_2.setColspan(1);
        querycell_2.setHorizontalAlignment(Element.ALIGN_CENTER);
        querycell_2.setVerticalAlignment(Element.ALIGN_MIDDLE);
        querytable.addCell(querycell_2);

        PdfPCell querycell_3 = new PdfPCell(new Phrase(PdfFontUtils.getFont("参数类型",10f,Font.BOLD,Element.ALIGN_JUSTIFIED,5f,5f)));
        querycell_3.setColspan(1);
        querycell_3.setHorizontalAlignment(Element.ALIGN_CENTER);
        querycell_3.setVerticalAlignment(Element.ALIGN_MIDDLE);
        querytable.addCell(querycell_3);

        PdfPCell querycell_4 = new PdfPCell(new Phrase(PdfFontUtils.getFont("必填",10f,Font.BOLD,Element.ALIGN_JUSTIFIED,5f,5f)));
        querycell_4.setColspan(1);
        querycell_4.setHorizontalAlignment(Element.ALIGN_CENTER);
        querycell_4.setVerticalAlignment(Element.ALIGN_MIDDLE);
        querytable.addCell(querycell_4);

        PdfPCell querycell_5 = new PdfPCell(new Phrase(PdfFontUtils.getFont("示例",10f,Font.BOLD,Element.ALIGN_JUSTIFIED,5f,5f)));
        querycell_5.setColspan(1);
        querycell_5.setHorizontalAlignment(Element.ALIGN_CENTER);
        querycell_5.setVerticalAlignment(Element.ALIGN_MIDDLE);
        querytable.addCell(querycell_5);

        PdfPCell querycell_6 = new PdfPCell(new Phrase(PdfFontUtils.getFont("说明",10f,Font.BOLD,Element.ALIGN_JUSTIFIED,5f,5f)));
        querycell_6.setColspan(1);
        querycell_6.setHorizontalAlignment(Element.ALIGN_CENTER);
        querycell_6.setVerticalAlignment(Element.ALIGN_MIDDLE);
        querytable.addCell(querycell_6);

        // GET parameters are listed only for code "0" with at least one row. For an empty
        // collection, or a code that is neither "0" nor "1", the heading stays with no table under
        // it.
        if( "0".equals(httpmethod) && !getEntity.isEmpty() ) {
            for (int i = 0; i < getEntity.size(); i++) {

                PdfPCell querycell_7 = new PdfPCell(new Phrase(PdfFontUtils.getFont(String.valueOf( i+1),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
                querycell_7.setColspan(1);
                querycell_7.setHorizontalAlignment(Element.ALIGN_CENTER);
                querycell_7.setVerticalAlignment(Element.ALIGN_MIDDLE);
                querytable.addCell(querycell_7);

                // The name is the only parameter field replaced by an empty string when null; the
                // type, example and description are passed on as they are.
                PdfPCell querycell_8 = new PdfPCell(new Phrase(PdfFontUtils.getFont(getEntity.get(i).get("urlparamname") == null ? "":(String)getEntity.get(i).get("urlparamname"),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
                querycell_8.setColspan(1);
                querycell_8.setHorizontalAlignment(Element.ALIGN_LEFT);
                querycell_8.setVerticalAlignment(Element.ALIGN_MIDDLE);
                querytable.addCell(querycell_8);

                PdfPCell querycell_9 = new PdfPCell(new Phrase(PdfFontUtils.getFont((String)getEntity.get(i).get("urlparamtype"),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
                querycell_9.setColspan(1);
                querycell_9.setHorizontalAlignment(Element.ALIGN_LEFT);
                querycell_9.setVerticalAlignment(Element.ALIGN_MIDDLE);
                querytable.addCell(querycell_9);

                // Only the string "1" is shown as 是; any other value, such as "0", shows 否. A null
                // value would fail at the equals call.
                String mustFill = ((String)getEntity.get(i).get("urlparammust")).equals("1") ? "是":"否";
                PdfPCell querycell_10 = new PdfPCell(new Phrase(PdfFontUtils.getFont(mustFill,10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
                querycell_10.setColspan(1);
                querycell_10.setHorizontalAlignment(Element.ALIGN_LEFT);
                querycell_10.setVerticalAlignment(Element.ALIGN_MIDDLE);
                querytable.addCell(querycell_10);

                PdfPCell querycell_11 = new PdfPCell(new Phrase(PdfFontUtils.getFont((String)getEntity.get(i).get("urlparamexample"),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
                querycell_11.setColspan(1);
                querycell_11.setHorizontalAlignment(Element.ALIGN_LEFT);
                querycell_11.setVerticalAlignment(Element.ALIGN_MIDDLE);
                querytable.addCell(querycell_11);

                PdfPCell querycell_12 = new PdfPCell(new Phrase(PdfFontUtils.getFont((String)getEntity.get(i).get("urlparamdes"),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
                querycell_12.setColspan(1);
                querycell_12.setHorizontalAlignment(Element.ALIGN_LEFT);
                querycell_12.setVerticalAlignment(Element.ALIGN_MIDDLE);
                querytable.addCell(querycell_12);
            }
            // The table is added inside each branch, so a table that only has its title row is
            // never printed.
            doc.add(querytable);
        }else if( "1".equals(httpmethod) && !postEntity.isEmpty() ) {
            // POST rows fill the same six columns from differently named fields: paramname,
            // paramtype, must, example and bodyparamdes.
            for (int i = 0; i < postEntity.size(); i++) {
                PdfPCell querycell_7 = new PdfPCell(new Phrase(PdfFontUtils.getFont(String.valueOf( i+1),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
                querycell_7.setColspan(1);
                querycell_7.setHorizontalAlignment(Element.ALIGN_CENTER);
                querycell_7.setVerticalAlignment(Element.ALIGN_MIDDLE);
                querytable.addCell(querycell_7);

                // Same null guard on the name as in the GET rows.
                PdfPCell querycell_8 = new PdfPCell(new Phrase(PdfFontUtils.getFont(postEntity.get(i).get("paramname") == null ? "":(String)postEntity.get(i).get("paramname"),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
                querycell_8.setColspan(1);
                querycell_8.setHorizontalAlignment(Element.ALIGN_LEFT);
                querycell_8.setVerticalAlignment(Element.ALIGN_MIDDLE);
                querytable.addCell(querycell_8);

                PdfPCell querycell_9 = new PdfPCell(new Phrase(PdfFontUtils.getFont((String)postEntity.get(i).get("paramtype"),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
                querycell_9.setColspan(1);
                querycell_9.setHorizontalAlignment(Element.ALIGN_LEFT);
                querycell_9.setVerticalAlignment(Element.ALIGN_MIDDLE);
                querytable.addCell(querycell_9);

                // equals is called on the raw field value, so must has to be non-null. "1" maps to
                // 是 and everything else to 否.
                String mustFill = postEntity.get(i).get("must").equals("1") ? "是":"否";
                PdfPCell querycell_10 = new PdfPCell(new Phrase(PdfFontUtils.getFont(mustFill,10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
                querycell_10.setColspan(1);
                querycell_10.setHorizontalAlignment(Element.ALIGN_LEFT);
                querycell_10.setVerticalAlignment(Element.ALIGN_MIDDLE);
                querytable.addCell(querycell_10);

                PdfPCell querycell_11 = new PdfPCell(new Phrase(PdfFontUtils.getFont((String)postEntity.get(i).get("example"),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
                querycell_11.setColspan(1);
                querycell_11.setHorizontalAlignment(Element.ALIGN_LEFT);
                querycell_11.setVerticalAlignment(Element.ALIGN_MIDDLE);
                querytable.addCell(querycell_11);

                PdfPCell querycell_12 = new PdfPCell(new Phrase(PdfFontUtils.getFont((String)postEntity.get(i).get("bodyparamdes"),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
                querycell_12.setColspan(1);
                querycell_12.setHorizontalAlignment(Element.ALIGN_LEFT);
                querycell_12.setVerticalAlignment(Element.ALIGN_MIDDLE);
                querytable.addCell(querycell_12);
            }
            // The POST parameter table is followed directly by its JSON request sample, which has
            // no GET counterpart.
            doc.add(querytable);

            doc.add(PdfFontUtils.getFont("请求结构示例",20f, Font.BOLD,
                    Element.ALIGN_JUSTIFIED,30f, 10f));

            // The sample is built from the same postEntity rows, using their type, name and
            // example fields. Tab characters in the result become four spaces, so the indentation
            // is carried by plain spaces in the PDF text.
            String jsonData = ApiDataToJsonFormatUtils
                    .getJsonFormatData(postEntity, "paramtype", "paramname", "example")
                    .replaceAll("\t", "    ");

            // The whole JSON text is added as a single text element in 10f normal style.
            doc.add(PdfFontUtils.getFont(jsonData, 10f, Font.NORMAL,
                    Element.ALIGN_JUSTIFIED, 5f, 10f));
        }

        // 返回参数说明
        doc.add(PdfFontUtils.getFont("返回参数说明",20f, Font.BOLD,
                Element.ALIGN_JUSTIFIED,30f, 10f));

        // The response table is always written, whatever the method code; with no response rows it
        // shows only its title row.
        PdfPTable responsetable = new PdfPTable(6);

        // Same 1100-unit width split as the request parameter table, so both tables line up column
        // for column.
        float[] responsecolumnWidths = { 100f, 200f, 200f, 100f, 300f, 200f };
        responsetable.getDefaultCell().setBorder(2);
        responsetable.setWidths(responsecolumnWidths);
        responsetable.setWidthPercentage(90);
        responsetable.setHorizontalAlignment(Element.ALIGN_LEFT);

        PdfPCell responsecell_1 = new PdfPCell(new Phrase(PdfFontUtils.getFont("序号",10f,Font.BOLD,Element.ALIGN_JUSTIFIED,5f,5f)));
        responsecell_1.setColspan(1);
        responsecell_1.setHorizontalAlignment(Element.ALIGN_CENTER);
        responsecell_1.setVerticalAlignment(Element.ALIGN_MIDDLE);
        responsetable.addCell(responsecell_1);

        PdfPCell responsecell_2 = new PdfPCell(new Phrase(PdfFontUtils.getFont("参数名称",10f,Font.BOLD,Element.ALIGN_JUSTIFIED,5f,5f)));
        responsecell_2.setColspan(1);
        responsecell_2.setHorizontalAlignment(Element.ALIGN_CENTER);
        responsecell_2.setVerticalAlignment(Element.ALIGN_MIDDLE);
        responsetable.addCell(responsecell_2);

        PdfPCell responsecell_3 = new PdfPCell(new Phrase(PdfFontUtils.getFont("参数类型",10f,Font.BOLD,Element.ALIGN_JUSTIFIED,5f,5f)));
        responsecell_3.setColspan(1);
        responsecell_3.setHorizontalAlignment(Element.ALIGN_CENTER);
        responsecell_3.setVerticalAlignment(Element.ALIGN_MIDDLE);
        responsetable.addCell(responsecell_3);

        PdfPCell responsecell_4 = new PdfPCell(new Phrase(PdfFontUtils.getFont("必填",10f,Font.BOLD,Element.ALIGN_JUSTIFIED,5f,5f)));
        responsecell_4.setColspan(1);
        responsecell_4.setHorizontalAlignment(Element.ALIGN_CENTER);
        responsecell_4.setVerticalAlignment(Element.ALIGN_MIDDLE);
        responsetable.addCell(responsecell_4);

        PdfPCell responsecell_5 = new PdfPCell(new Phrase(PdfFontUtils.getFont("示例",10f,Font.BOLD,Element.ALIGN_JUSTIFIED,5f,5f)));
        responsecell_5.setColspan(1);
        responsecell_5.setHorizontalAlignment(Element.ALIGN_CENTER);
        responsecell_5.setVerticalAlignment(Element.ALIGN_MIDDLE);
        responsetable.addCell(responsecell_5);

        PdfPCell responsecell_6 = new PdfPCell(new Phrase(PdfFontUtils.getFont("说明",10f,Font.BOLD,Element.ALIGN_JUSTIFIED,5f,5f)));
        responsecell_6.setColspan(1);
        responsecell_6.setHorizontalAlignment(Element.ALIGN_CENTER);
        responsecell_6.setVerticalAlignment(Element.ALIGN_MIDDLE);
        responsetable.addCell(responsecell_6);

        // One row per response field, numbered from 1 like the other tables.
        for (int i = 0; i < responseEntity.size(); i++) {
            PdfPCell responsecell_7 = new PdfPCell(new Phrase(PdfFontUtils.getFont(String.valueOf( i+1),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
            responsecell_7.setColspan(1);
            responsecell_7.setHorizontalAlignment(Element.ALIGN_CENTER);
            responsecell_7.setVerticalAlignment(Element.ALIGN_MIDDLE);
            responsetable.addCell(responsecell_7);

            // The response name gets the same null-to-empty guard; respparamtype, respexample and
            // respdes are cast and passed through unchanged.
            PdfPCell responsecell_8 = new PdfPCell(new Phrase(PdfFontUtils.getFont(responseEntity.get(i).get("respparamname") == null ? "":(String)responseEntity.get(i).get("respparamname"),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
            responsecell_8.setColspan(1);
            responsecell_8.setHorizontalAlignment(Element.ALIGN_LEFT);
            responsecell_8.setVerticalAlignment(Element.ALIGN_MIDDLE);
            responsetable.addCell(responsecell_8);

            PdfPCell responsecell_9 = new PdfPCell(new Phrase(PdfFontUtils.getFont((String)responseEntity.get(i).get("respparamtype"),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
            responsecell_9.setColspan(1);
            responsecell_9.setHorizontalAlignment(Element.ALIGN_LEFT);
            responsecell_9.setVerticalAlignment(Element.ALIGN_MIDDLE);
            responsetable.addCell(responsecell_9);

            // respparammust must be non-null, since equals is called on it; "1" shows 是 and any
            // other value shows 否.
            String respparammust = responseEntity.get(i).get("respparammust").equals("1") ?"是":"否";
            PdfPCell responsecell_10 = new PdfPCell(new Phrase(PdfFontUtils.getFont(respparammust,10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
            responsecell_10.setColspan(1);
            responsecell_10.setHorizontalAlignment(Element.ALIGN_LEFT);
            responsecell_10.setVerticalAlignment(Element.ALIGN_MIDDLE);
            responsetable.addCell(responsecell_10);

            PdfPCell responsecell_11 = new PdfPCell(new Phrase(PdfFontUtils.getFont((String)responseEntity.get(i).get("respexample"),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
            responsecell_11.setColspan(1);
            responsecell_11.setHorizontalAlignment(Element.ALIGN_LEFT);
            responsecell_11.setVerticalAlignment(Element.ALIGN_MIDDLE);
            responsetable.addCell(responsecell_11);

            PdfPCell responsecell_12 = new PdfPCell(new Phrase(PdfFontUtils.getFont((String)responseEntity.get(i).get("respdes"),10f,Font.NORMAL,Element.ALIGN_JUSTIFIED,5f,5f)));
            responsecell_12.setColspan(1);
            responsecell_12.setHorizontalAlignment(Element.ALIGN_LEFT);
            responsecell_12.setVerticalAlignment(Element.ALIGN_MIDDLE);
            responsetable.addCell(responsecell_12);
        }
        // Added after the loop, so the table appears even when responseEntity is empty.
        doc.add(responsetable);

        // Only code "1" gets a response sample, matching the POST-only request sample. GET
        // documents end with the response table.
        if ("1".equals(httpmethod)) {
            doc.add(PdfFontUtils.getFont("返回结构示例",20f, Font.BOLD,
                    Element.ALIGN_JUSTIFIED,30f, 10f));

            // The response rows go through the same JSON builder, with their resp-prefixed type,
            // name and example fields, and get the same tab-to-four-spaces step.
            String responseJson = ApiDataToJsonFormatUtils
                    .getJsonFormatData(responseEntity, "respparamtype", "respparamname", "respexample")
                    .replaceAll("\t", "    ");

            doc.add(PdfFontUtils.getFont(responseJson, 10f, Font.NORMAL,
                    Element.ALIGN_JUSTIFIED, 5f, 10f));
        }

    }

}
