/*
 * Shows which entities use a database table and what the table's columns are, and can export those
 * columns to an Excel file. When the form's data is created, the table name is looked up in the
 * meta database to find the entities that refer to it. Those entities fill the refentity grid with
 * their entity id and business app. The first entity's runtime metadata then supplies the column
 * list for the tabledic grid. The export toolbar item turns the tabledic rows into an xlsx
 * download, and a link click in refentity opens that entity's designer.
 */
package kd.bos.newdevportal.entity.designer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class DataTableDetailPlugin extends AbstractFormPlugin implements HyperLinkClickListener {


    @Override
    public void afterCreateNewData(EventObject e) {
        // The table name comes from the custom parameter "tablename" set by whoever opens this
        // form; when it is absent, a fixed name is used instead.
        String tableName = (String) this.getView().getFormShowParameter().getCustomParam("tablename");
        if(tableName == null){
            tableName = "t_test2223333";
        }
        //根据tablename来获取所有的实体ID
        String sql = "select t1.fmainentityid from t_meta_tableref t1 inner join t_meta_tabledict t2 on t1.fid = t2.fid  where t2.ftablename = ? ";
        SqlBuilder sb = new SqlBuilder();
        // The table name is bound as a parameter, not concatenated into the SQL.
        sb.append(sql, new Object[]{new SqlParameter(":ftablename", Types.VARCHAR, tableName)});
        List<Object> entityList = DB.query(DBRoute.meta, sb, rs ->{
            List<Object> result = new ArrayList<>(10);
            while (rs.next()) {
                result.add(rs.getString("fmainentityid"));
            }
            return result;
        });
        // The caption is set before the empty check so the header shows the table name even when
        // no entity refers to it; doExport later reuses this caption for the file names.
        this.getModel().setValue("caption", "数据表名："+tableName);
        if(entityList.isEmpty()){
            return;
        }
        // Rows are cleared and then pre-created by the count of ids found. They are filled below
        // in the order the second query returns them, so if that query yields fewer ids, the
        // trailing rows stay blank.
        this.getModel().deleteEntryData("refentity");
        this.getModel().batchCreateNewEntryRow("refentity",entityList.size());
        SqlBuilder metaBuild = new SqlBuilder();
        metaBuild.append("select fid, fbizappid from t_meta_entitydesign where ",new Object[0])
                .appendIn("fid",entityList);
        // LinkedHashMap keeps the result-set order, so grid row indexes follow query order and the
        // first key used for the metadata lookup is the first row returned; a repeated fid
        // overwrites its earlier entry.
        Map<String ,String> mapping = DB.query(DBRoute.meta, metaBuild, rs ->{
            Map<String,String> result = new LinkedHashMap<>(16);
            while(rs.next()){
                result.put(rs.getString("fid"),rs.getString("fbizappid"));
            }
            return result;
        });

        int i = 0;
        for(Map.Entry<String ,String> row : mapping.entrySet()){
            this.getModel().setValue("entityid",row.getKey(),i);
            this.getModel().setValue("bizapp",row.getValue(),i);
            i ++;
        }

        //获取子表的信息（如果有）
        if(mapping.isEmpty()){
            return;
        }
        // Only the first entity's runtime metadata is read. Its entities are searched for a table
        // whose name equals tableName ignoring case, so T_ABC matches t_abc.
        EntityMetadata meta = (EntityMetadata)MetadataDao.readRuntimeMeta(mapping.keySet().iterator().next(), MetaCategory.Entity);
        List<EntityTableDictUtil.EntityTableData> infos  = new ArrayList<>();
        boolean found = false;
        for(Entity<?,?> entity : meta.getEntitys()){
            // found ends the outer loop after the first matching table, so infos never holds more
            // than one entry.
            if(found){
                break;
            }
            for(EntityTableDictUtil.EntityTableData info : EntityTableDictUtil.getTableInfo(meta,entity,false) ){
                if(StringUtils.equalsIgnoreCase(info.tableName,tableName)){
                    infos.add(info);
                    found = true;
                    break;
                }
            }
        }
        // tabledic is cleared before the empty check, so a table that matches no entity table
        // leaves the column grid empty instead of keeping stale rows.
        this.getModel().deleteEntryData("tabledic");
        if(infos.isEmpty()){
            return;
        }
        // One grid row is created per column descriptor, filled in the same order as cols.
        this.getModel().batchCreateNewEntryRow("tabledic",infos.get(0).cols.size());
        for(i = 0; i < infos.get(0).cols.size(); i ++){
            EntityTableDictUtil.ColumnDesc col = infos.get(0).cols.get(i);
            this.getModel().setValue("fielddes",col.des,i);
            this.getModel().setValue("fieldname",col.fieldName,i);
            this.getModel().setValue("fieldtype",col.typeName,i);
            this.getModel().setValue("ismustinput",col.mustInput,i);
            this.getModel().setValue("fieldlength",col.length,i);
            this.getModel().setValue("isprimarykey",col.isPrimary,i);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // Routes toolbar item clicks to itemClick and hyperlink cells of the refentity grid to
        // hyperLinkClick.
        addItemClickListeners("toolbar");
        EntryGrid grid = this.getControl("refentity");
        grid.addHyperClickListener(this);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Only the export item is handled; an IOException while writing or caching the file
        // becomes an error notification instead of propagating.
        if ("export".equals(evt.getItemKey())) {
            try {
                doExport();
            } catch (IOException e) {
                this.getView().showErrorNotification("导出失败");
            }
        }
    }

    /**
     * Builds a one-sheet workbook. Row 0 holds six headers, and each following row copies one
     * tabledic entry, with columns in the same order as the headers.
     */
    private void doExport() throws IOException{
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet("sheet1");
        //设置全局边框
        XSSFCellStyle cellStyle = workbook.createCellStyle();
        XSSFRow firstRow = sheet.createRow(0);
        // One style object with thick borders on all four sides and centred text is shared by
        // every styled cell.
        cellStyle.setBorderBottom(BorderStyle.THICK);
        cellStyle.setBorderLeft(BorderStyle.THICK);
        cellStyle.setBorderRight(BorderStyle.THICK);
        cellStyle.setBorderTop(BorderStyle.THICK);
        cellStyle.setAlignment(HorizontalAlignment.CENTER);

        firstRow.createCell(0).setCellValue("实体字段名");
        firstRow.createCell(1).setCellValue("字段编码");
        firstRow.createCell(2).setCellValue("字段类型");
        firstRow.createCell(3).setCellValue("必填");
        firstRow.createCell(4).setCellValue("字段长度");
        firstRow.createCell(5).setCellValue("是否主键");
        Iterator<Cell> it = firstRow.cellIterator();
        int index = 0;
        // The cap of six matches the six cells just created, so each header cell gets the style.
        while (it.hasNext() && index < 6) {
            it.next().setCellStyle(cellStyle);
            index ++;
        }
        DynamicObjectCollection cols = this.getModel().getEntryEntity("tabledic");
        // Data rows start at 1 because row 0 holds the headers; for example, the third tabledic
        // entry lands in sheet row 3.
        int i = 1;
        for(DynamicObject obj : cols){
            XSSFRow row = sheet.createRow(i);
            row.createCell(0).setCellValue(obj.getString("fielddes"));
            row.createCell(1).setCellValue(obj.getString("fieldname"));
            row.createCell(2).setCellValue(obj.getString("fieldtype"));
            // The must-input and primary-key flags are written as boolean cells, while the other
            // four columns are written as strings.
            row.createCell(3).setCellValue(obj.getBoolean("ismustinput"));
            row.createCell(4).setCellValue(obj.getString("fieldlength"));
            row.createCell(5).setCellValue(obj.getBoolean("isprimarykey"));
            i ++;
            it = row.cellIterator();
            index = 0;
            while (it.hasNext() && index < 6) {
                it.next().setCellStyle(cellStyle);
                index ++;
            }
        }
        // The temp file name starts with the caption and a dash, and the cached copy handed to the
        // browser is named caption plus .xlsx.
        File temp = File.createTempFile(this.getModel().getValue("caption").toString()+"-",".xlsx");
        FileOutputStream out = new FileOutputStream(temp);
        workbook.write(out);
        out.close();
        workbook.close();
        // The returned URL is opened in the browser to download the cached copy.
        this.getView().openUrl(DataExportUtil.saveToTempFileCache(temp, this.getModel().getValue("caption").toString()+".xlsx"));
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        int row = event.getRowIndex();
        this.getModel().getValue("refentity");
        // The entityid cell may hold a DynamicObject, in which case its id is used, or a plain
        // value, which is taken through toString.
        Object data = this.getModel().getValue("entityid",row);
        String entityId = "";
        if(data instanceof DynamicObject) {
            entityId = ((DynamicObject) data).getString("id");
        }else {
            entityId = data.toString();
        }
        FormShowParameter show = new FormShowParameter();
        show.setFormId("bos_devp_entitydesign");
        show.setCustomParam("entityId",entityId);
        show.getOpenStyle().setShowType(ShowType.NewTabPage);
        show.getOpenStyle().setTargetKey("_submaintab_");
        // Inside a main view, the entity designer opens as a new tab in _submaintab_, and
        // sendFormAction pushes that action to the main view; without a main view, it opens in a
        // new window with no target key.
        if(this.getView().getMainView() != null){
            this.getView().getMainView().showForm(show);
            this.getView().sendFormAction(this.getView().getMainView());
        }else{
            show.getOpenStyle().setShowType(ShowType.NewWindow);
            show.getOpenStyle().setTargetKey("");
            this.getView().showForm(show);
        }

    }
}
