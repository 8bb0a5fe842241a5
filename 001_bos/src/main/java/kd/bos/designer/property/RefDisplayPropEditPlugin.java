/*
 * Lets the user pick one display property of a referenced basedata field in the designer and hands
 * the choice back to the calling form. On creation it reads the "context" custom parameter:
 * element 0 holds the reference field data carrying RefBaseFieldId, and element 1 the field list
 * searched for that id. The entry grid gets the name and number properties first, then bill-head
 * properties of the referenced entity listed in the field's RefProps. A double-click on a row and
 * the OK button both go through returnData, which sends the focused row back and closes the
 * dialog.
 */
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.treebuilder.EntityFieldTreeBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;

public class RefDisplayPropEditPlugin extends AbstractFormPlugin
  implements RowClickEventListener
{
  private static final String ENTRY_KEY = "ftargetprops";
  private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
  private static final String FTNAME = "ftname";
  private static final String FT_DISPLAY_NAME = "ftdisplayname";

  public void initialize()
  {
    addClickListeners(new String[] { "btnok" });
    EntryGrid grid = (EntryGrid)getControl("ftargetprops");
    // Row listening is registered here so that a double-click in the grid can confirm a choice
    // like the OK button.
    grid.addRowClickListener(this);
  }

  public void afterCreateNewData(EventObject e)
  {
    // An empty or missing context leaves the grid untouched with no message, unlike the later
    // checks, which notify the user.
    List item = (List)getView().getFormShowParameter().getCustomParam("context");
    if ((item == null) || (item.isEmpty())) {
      return;
    }
    List refFields = (List)item.get(0);
    if ((refFields == null) || (refFields.isEmpty()))
    {
      getView().showErrorNotification(ResManager.loadKDString("未绑定基础资料字段", "RefDisplayPropEditPlugin_0", "bos-designer-plugin", new Object[0]));
      return;
    }
    Map refFieldData = (Map)refFields.get(0);
    String refBaseFieldId = (String)refFieldData.get("RefBaseFieldId");
    List<Map<String, Object>> fieldsData = (List<Map<String, Object>>)item.get(1);
    Map<String, Object> baseField = null;
    for (Map<String, Object> field : fieldsData) {
      if (field.get("Id").equals(refBaseFieldId)) {
        baseField = field;
        break;
      }
    }
    if (baseField == null)
    {
      getView().showErrorNotification(ResManager.loadKDString("未绑定基础资料字段！", "RefDisplayPropEditPlugin_1", "bos-designer-plugin", new Object[0]));
      return;
    }
    BasedataField fld = (BasedataField)EntityMetadataUtil.getEntityItem(baseField);
    String entityId = fld.getBaseEntityId();
    if (StringUtils.isBlank(entityId))
    {
      getView().showErrorNotification(ResManager.loadKDString("绑定的基础资料类型无效！", "RefDisplayPropEditPlugin_2", "bos-designer-plugin", new Object[0]));
      return;
    }
    Set defRefProps = new HashSet();
    String displayProp = fld.getDisplayProp();
    // Keeps only the part after the first comma for the duplicate check, so "number,name" stores
    // "name", while a value with no comma is stored whole.
    defRefProps.add(displayProp.split("\\,").length > 1 ? displayProp.split("\\,")[1] : displayProp);
    defRefProps.add(fld.getNumberProp());

    IDataModel model = getModel();
    // Existing rows are cleared first so the two defaults always land at rows 0 and 1 before any
    // extra properties are appended.
    model.deleteEntryData("ftargetprops");
    int[] defRows = model.batchCreateNewEntryRow("ftargetprops", 2);
    model.setValue("ftname", fld.getDisplayProp(), defRows[0]);
    model.setValue("ftdisplayname", ResManager.loadKDString("名称", "RefDisplayPropEditPlugin_3", "bos-designer-plugin", new Object[0]), defRows[0]);
    model.setValue("ftname", fld.getNumberProp(), defRows[1]);
    model.setValue("ftdisplayname", ResManager.loadKDString("编码", "RefDisplayPropEditPlugin_4", "bos-designer-plugin", new Object[0]), defRows[1]);

    EntityMetadata entityMetadata = (EntityMetadata)MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
    EntityFieldTreeBuildOption option = new EntityFieldTreeBuildOption();
    option.setIncludeAllMasterProps(true);
    // Restricts the tree to header fields of the referenced entity, with master properties
    // included, so entry-level fields are never offered.
    option.setOnlyBillHead(true);
    TreeNode root = FormTreeBuilder.buildEntityFieldsTree(entityMetadata, option);

    List<Map<String, Object>> refProps = (List<Map<String, Object>>)baseField.get("RefProps");
    // Without RefProps the grid keeps just the name and number rows.
    if (refProps == null) {
      return;
    }
    for (Map<String, Object> refProp : refProps) {
      String name = (String)refProp.get("Name");
      // Names with no matching node in the built tree are skipped, as are nodes whose id is
      // already one of the default properties, so no property is listed twice.
      TreeNode node = root.getTreeNode(name, 16);
      if ((node == null) || 
        (defRefProps.contains(node
        .getId()))) {
        continue;
      }
      int rowindex = model.createNewEntryRow("ftargetprops");
      model.setValue("ftname", node.getId(), rowindex);
      model.setValue("ftdisplayname", node.getText(), rowindex);
    }
  }

  public void entryRowClick(RowClickEvent evt)
  {
  }

  public void entryRowDoubleClick(RowClickEvent evt)
  {
    Control source = (Control)evt.getSource();
    if ("ftargetprops".equals(source.getKey()))
      returnData();
  }

  public void click(EventObject evt)
  {
    String key = ((Control)evt.getSource()).getKey();
    if ("btnok".equals(key))
      returnData();
  }

  private void returnData()
  {
    EntryGrid grid = (EntryGrid)getControl("ftargetprops");
    // A focus row below zero means no row is selected, which, like an empty grid, stops with a tip
    // instead of returning data.
    int index = grid.getEntryState().getFocusRow();
    IDataModel model = getModel();
    if ((model.getEntryRowCount("ftargetprops") == 0) || (index < 0))
    {
      getView().showTipNotification(ResManager.loadKDString("请选择数据行", "RefDisplayPropEditPlugin_5", "bos-designer-plugin", new Object[0]));
      return;
    }

    List paras = new ArrayList();
    Map para = new HashMap();
    // itemId, metaType and propertyName are echoed from the caller's parameters so the parent can
    // tell which property of which element the value belongs to.
    para.put("itemId", getView().getFormShowParameter().getCustomParams().get("itemId"));
    para.put("metaType", getView().getFormShowParameter().getCustomParams().get("metaType"));
    para.put("propertyName", getView().getFormShowParameter().getCustomParams().get("propertyName"));
    para.put("value", model.getValue("ftname", index));
    // The alias is always sent empty; only the property name in value carries the choice.
    para.put("alias", "");
    paras.add(para);
    getView().returnDataToParent(paras);
    getView().close();
  }
}
