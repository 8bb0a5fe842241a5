/*
 * Edits a report's multi-field sort as rows of sort field and sort style, and returns it as a
 * comma-separated sort string. afterCreateNewData loads the field choices from the caller's
 * serialized columns. It then rebuilds the rows from the cached query parameter when the last sort
 * came from this form. The starting row count is saved in the page cache so that click can tell
 * whether rows were added or removed. On OK, the rows are validated and sent back to the parent; a
 * failed check keeps the form open.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.report.events.SortAndFilterEvent;

public class ReportMultiFieldSortPlugin extends AbstractFormPlugin {

    private static final String KEY_BUTTON_OK = "btnok";
    private static final String KEY_ENTRYENTITY = "entryentity";
    private static final String KEY_SORTFIELD = "sortfield";
    private static final String KEY_SORTSTYLE = "sortstyle";
    private static final String KEY_ORIGINTOTAL = "originTotal";
    /**
     * Holds the row count loaded from the cached sort info; click reloads it from the page cache
     * before comparing.
     */
    private int originTotal = 0;

    @Override
    public void registerListener(EventObject e){
        this.addClickListeners(KEY_BUTTON_OK);
    }

    @Override
    public void click(EventObject evt){
        Control control = (Control) evt.getSource();
        if (KEY_BUTTON_OK.equals(control.getKey())) {
            int size = this.getModel().getEntryRowCount(KEY_ENTRYENTITY);
            if (this.getView().getPageCache().get(KEY_ORIGINTOTAL) != null) {
                this.originTotal = Integer.parseInt(this.getView().getPageCache().get(KEY_ORIGINTOTAL));
            }

            // Rows are returned when the count differs from the original or the model changed.
            // When validation fails, the method returns before close so the user can correct the
            // rows.
            if ((this.originTotal != size || this.getModel().getDataChanged()) && !this.returnDataToParent()) {
                return;
            }

            this.getView().close();
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 初始化字段下拉列表
        List<SortAndFilterEvent> columns =
                (List) SerializationUtils.deSerializeFromBase64(
                        (String) this.getView().getFormShowParameter().getCustomParam("reportcolumns"));
        ComboEdit comboEdit = this.getView().getControl(KEY_SORTFIELD);
        List<ComboItem> items = new ArrayList(10);
        ComboItem item = null;

        for (SortAndFilterEvent event : columns) {
            // Each combo item shows the column's display name and stores its column name, which is
            // the field name written into the sort string.
            item = new ComboItem(event.getDisplayName(), event.getColumnName());
            items.add(item);
        }
        comboEdit.setComboItems(items);

        //处理回显内容
        ReportQueryParam param = ReportCacheManager.getInstance().getCache()
                .getReportQueryParam(
                        (String) this.getView().getFormShowParameter().getCustomParam(("pageId")));
        if ("multiSort".equals(param.getSortSource()) && !StringUtils.isBlank(param.getSortInfo())) {
            this.convertToModel(param.getSortInfo());
        }
    }

    private void convertToModel(String sortInfo) {
        if (this.getModel().getEntryRowCount(KEY_ENTRYENTITY) > 0){
            this.getModel().deleteEntryData(KEY_ENTRYENTITY);
        }
        // The sort info is read as comma-separated "field style" pairs. For example, "name asc,age
        // desc" gives two rows: name with style 1 and age with style 2.
        String[] infos = sortInfo.split(",");
        if(infos.length>0) {
            // The count is also put in the page cache, so click can compare against it in a later
            // request.
            this.originTotal=infos.length;
            this.getView().getPageCache().put(KEY_ORIGINTOTAL, String.valueOf(this.originTotal));
            this.getModel().batchCreateNewEntryRow(KEY_ENTRYENTITY, infos.length);
            for (int i = 0; i < infos.length; i++) {
                String info = infos[i];
                String[] items = info.split(" ");
                // Each pair must contain a space, because the style is read from the second token.
                int sortValue = getSortValue(items[1]);
                this.getModel().setValue(KEY_SORTFIELD, items[0], i);
                this.getModel().setValue(KEY_SORTSTYLE, sortValue, i);
            }
        }
    }

    /**
     * Returns false, leaving the parent untouched, when convertToSortInfo rejects the rows;
     * otherwise it sends the result tagged "reportmultifieldsort" and returns true.
     */
    private boolean returnDataToParent() {
        String sortInfo = this.convertToSortInfo();
        if(sortInfo==null){
            return false;
        }
        Map<String, Object> result = new HashMap();
        result.put("action", "reportmultifieldsort");
        result.put("controlKey", this.getView().getFormShowParameter().getCustomParam("controlKey"));
        result.put("entityId", this.getView().getFormShowParameter().getCustomParam("entityId"));
        result.put("sortInfo", sortInfo);
        this.getView().returnDataToParent(result);
        return true;
    }
    /**
     * Anything other than "asc" or "desc" maps to 0.
     */
    private int getSortValue(String sortStyle){
        if("asc".equals(sortStyle)){
            return 1;
        }else if("desc".equals(sortStyle)){
            return 2;
        }else {
            return 0;
        }
    }
    /**
     * Builds "field style" pairs joined by commas from the rows in order. It returns null after a
     * message when a field repeats or a field or style is blank. The duplicate check runs before
     * the blank check, so a second blank field is reported as a repeat. With no rows, it returns
     * an empty string.
     */
    private String convertToSortInfo(){
        int size= this.getModel().getEntryRowCount(KEY_ENTRYENTITY);
        List<String> fieldList = new ArrayList(10);
        StringBuilder sortInfo=new StringBuilder();
        for(int i=0;i<size;i++){
            String sortField=(String)this.getModel().getValue(KEY_SORTFIELD,i);
            if(fieldList.contains(sortField)){
                this.getView().showMessage("自定义排序字段不能重复，请检查");
                return null;
            }
            String sortStyle=(String)this.getModel().getValue(KEY_SORTSTYLE,i);
            if(StringUtils.isBlank(sortField)||StringUtils.isBlank(sortStyle)){
                this.getView().showMessage("排序方式不能为空，请检查");
                return null;
            }
            sortInfo.append(sortField).append(" ").append(sortStyle).append(",");
            fieldList.add(sortField);
        }
        // Removes the trailing comma left by the last pair; an empty builder has nothing to
        // remove.
        if(!"".equals(sortInfo.toString())){
            sortInfo.deleteCharAt(sortInfo.length()-1);
        }
       return sortInfo.toString();
    }

}
