/*
 * Lets the user choose which report columns are hidden and sends the choice back to the calling
 * report. The column tree arrives Base64-serialized in the show parameters. It is flattened into
 * one entry row per leaf column, and fields listed as not visitable for the entity are dropped.
 * The "show all" and "hide all" toolbar items flip every row's hide flag. After binding, each
 * toolbar click and each hide edit, only one of those two items is shown. OK returns a map from
 * field key to hide flag, but only when the model changed.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;

public class ReportConfigPlugin extends AbstractFormPlugin {

    private static final String KEY_HIDE = "hide";
    private static final String KEY_FIELDKEY = "fieldkey";
    private static final String KEY_FIELDNAME = "fieldname";
    private static final String KEY_ENTRYENTITY = "entryentity";
    private static final String KEY_BUTTON_ALL_SHOW = "btnallshow";
    private static final String KEY_BUTTON_ALL_HIDE = "btnallhide";
    private static final String KEY_BUTTON_CANCEL = "btncancel";
    private static final String KEY_BUTTON_OK = "btnok";
    private static final String KEY_ADVCON_TOOLBARAP = "advcontoolbarap";
    private static final String ENTITYID = "entityId";

    public void afterCreateNewData(EventObject e) {
        List<AbstractReportColumn> columns = (List) SerializationUtils
                .deSerializeFromBase64((String) this.getView().getFormShowParameter().getCustomParam("reportcolumns"));
        this.convertToModel(columns);
    }

    private void convertToModel(List<AbstractReportColumn> columns) {
        // A null column list leaves the entry as it is.
        if (columns == null){
            return;
        }
        // Existing rows are cleared so that rebuilding the list does not duplicate columns.
        if (this.getModel().getEntryRowCount(KEY_ENTRYENTITY) > 0) {
            this.getModel().deleteEntryData(KEY_ENTRYENTITY);
        }
        List<AbstractReportColumn> allColumns = new ArrayList();
        String entityId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITYID);
        List<String> blackFields = new ArrayList();
        // The blacklist is fetched only for a non-blank entity id. Without one, no column is
        // filtered out.
        if (StringUtils.isNotBlank(entityId)) {
            ProductSettingService pService = ServiceFactory.getService(ProductSettingService.class);
            blackFields.addAll(pService.getFormDisVisitField(entityId));
        }

        for (int i = 0; i < columns.size(); ++i) {
            this.addColumn(columns.get(i), allColumns, blackFields);
        }

        if (!allColumns.isEmpty()) {
            // Row i receives column i, so the rows follow the depth-first order produced by
            // addColumn.
            this.getModel().batchCreateNewEntryRow(KEY_ENTRYENTITY, allColumns.size());

            for (int i = 0; i < allColumns.size(); ++i) {
                if (allColumns.get(i) instanceof ReportColumn) {
                    ReportColumn bean = (ReportColumn) allColumns.get(i);
                    this.getModel().setValue(KEY_FIELDNAME, bean.getCaption(), i);
                    this.getModel().setValue(KEY_FIELDKEY, bean.getFieldKey(), i);
                    this.getModel().setValue(KEY_HIDE, bean.isHide(), i);
                }
            }
        }

    }

    /**
     * Walks groups recursively and appends only leaf ReportColumns to the output list. Other
     * column subtypes are ignored. For example, a group with children keyed "qty" and "price",
     * where "price" is blacklisted, adds only the "qty" column.
     */
    private void addColumn(AbstractReportColumn column,List<AbstractReportColumn> columns,List<String> blackFields){
        String fieldKey;
        if(column instanceof ReportColumn){
            fieldKey=((ReportColumn)column).getFieldKey();
            // A column is kept when its field key is blank or when the key is not in the
            // blacklist.
            if(!StringUtils.isNotBlank(fieldKey)||!blackFields.contains(fieldKey)){
                columns.add(column);
            }
        }else if(column instanceof ReportColumnGroup){
            ReportColumnGroup group =(ReportColumnGroup)column;
            List<AbstractReportColumn> children = group.getChildren();
            Iterator<AbstractReportColumn> childIterator=children.iterator();
            while(childIterator.hasNext()){
                AbstractReportColumn child = childIterator.next();
                this.addColumn(child,columns,blackFields);
            }

        }

    }

    @Override
    public void registerListener(EventObject e){
        this.addClickListeners(KEY_BUTTON_CANCEL, KEY_BUTTON_OK);
        this.addItemClickListeners(KEY_ADVCON_TOOLBARAP);
    }

    @Override
    public void afterBindData(EventObject e){
        this.showItemBar();
    }

    /**
     * If any row is hidden, only "show all" is offered; otherwise only "hide all" is offered. Both
     * buttons are never visible at once.
     */
    private void showItemBar(){
        if(this.isExistValueInCol(KEY_HIDE,Boolean.TRUE)){
            this.getView().setVisible(Boolean.TRUE,KEY_BUTTON_ALL_SHOW);
            this.getView().setVisible(Boolean.FALSE,KEY_BUTTON_ALL_HIDE);
        }else {
            this.getView().setVisible(Boolean.FALSE,KEY_BUTTON_ALL_SHOW);
            this.getView().setVisible(Boolean.TRUE,KEY_BUTTON_ALL_HIDE);
        }
    }

    private boolean isExistValueInCol(String key,Object value){
        int curRows =this.getModel().getEntryRowCount(KEY_ENTRYENTITY);
        for(int i=0;i<curRows;i++){
            // Objects.equals tolerates a null cell value, which simply does not match.
            if(Objects.equals(value,this.getModel().getValue(key,i))){
                return true;
            }
        }
        return false;
    }

    private void toggleButton(String fieldName,boolean isOpen){
        // Sets the given field to the same flag on every row of the entry.
        int rowCount=this.getModel().getEntryRowCount("entryEntity");
        for(int i=0;i<rowCount;i++){
            this.getModel().setValue(fieldName,isOpen,i);
        }
    }

    @Override
    public void itemClick(ItemClickEvent itemClickEvent){
        String key =itemClickEvent.getItemKey();
        // Keys are lowercased so matching ignores case. Unknown items fall through with no change
        // to the rows.
        switch (key.toLowerCase()){
            case "btnallhide" :this.toggleButton(KEY_HIDE,true);
            break;
            case "btnallshow" :this.toggleButton(KEY_HIDE,false);
            break;
            default:
        }
        super.itemClick(itemClickEvent);
        // Visibility is recomputed after the flags change, so the offered button matches the new
        // state.
        this.showItemBar();
    }

    @Override
    public void click(EventObject evt){
        Control control = (Control) evt.getSource();
        switch (control.getKey()){
            case KEY_BUTTON_CANCEL:
                this.getView().close();
                break;
            case  KEY_BUTTON_OK:
                // If nothing changed, the dialog closes without returning data, and the parent
                // receives nothing.
                if(this.getModel().getDataChanged()){
                    this.returnDataToParent();
                }
                this.getView().close();
                break;
            default:


        }
    }


    private void returnDataToParent(){
        Map<String,Boolean> columns = this.covertToColumnMap();
        Map<String,Object> result = new HashMap();
        result.put("action","configurereport");
        result.put("controlKey",this.getView().getFormShowParameter().getCustomParam("controlKey"));
        result.put(ENTITYID,this.getView().getFormShowParameter().getCustomParam(ENTITYID));
        // The column map travels Base64-serialized, mirroring the "reportcolumns" input.
        result.put("reportcolumnsmap", SerializationUtils.serializeToBase64(columns));
        this.getView().returnDataToParent(result);
    }

    /**
     * Builds the map from each row's field key to its hide flag. If two rows share a key, the
     * later row's flag wins.
     */
    private  Map<String,Boolean> covertToColumnMap(){
        Map<String,Boolean> map =new HashMap(16);
        int size= this.getModel().getEntryRowCount(KEY_ENTRYENTITY);
        for(int i=0;i<size;i++){
            String fieldKey =(String)this.getModel().getValue(KEY_FIELDKEY,i);
            boolean hide=(Boolean)this.getModel().getValue(KEY_HIDE,i);
                map.put(fieldKey,hide);
        }
        return map;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e){
        // Editing a single hide checkbox keeps the toolbar items in step, just as the bulk toggles
        // do.
        if(KEY_HIDE.equals(e.getProperty().getName())){
            this.showItemBar();
        }
    }
}
