/*
 * Builds data-dictionary exports of entity tables as Excel sheets or PDF documents and opens each
 * finished file in the form view through a download URL from the temp-file cache. Table
 * descriptions come from EntityTableDictUtil, either passed in or gathered per entity from runtime
 * metadata read through MetadataDao. fillExcel lays tables out one after another on a single
 * sheet. PDFDataExporter turns flat cloud/app/entity/table rows into a four-level DataTree, then
 * writes a summary table followed by per-entity column tables. In every export path the local temp
 * file is written and closed before saveToTempFileCache uploads and deletes it.
 */
package kd.bos.newdevportal.entity.designer;

import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.url.UrlService;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Static helpers shared by the export entry points; the nested PDFDataExporter reuses getTables
 * and saveToTempFileCache.
 */
class DataExportUtil {

    /**
     * Collects the table descriptions of every entity in the metadata, in entity order, by
     * concatenating the lists EntityTableDictUtil returns for each one.
     */
    private static List<EntityTableDictUtil.EntityTableData> getTables(EntityMetadata meta) {
        List<EntityTableDictUtil.EntityTableData> tables = new ArrayList<>();
        for (Entity<?, ?> it : meta.getEntitys()) {
            List<EntityTableDictUtil.EntityTableData> tableList = EntityTableDictUtil.getTableInfo(meta, it,
                    false);
            tables.addAll(tableList);
        }
        return tables;
    }

    /**
     * Writes each table as a block: a name row, a styled header row with six captions, then one
     * styled row per column. rowStartIndex is a local copy, so the caller's value is not advanced.
     */
    private static void fillExcel(XSSFSheet sheet, XSSFCellStyle cellStyle, int rowStartIndex, List<EntityTableDictUtil.EntityTableData> tables) {
        for (EntityTableDictUtil.EntityTableData info : tables) {

            // The table-name row gets no cell style, so only the header and column rows carry the
            // thick borders.
            XSSFRow tableNameRow = sheet.createRow(rowStartIndex);
            tableNameRow.createCell(0).setCellValue(info.tableName);
            rowStartIndex++;
            XSSFRow firstRow = sheet.createRow(rowStartIndex);
            firstRow.createCell(0).setCellValue("实体字段名称");
            firstRow.createCell(1).setCellValue("字段编码");
            firstRow.createCell(2).setCellValue("字段类型");
            firstRow.createCell(3).setCellValue("必填");
            firstRow.createCell(4).setCellValue("字段长度");
            firstRow.createCell(5).setCellValue("是否主键");
            // Cells 0 to 5 were just created, so the iterator yields exactly the six cells that
            // need the border style.
            Iterator<Cell> it = firstRow.cellIterator();
            for (int index = 0; it.hasNext() && index < 6; index++) {
                Cell cell = it.next();
                cell.setCellStyle(cellStyle);
            }
            // mustInput and isPrimary are booleans, so Excel stores them as boolean cells rather
            // than text.
            for (EntityTableDictUtil.ColumnDesc column : info.cols) {
                rowStartIndex++;
                XSSFRow row = sheet.createRow(rowStartIndex);
                row.createCell(0).setCellValue(column.des);
                row.createCell(1).setCellValue(column.fieldName);
                row.createCell(2).setCellValue(column.typeName);
                row.createCell(3).setCellValue(column.mustInput);
                row.createCell(4).setCellValue(column.length);
                row.createCell(5).setCellValue(column.isPrimary);
                it = row.cellIterator();
                for (int index = 0; it.hasNext() && index < 6; index++) {
                    Cell cell = it.next();
                    cell.setCellStyle(cellStyle);
                }
            }
            // After the last column row, adding 3 leaves two blank rows before the next name row.
            // Example: a table with 2 columns starting at 0 uses rows 0 to 3, and the next table
            // starts at row 6.
            rowStartIndex += 3;

        }
    }

    /**
     * PDF导出
     */
    protected static void exportPDF(IFormView view, int type, String value) throws Exception {
    }

