/*
 * Implements a picker dialog in which a listbox of categories drives a grid of element types, and
 * the OK button hands the focused row back to the parent form. On new data the listbox is filled
 * and its first item is shown at once. Each listbox click rebuilds the "showentry" grid from the
 * domain model type named by the "modelType" show parameter, which defaults to "BillFormModel".
 * Only element types whose data entity instantiates as an EntryEntity are listed. Each grid row
 * carries a JSON "data" value that is what the parent receives.
 */
package kd.bos.newdevportal.entity.designer;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ListboxItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.domainmodel.Category;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.ElementType;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;
import kd.bos.metadata.entity.EntryEntity;

public class EntitySelectorPlugin extends AbstractFormPlugin implements ClickListener, RowClickEventListener, TabSelectListener, SearchEnterListener, ListboxClickListener {

    /**
     * Control keys on the dialog's form; showPictureGrid also refreshes the grid by its literal
     * key "showentry".
     */
    private static final String SHOW_ENTRYKEY = "showentry";
    private static final String FIELD_LISTBOX = "fieldlistboxap";
    private static final String TAB_KEY = "tabap";
    private static final String KEY_SEARCH = "btnsearch";

    @Override
    public void initialize() {
        // Both buttons route to click, which tells them apart by key.
        addClickListeners(new String[]{"btnok", "btncancel"});
        Listbox picListbox = (Listbox) this.getView().getControl(FIELD_LISTBOX);
        picListbox.addListboxClickListener(this);
        Search search = (Search) this.getView().getControl(KEY_SEARCH);
        search.addEnterListener(this);
        AbstractGrid showGrid = (AbstractGrid)this.getView().getControl(SHOW_ENTRYKEY);
        showGrid.addRowClickListener(this);
        Tab tab = (Tab) this.getView().getControl(TAB_KEY);
        tab.addTabSelectListener(this);

    }


    @Override
    public void afterCreateNewData(EventObject evt) {

        Listbox picListbox = (Listbox) this.getView().getControl(FIELD_LISTBOX);
        // getCategoryNodes builds exactly one item, with id "CategoryEntry", so the size check
        // below passes whenever that list is used.
        List<ListboxItem> picListboxItems = getCategoryNodes();
        picListbox.addItems(picListboxItems);
        if(picListboxItems!=null && picListboxItems.size()>0) {
            ListboxItem firstItem = picListboxItems.get(0);
            // The first item's id is cached and its grid built so the dialog opens with rows
            // already shown, without a click.
            this.getPageCache().put("fielditemIdCache", firstItem.getId());
            this.showPictureGrid(firstItem.getId());
        }
    }

    @Override
    public void listboxClick(ListboxEvent evt) {
        //listbox选项id
        String itemId = evt.getItemId();
        // The id is cached under "itemId", a different key from the one afterCreateNewData writes.
        this.getPageCache().put("itemId",itemId);
        this.showPictureGrid(itemId);
    }

    @Override
    public void click(EventObject evt) {
        AbstractGrid grid = (AbstractGrid)this.getView().getControl(SHOW_ENTRYKEY);
        // The focus row is read before the button is identified; it is -1 when no row has focus.
        int rowIndex = grid.getEntryState().getFocusRow();
        Button btn = (Button) evt.getSource();
        // The key is lowercased so a button key differing only in case still matches.
        switch (btn.getKey().toLowerCase()) {
            case "btnok":
                // With no focused row, OK closes the dialog without returning anything.
                if(rowIndex > -1){
                    //返回选中行的数据
                    Object newValue = this.getModel().getValue("data",rowIndex);
                    this.returnData(newValue);
                }else {
                    this.getView().close();
                }
                break;
            case "btncancel":
                this.getView().close();
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
    }

    @Override
    public void entryRowDoubleClick(RowClickEvent evt) {
        // The source is cast to CardEntry, so this handler assumes the row event comes from a card
        // entry control.
        CardEntry cad = (CardEntry) evt.getSource();
        AbstractGrid grid = (AbstractGrid) this.getView().getControl(cad.getKey());
        int rowIndex = grid.getEntryState().getFocusRow();
        String data = (String) this.getModel().getValue("data",rowIndex);
        // The double-clicked row's JSON is only cached under "selected"; nothing is returned to
        // the parent here.
        this.getPageCache().put("selected",data);
    }


    @Override
    public void tabSelected(TabSelectEvent tabselectevent) {

    }

    private void returnData(Object value){
        Map<String, Object> para = new HashMap<>();
        para.put("data",value);
        // The parent gets a map whose single key "data" holds the row's JSON string.
        this.getView().returnDataToParent(para);
        this.getView().close();
    }

    private String getModelType() {
        String modelType = (String)getView().getFormShowParameter().getCustomParam("modelType");
        // A missing "modelType" parameter falls back to "BillFormModel".
        return modelType == null ? "BillFormModel" : modelType;
    }

    private String getParentContainer() {
        return (String)getView().getFormShowParameter().getCustomParam("parentItemType");
    }

    private void showPictureGrid(String categoryId) {
        IDataModel model = this.getModel();
        // Existing rows are cleared and new ones written while the model is in init mode; endInit
        // and updateView below must follow to close it and push the grid to the client.
        model.beginInit();
        model.deleteEntryData(SHOW_ENTRYKEY);
        model.getDataEntity(true);
        DomainModelType domainModelType = DomainModelTypeFactory.getDomainModelType(this.getModelType(), true);
        List<ElementType> elementTypeList = new ArrayList<>();

        for (Category category : domainModelType.getCategories()) {
            // Category ids are compared without case, and the loop stops at the first match; if
            // none matches, the grid stays empty.
            if (StringUtils.equalsIgnoreCase(categoryId, category.getId())) {
                int i = 0;

                for (ElementType elementType : category.getElementTypes()) {
                    // Each element type's data entity type is instantiated just to test its class,
                    // keeping only EntryEntity ones.
                    if (elementType.getDataEntityType().createInstance() instanceof EntryEntity) {
                        elementTypeList.add(elementType);
                    }
                }

                // Rows are created in one batch sized to the filtered list, e.g. 2 rows when 2 of
                // 5 element types qualify; the counter i then fills rows 0 and 1 in list order.
                this.getModel().batchCreateNewEntryRow(SHOW_ENTRYKEY, elementTypeList.size());

                for (ElementType elementType : elementTypeList) {
                    this.getModel().setValue("name", elementType.getName().toString(), i);
                    Map<String, Object> data = new HashMap<>(3);
                    data.put("categoryId", categoryId);
                    data.put("elementTypeId", elementType.getId());
                    this.getModel().setValue("pic", "没有图",i);
                    // The JSON pairs the category with the element type id and is what click
                    // returns to the parent.
                    this.getModel().setValue("data", SerializationUtils.toJsonString(data),i);
                    i++;
                }
                break;
            }
        }
        model.endInit();
        this.getView().updateView("showentry");
    }

    private List<ListboxItem> getCategoryNodes() {
        List<ListboxItem> nodes = new ArrayList<>();
        // The single node's id must equal a category id of the domain model type for
        // showPictureGrid to find any rows.
        ListboxItem commonField = new ListboxItem();
        commonField.setId("CategoryEntry");
        commonField.setContent("单据体");
        nodes.add(commonField);
        return nodes;
    }

    @Override
    public void search(SearchEnterEvent evt) {
        this.getView().showTipNotification("未实现");
    }
}