    /**
     * excel导出
     *
     * @param view   表单视图
     * @param tables 表信息
     */
    protected static void exportExcelByTable(IFormView view, List<EntityTableDictUtil.EntityTableData> tables, String fileNamePrefix) throws IOException {
        // The tables are written exactly as given, with no deduplication or name filter.
        try (XSSFWorkbook workbook = new XSSFWorkbook();) {
            XSSFSheet sheet = workbook.createSheet("sheet1");
            XSSFCellStyle cellStyle = workbook.createCellStyle();
            // 边框样式
            cellStyle.setBorderBottom(BorderStyle.THICK);
            cellStyle.setBorderLeft(BorderStyle.THICK);
            cellStyle.setBorderRight(BorderStyle.THICK);
            cellStyle.setBorderTop(BorderStyle.THICK);
            // 居中
            cellStyle.setAlignment(HorizontalAlignment.CENTER);

            fillExcel(sheet, cellStyle, 0, tables);
            // File.createTempFile needs a prefix of at least three characters, so the prefix plus
            // "-" must be at least that long or this throws IllegalArgumentException.
            File temp = File.createTempFile(fileNamePrefix + "-", ".xlsx");
            FileOutputStream out = new FileOutputStream(temp);
            workbook.write(out);
            out.close();
            workbook.close();
            // The user-facing file name is the prefix alone.
            view.openUrl(saveToTempFileCache(temp, fileNamePrefix + ".xlsx"));
        }
    }

    /**
     * Hands a written file to the temp-file cache, which keeps its copy for 300 seconds, and
     * removes the local file; returns the copy's download url.
     */
    static String saveToTempFileCache(File temp, String fileName) throws IOException {
        // The temp file is deleted in the finally block whether or not the upload succeeds, so
        // callers must not use the File afterwards.
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        try (FileInputStream in = new FileInputStream(temp)) {
            return cache.saveAsFullUrl(fileName, in, 300);
        } finally {
            temp.delete();
        }
    }

    /**
     * excel导出
     *
     * @param view         表单视图
     * @param entityIds    实体id
     * @param outputTables 需要导出的表名
     * @throws IOException
     */
    protected static void exportExcel(IFormView view, List<String> entityIds, Set<String> outputTables, String fileNamePrefix) throws IOException {
        // Reads each entity's runtime metadata, gathers all its tables, removes repeated table
        // names, optionally keeps only the requested names, and sends the sheet to the view.
        try (XSSFWorkbook workbook = new XSSFWorkbook();) {
            XSSFSheet sheet = workbook.createSheet("sheet1");
            XSSFCellStyle cellStyle = workbook.createCellStyle();
            // 边框样式
            cellStyle.setBorderBottom(BorderStyle.THICK);
            cellStyle.setBorderLeft(BorderStyle.THICK);
            cellStyle.setBorderRight(BorderStyle.THICK);
            cellStyle.setBorderTop(BorderStyle.THICK);
            // 居中
            cellStyle.setAlignment(HorizontalAlignment.CENTER);


            int rowIndex = 0;
            List<EntityTableDictUtil.EntityTableData> tables = new ArrayList<>(16);
            for (String entityId : entityIds) {
                // An id whose metadata cannot be read or cast contributes no tables, and the
                // remaining ids are still exported.
                try {
                    EntityMetadata meta = null;
                    meta = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
                    tables.addAll(getTables(meta));
                } catch (Exception ex) {

                }
            }

            // A null entry or null table name is keyed as an empty string. Example: tables t_a,
            // t_b, t_a with outputTables {t_a} give just t_a; with a null or empty set they give
            // t_a, t_b.
            List<EntityTableDictUtil.EntityTableData> outputTb = tables.stream().filter(distinctByKey(p -> (p != null && p.tableName != null) ? p.tableName : "", outputTables)).collect(Collectors.toList());

            fillExcel(sheet, cellStyle, rowIndex, outputTb);
            File temp = File.createTempFile(fileNamePrefix + "-", ".xlsx");
            FileOutputStream out = new FileOutputStream(temp);
            workbook.write(out);
            out.close();
            workbook.close();

            view.openUrl(saveToTempFileCache(temp, fileNamePrefix + ".xlsx"));
        }

    }

    /**
     * Returns a stateful predicate that passes only the first element seen for each key. The seen
     * map belongs to that predicate, so each call starts fresh, and the concurrent map keeps it
     * usable from parallel streams.
     */
    private static <T> Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor) {
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    /**
     * Same first-occurrence rule, plus a membership test when outList is non-empty. The key is
     * recorded before the membership check, so a rejected name is still marked as seen.
     */
    private static <T> Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor, Set<String> outList) {
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        if (outList != null && !outList.isEmpty()) {
            return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null && outList.contains(keyExtractor.apply(t));
        } else {
            return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
        }
    }

    /**
     * excel导出
     *
     * @param view      表单视图
     * @param entityIds 实体id
     * @throws IOException
     */
    protected static void exportExcel(IFormView view, List<String> entityIds, String fileNamePrefix) throws IOException {
        // Passing null disables the table-name filter, so every distinct table of the given
        // entities is exported.
        exportExcel(view, entityIds, null, fileNamePrefix);

    }

    /**
     * Renders a PDF from rows keyed by cloud, app, entity and table: a summary chapter followed by
     * a chapter of column tables per entity. export must be called once after construction.
     */
    static class PDFDataExporter {
        /**
         * Shared by every Font built here, so a fallback chosen in the constructor affects all
         * text in the document.
         */
        private BaseFont basefont = null;
        private IFormView view = null;

        public PDFDataExporter(IFormView view, List<Map<String,String>> datas) throws DocumentException, IOException {
            this.view = view;
            try {
                // Asks iText for a CJK font so the Chinese captions can render; if it cannot be
                // created, the library's default base font is used instead.
                basefont = BaseFont.createFont("STSongStd-Light", "UniGB-UCS2-H", false);
            } catch (DocumentException | IOException e) {
                basefont = BaseFont.createFont();
            }
            // Field initializers run before this body, so this assignment replaces the empty list
            // declared with the field.
            this.datas = datas;
        }

        /**
         * The document must be opened before adding content and closed before upload, so the PDF
         * is complete when saveToTempFileCache reads and deletes it.
         */
        public void export() throws Exception {
            Document doc = new Document();
            try {
                File file = File.createTempFile("字典测试", ".pdf");
                PdfWriter.getInstance(doc, new FileOutputStream(file));
                doc.open();

                addDirectoryPage(doc);
                test(doc);

                doc.close();
                String url = saveToTempFileCache(file, "测试pdf.pdf");

                // Keeps the preview URL up to, but not including, its last slash, then appends the
                // URL-encoded cache address and the isFromCache flag.
                String pre = UrlService.getAttachmentPreviewUrl("");
                pre = pre.substring(0, pre.lastIndexOf("/"));
                view.openUrl(pre + URLEncoder.encode(url) + "&&isFromCache=true");

            } catch (Exception e) {
                throw e;
            }
        }

        /**
         * Writes the second chapter: nested sections for cloud, app and entity, then each entity's
         * tables as seven-column grids.
         */
        private void test(Document doc) throws DocumentException {
            Font cFont = new Font(basefont, 16);
            cFont.setStyle(Font.BOLD);
            Chapter chapter = new Chapter(new Paragraph("二、数据表结构", cFont), 1);
            // Number depth 0 hides iText's automatic numbering, so only the title's own numbering
            // shows.
            chapter.setNumberDepth(0);
            doc.add(chapter);
            DataTree root = new DataTree(datas);
            for (DataTree cloudData : root.getChildren()) {
                // Each level copies cFont and subtracts 2 from the copy, so cloud, app and entity
                // headings are all 14 points; the sizes do not shrink further per level.
                Font cloudFont = new Font(cFont);
                cloudFont.setSize(cloudFont.getSize() - 2);
                Paragraph cloudPh = new Paragraph(cloudData.getText(), cloudFont);
                Section cloud = chapter.addSection(cloudPh);
                doc.add(cloud);
                for (DataTree appData : cloudData.getChildren()) {
                    Font appFont = new Font(cFont);
                    appFont.setSize(appFont.getSize() - 2);
                    Paragraph appPh = new Paragraph(appData.getText(), appFont);
                    Section app = cloud.addSection(appPh);
                    doc.add(app);

                    for (DataTree entityData : appData.getChildren()) {

                        Font entityFont = new Font(cFont);
                        entityFont.setSize(entityFont.getSize() - 2);
                        Paragraph entityPh = new Paragraph(entityData.getText(), entityFont);
                        Section entity = app.addSection(entityPh);
                        doc.add(entity);

                        // For entity leaves the tree id is the row's "entity" value, which is read
                        // here as an entity metadata id. If reading fails, the heading stays but
                        // no tables follow.
                        String entityId = entityData.getId();
                        try {
                            EntityMetadata meta = null;
                            meta = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
                            List<EntityTableDictUtil.EntityTableData> tbs = DataExportUtil.getTables(meta);
                            Font tCaptionFont = new Font(basefont);
                            Font tCellFont = new Font(basefont);
                            for (EntityTableDictUtil.EntityTableData tb : tbs) {
                                // Seven headers and seven cells per column keep every row of the
                                // grid complete.
                                PdfPTable table = new PdfPTable(7);

                                // This paragraph uses the default font, not basefont, and is
                                // indented 60 points.
                                Paragraph tableNamePh = new Paragraph(tb.tableName);
                                tableNamePh.setFirstLineIndent(60);
                                doc.add(tableNamePh);
                                table.addCell(new Phrase("标识", tCaptionFont));
                                table.addCell(new Phrase("字段名", tCaptionFont));
                                table.addCell(new Phrase("字段描述", tCaptionFont));
                                table.addCell(new Phrase("类型", tCaptionFont));
                                table.addCell(new Phrase("必录", tCaptionFont));
                                table.addCell(new Phrase("长度", tCaptionFont));
                                table.addCell(new Phrase("主键", tCaptionFont));
                                for (EntityTableDictUtil.ColumnDesc col : tb.cols) {
                                    addCell(table, col.key, 1, 1, tCellFont);
                                    addCell(table, col.fieldName, 1, 1, tCellFont);
                                    addCell(table, col.des, 1, 1, tCellFont);
                                    addCell(table, col.typeName, 1, 1, tCellFont);
                                    addCell(table, col.mustInput ? "是" : "否", 1, 1, tCellFont);
                                    addCell(table, col.length, 1, 1, tCellFont);
                                    addCell(table, col.isPrimary ? "是" : "否", 1, 1, tCellFont);
                                }
                                doc.add(table);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }

        /**
         * Wraps the text in a cell with the given row and column span; every call here passes 1
         * and 1.
         */
        private void addCell(PdfPTable tb, String cellValue, int row, int col, Font tCellFont) {
            PdfPCell cell = new PdfPCell(new Phrase(cellValue, tCellFont));
            cell.setRowspan(row);
            cell.setColspan(col);
            tb.addCell(cell);

        }

        /**
         * Writes the first chapter: a four-column list with one row per table, where cloud, app
         * and entity cells span all the rows beneath them.
         */
        private void addDirectoryPage(Document doc) throws DocumentException {
            Font cFont = new Font(basefont);
            cFont.setStyle(Font.BOLD);
            cFont.setSize(16);
            Font tCaptionFont = new Font(basefont); // 白色字体
            tCaptionFont.setColor(new Color(255, 255, 255));
            Font tCellFont = new Font(basefont);
            Paragraph firstChapter = new Paragraph("一、导出清单", cFont);
            firstChapter.setSpacingAfter(10);
            Chapter chapter = new Chapter(firstChapter, 1);
            chapter.setNumberDepth(0);
            doc.add(chapter);
            Paragraph space = new Paragraph();
            space.setFirstLineIndent(2);
            doc.add(new Paragraph());
            DataTree root = new DataTree(datas);
            // The four columns match the four tree levels DataTree always builds.
            PdfPTable table = new PdfPTable(4);
            for (String title : new String[] { "所属云", "所属应用", "所属实体", "表名" }) {
                PdfPCell cell = new PdfPCell(new Paragraph(title, tCaptionFont));
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setBackgroundColor(new Color(0, 100, 255));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setPadding(10);
                table.addCell(cell);
            }
            // The root is skipped, and only its children, the cloud nodes, start the rows.
            fillChapterTableCell(table, root.getChildren(), tCellFont);
            doc.add(table);
        }

        /**
         * Emits cells depth-first, and each cell spans as many rows as the node has leaves, so
         * PdfPTable fills rows left to right around the spans. Example: cloud C, app A, entity E
         * with tables t1 and t2 give C, A and E spanning two rows, then t1 and t2 in the fourth
         * column.
         */
        private void fillChapterTableCell(PdfPTable table, List<DataTree> trees, Font font) {
            for (DataTree node : trees) {
                Paragraph data = new Paragraph(node.getText(), font);
                data.setAlignment(Element.ALIGN_MIDDLE);
                PdfPCell cell = new PdfPCell(data);
                cell.setRowspan(node.getLeafCount());
                cell.setColspan(1);
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setBackgroundColor(new Color(255, 255, 255));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setPadding(8);

                table.addCell(cell);

                fillChapterTableCell(table, node.getChildren(), font);
            }
        }

        private Map<String, Map<String, Map<String, List<String>>>> dict = new HashMap<>();
        /**
         * Source rows, each a map read by DataTree for the keys cloud, app, entity and table plus
         * the cloudName, appName and entityName display texts.
         */
        private List<Map<String,String>> datas = new ArrayList<>();

        /**
         * View over a TreeNode that gives the PDF code its children, leaf counts, ids and texts.
         */
        class DataTree {
            private TreeNode tree = new TreeNode();

            public DataTree(TreeNode node) {
                tree = node;
            }

            /**
             * Builds cloud, app and entity nodes under the root only when a lookup for the row's
             * key finds none, so rows sharing them merge. A table node is added for every row, so
             * repeated rows produce repeated leaves.
             */
            public DataTree(List<Map<String,String>> datas) {
                for (Map<String,String> data : datas) {
                    String cloud = data.get("cloud");
                    String app = data.get("app");
                    String entity = data.get("entity");
                    String table = data.get("table");

                    TreeNode cloudNode = tree.getTreeNode(cloud, 1);
                    if (cloudNode == null) {
                        cloudNode = new TreeNode("", cloud, data.get("cloudName"));
                        tree.addChild(cloudNode);
                    }
                    TreeNode appNode = cloudNode.getTreeNode(app, 1);
                    if (appNode == null) {
                        appNode = new TreeNode(cloud, app, data.get("appName"));
                        cloudNode.addChild(appNode);
                    }
                    TreeNode entityNode = appNode.getTreeNode(entity, 1);
                    if (entityNode == null) {
                        entityNode = new TreeNode(app, entity, data.get("entityName"));
                        appNode.addChild(entityNode);
                    }
                    // Table leaves use the table name as both id and display text.
                    entityNode.addChild(new TreeNode(entity,table,table));
                }
            }

            /**
             * Wraps each child in a new DataTree on every call; a node with no children gives an
             * empty list.
             */
            public List<DataTree> getChildren() {
                List<DataTree> list = new ArrayList<>();
                if (tree.getChildren() == null || tree.getChildren().isEmpty()) {
                    return list;
                }
                for (TreeNode child : tree.getChildren()) {
                    list.add(new DataTree(child));
                }
                return list;
            }

            /**
             * A childless node counts as one row; otherwise the counts of its children are summed.
             * Example: an app with entities holding 2 and 3 tables counts 5.
             */
            public int getLeafCount() {
                if (tree.getChildren() == null || tree.getChildren().isEmpty()) {
                    return 1;
                }
                int i = 0;
                for (DataTree child : getChildren()) {
                    i += child.getLeafCount();
                }
                return i;
            }

            /**
             * For entity nodes this is the id used by the second chapter to read metadata.
             */
            public String getId() {
                return tree.getId();
            }

            public String getText() {
                return tree.getText();
            }
        }
    }
}
