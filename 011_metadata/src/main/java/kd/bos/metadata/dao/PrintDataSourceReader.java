/*
 * Turns entity, query, form and workflow metadata into nested maps that list the fields a print
 * template can bind to. Each node is a HashMap holding Id (the binding key path), Type and Name,
 * plus an optional Items list of children and, on nodes that act as data sources, DsType or IsDS.
 * buildDataSourceTree walks the head fields, hands entries to entryEntityNode and base data fields
 * to basedataEntityNode. Those two recurse with a treeHeight counter that stops expansion at a
 * fixed depth, and putInToItemsList creates the node for each metadata item. Base data metadata
 * read during a walk is kept in a per-instance map, so one reader reuses it across calls.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.AbstractBasedataField;
import kd.bos.metadata.entity.businessfield.AssistantField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.BillTypeField;
import kd.bos.metadata.entity.businessfield.ItemClassField;
import kd.bos.metadata.entity.businessfield.ItemClassTypeField;
import kd.bos.metadata.entity.businessfield.MasterIdField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.businessfield.PeriodField;
import kd.bos.metadata.entity.commonfield.AdminDivisionField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;

public class PrintDataSourceReader {

  /**
   * Node-kind codes written under the DsType key. The methods shown here set HEAD on the header
   * root and ENTRY on entry nodes and on entry-filtered roots. They set APPROVELINE and
   * APPROVEACTIVITY on the two workflow children and ATTACH on the attachment panel root.
   */
  public static final String DS_TYPE_HEAD = "1";
  public static final String DS_TYPE_ENTRY = "2";
  public static final String DS_TYPE_SUBENTRY = "3";
  public static final String DS_TYPE_APPROVELINE = "4";
  public static final String DS_TYPE_CUSTOM = "5";
  public static final String DS_TYPE_MAINENT = "6";
  public static final String DS_TYPE_QUERYENTITY = "7";
  public static final String DS_TYPE_APPROVEACTIVITY = "8";
  public static final String DS_TYPE_IMPORTENTITY = "9";
  public static final String DS_TYPE_ATTACH = "10";

  /**
   * Fixed Id strings for the attachment panel root and the two workflow data source nodes, so
   * bindings refer to these names rather than to a metadata key.
   */
  public static final String DS_NAME_ATTACH = "attachpanel";
  public static final String DS_NAME_APPROVELINE = "workflow.approveline";
  public static final String DS_NAME_ACTIVITY = "workflow.activity";


  private static final String BOS_METADATA = "bos-metadata";
  private static final String TWO_STR_PLACEHOLDER = "%s.%s";
  private static final String DS_TYPE = "DsType";
  private static final String ITEMS = "Items";
  private static final String TEXT_FIELD = "TextField";
  /**
   * Field classes that the four-argument putInToItemsList leaves out of the tree. isSupportInPrint
   * calls contains with the exact runtime class, so a subclass of a listed class is still shown.
   */
  private static final List<Class<?>> NO_SUPPORT_FIELDS = Arrays.asList(PeriodField.class,
      AdminDivisionField.class,TimeRangeField.class);
  public static boolean isSupportInPrint(EntityItem<?> field){
      return !NO_SUPPORT_FIELDS.contains(field.getClass());
  }

	/**
	 * Base data design metadata keyed by base entity id. It is filled on first use in
	 * basedataEntityNode and never cleared, so fields that point at the same base entity cost one
	 * metadata read per reader instance.
	 */
	private Map<String, EntityMetadata> baseDataMetaCache = new HashMap<String, EntityMetadata>();

  private IWorkflowService getWFService() {
    // The workflow service is looked up on every call rather than held in a field.
    return ServiceFactory.getService(IWorkflowService.class);
  }

  public Map<String, Object> buildDataSourceTree(String entityId) {
    return buildDataSourceTree(entityId,null);
  }

  public Map<String, Object> buildDataSourceTree(String entityId,List<Class<? extends Field<?>>> showFields) {
    return buildDataSourceTree(entityId, null,showFields);
  }
    
  public Map<String, Object> buildDataSourceTree(String entityId, String entityKey,List<Class<? extends Field<?>>> showFields) {

        // Reads the design metadata for the id and builds the tree with column checks on, so items
        // that lack a database column or table are left out.
        MetadataReader mReader = new MetadataReader();
        EntityMetadata meta = (EntityMetadata) mReader.readMeta(entityId, OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
        return buildDataSourceTree(meta, entityKey,showFields, true);
    }

    public Map<String, Object> buildDataSourceTree(EntityMetadata entityMetadata) {
        return buildDataSourceTree(entityMetadata,null);
    }

  /**
   * 是否校验参数信息
   * 
   * @param isCheckDBField 是否参考数据库字段情况，true，校验菜单信息，false，不根据字段信息拦截菜单（针对首次开发，未建表，且不发布的情况，改为false）
   */
  public Map<String, Object> buildDataSourceTree(EntityMetadata entityMetadata,
      boolean isCheckDBField) {
    // Passes no entity filter and no field-class filter, so the full header tree is built; only
    // the column check is left to the caller.
    return buildDataSourceTree(entityMetadata, null,null, isCheckDBField);
  }

  public Map<String, Object> buildDataSourceTree(EntityMetadata entityMetadata,List<Class<? extends Field<?>>> showFields) {
    return buildDataSourceTree(entityMetadata, null,showFields, true);
  }


  /**
   *
   * @param entityKey 指定过滤的树形实体
   * @param isCheckDBField 是否参考数据库字段情况，true，校验菜单信息，false，不根据字段信息拦截菜单（针对首次开发，未建表，且不发布的情况，改为false）
   */
  public Map<String, Object> buildDataSourceTree(EntityMetadata entityMetadata, String entityKey,List<Class<? extends Field<?>>> showFields,
      boolean isCheckDBField) {
        // Three modes, chosen by entityKey. A blank key builds the header tree with entries nested
        // in it, and the metadata's own key builds only its head fields, tagged as an entry
        // source. Any other key builds just the matching entry. When nothing matches, an empty map
        // is returned.
        Map<String, Object> root = new HashMap<String, Object>(4);
        List<Object> nodes = new ArrayList<Object>();
		if (StringUtils.isBlank(entityKey)) {
			for (EntityItem<?> element : entityMetadata.getRootEntity().getItems()) {
				if (element instanceof EntryEntity) {
          // With column checks on, an entry that has no table name is skipped together with all of
          // its fields.
          if (isCheckDBField && StringUtils.isEmpty(((EntryEntity) element).getTableName())) {
            continue;
          }
          // Entries start at treeHeight 1. Their direct sub-entries, at height 2, are still built,
          // and base data fields inside them are expanded one level.
          entryEntityNode((EntryEntity) element, element.getKey(),
							element.getName().toString(), 1, nodes,showFields, isCheckDBField);
				}
				if (element instanceof BasedataField) {
          String fieldName = ((BasedataField)element).getFieldName();
				    // A head base data field without a column is skipped whatever isCheckDBField
				    // says. At treeHeight 2 it lists its base entity's fields, while base data
				    // nested inside it lists only name and number.
				    if(StringUtils.isEmpty(fieldName)){
				        continue;
                    }
                    basedataEntityNode((BasedataField) element, element.getKey(),
							element.getName().toString(), 2, nodes,showFields);
			    continue;
				}
				if (element instanceof Field){
          // The field-class filter here matches exact classes, unlike entryEntityNode, which also
          // accepts subclasses. A null or empty list lets every field through.
          if(showFields != null &&!showFields.isEmpty()){
            if(showFields.stream().noneMatch(clazz -> clazz.equals(element.getClass()))){
              continue;
            }
          }
          if(element instanceof RadioField) {
              continue;
          }
          // A base data property field is shown under its controlling field's path. A control
          // field keyed customer with display property name yields Id customer.name. Without a
          // control field it is left out entirely, and it never reaches the column check below.
          if (element instanceof BasedataPropField) {
            BasedataPropField basdataProp = (BasedataPropField) element;
            if(basdataProp.getControlField()!=null){
              String newKey = basdataProp.getControlField().getKey() + "."
                  + basdataProp.getRefDisplayProp();
              putInToItemsList(nodes, element, newKey, basdataProp.getName().getLocaleValue());
            }
            continue;
          }else if (element instanceof MulBasedataField) {
            putInToItemsList(nodes, element, element.getKey(), element.getName().toString());
            continue;
          }else if (element instanceof DateRangeField) {
            DateRangeField dateRange = (DateRangeField)element;
            if(!isCheckDBField || StringUtils.isNotBlank(dateRange.getStartDateFieldName())){
              String newKey=dateRange.getStartDateFieldKey();
              String newname=element.getName()+".开始";
              putInToItemsList(nodes, element, newKey, newname);
            }
            if(!isCheckDBField || StringUtils.isNotBlank(dateRange.getEndDateFieldName())){
              String newKey=dateRange.getEndDateFieldKey();
                String newname=element.getName()+".结束";
                putInToItemsList(nodes, element, newKey, newname);
            }
            continue;
          }
          // Remaining plain fields are dropped when checks are on and they have no column name.
          if (isCheckDBField && StringUtils.isEmpty(((Field)element).getFieldName())){
              continue;
          }

          putInToItemsList(nodes, element, element.getKey(), element.getName().toString());
        }
      }
			// Header root: keyed by the metadata key and tagged DsType HEAD. Its Items mix head
			// leaves with entry and base data subtrees.
			root.put("Id", entityMetadata.getKey());
			root.put("Type", entityMetadata.getModelType());
			root.put("Name", entityMetadata.getName().toString());
			root.put(DS_TYPE, DS_TYPE_HEAD);
			root.put(ITEMS, nodes);
      }else if (entityMetadata.getKey().equalsIgnoreCase(entityKey)){
      // Head fields only: entries are not visited. Base data goes to basedataEntityNode without a
      // column check here. Date ranges, multi-select base data and fields without a column fall
      // through to a plain leaf keyed by the element key.
      for (EntityItem<?> element : entityMetadata.getRootEntity().getItems()) {
        if (element instanceof BasedataField) {
          basedataEntityNode((BasedataField) element, element.getKey(),
              element.getName().toString(), 2, nodes,showFields);
          continue;
        }
        if (element instanceof Field){
          if(element instanceof RadioField) {
            continue;
          }
          // Radio fields are removed before the class filter here, the reverse order of the header
          // branch, with the same outcome.
          if(showFields != null &&!showFields.isEmpty()){
            if(showFields.stream().noneMatch(clazz -> clazz.equals(element.getClass()))){
              continue;
            }
          }
          if (element instanceof BasedataPropField) {
            BasedataPropField basdataProp = (BasedataPropField) element;
            if(basdataProp.getControlField()!=null){
              String newKey = basdataProp.getControlField().getKey() + "."
                  + basdataProp.getRefDisplayProp();
              putInToItemsList(nodes, element, newKey, basdataProp.getName().getLocaleValue());
            }
            continue;
          }
          putInToItemsList(nodes, element, element.getKey(), element.getName().toString());
        }
      }
      root.put("Id", entityMetadata.getKey());
      root.put("Type", entityMetadata.getModelType());
      root.put("Name", entityMetadata.getName().toString());
      // In this mode the root carries the entry code instead of HEAD.
      root.put(DS_TYPE, DS_TYPE_ENTRY);
      root.put(ITEMS, nodes);
    } else {
            List<Entity<?, ?>> entitys = entityMetadata.getEntitys();
            Iterator<Entity<?, ?>> it = entitys.iterator();
            while (it.hasNext()) {
                Entity<?, ?> ele = it.next();
        // 根节点不进行处理，只处理与entityKey匹配的分录
        if (entityKey.equalsIgnoreCase(ele.getKey())) {
          // Each entity whose key matches ignoring case is cast to EntryEntity and built at
          // treeHeight 1. The root gets no DsType in this mode; the entry node inside Items
          // carries it. The root fields are rewritten on every match, while nodes keep
          // accumulating.
          entryEntityNode((EntryEntity) ele, ele.getKey(), ele.getName().toString(), 1, nodes,
              showFields, isCheckDBField);
          root.put("Id", entityMetadata.getKey());
          root.put("Type", entityMetadata.getModelType());
          root.put("Name", entityMetadata.getName().toString());
          root.put(ITEMS, nodes);
        }
      }
    }
        return root;
    }


    public Map<String, Object> buildQueryEntityDataSourceTree(EntityMetadata entityMetadata) {
        // Casts the root entity to QueryEntity, which fails for any other root type. Only its
        // selected fields become flat text leaves keyed by alias, with no entries, no nesting and
        // no DsType on the root.
        Map<String, Object> root = new HashMap<String, Object>(4);
        List<Object> nodes = new ArrayList<Object>(10);
        QueryEntity rootEntiry = (QueryEntity) entityMetadata.getRootEntity();
        List<QuerySelectField> mainSelectFields = rootEntiry.getSelectFields();
        Map<String, Object> eleNode;
        for (QuerySelectField selectfield : mainSelectFields) {
            eleNode = new HashMap<String, Object>();
            eleNode.put("Id", selectfield.getAlias());
            eleNode.put("Type", TEXT_FIELD);
            eleNode.put("Name", selectfield.getDisplayName());
            nodes.add(eleNode);
        }
        root.put("Id", rootEntiry.getKey());
        root.put("Type", entityMetadata.getModelType());
        root.put("Name", rootEntiry.getName().toString());
        root.put(ITEMS, nodes);
        return root;
    }

    public Map<String, Object> buildFormulaTree() {
        // Wraps the fixed formula leaves under a root whose Id and Type are both formula; neither
        // DsType nor IsDS is set.
        List<Object> formulaNodes = buildFormulaNodes();
        Map<String, Object> formulaRoot = new HashMap<String, Object>(4);
        formulaRoot.put("Id", "formula");
        formulaRoot.put("Type", "formula");
        formulaRoot.put("Name", ResManager.loadKDString("公式", "PrintMetadataUtil_1", BOS_METADATA));
        formulaRoot.put(ITEMS, formulaNodes);
        return formulaRoot;
    }


    public Map<String, Object> buildWorkflowTree(String entityNumber) {
        // IsDS false marks the workflow root as a grouping node, while its approve line and
        // activity children set IsDS true. A child with no items is omitted, so Items can be an
        // empty list.
        List<Object> workflowNodes = buildWorkflowNodes(entityNumber);
        Map<String, Object> formulaRoot = new HashMap<String, Object>(4);
        formulaRoot.put("Id", "workflow");
        formulaRoot.put("Type", "workflow");
        formulaRoot.put("Name", ResManager.loadKDString("工作流", "PrintMetadataUtil_2", BOS_METADATA));
        formulaRoot.put("IsDS", false);
        formulaRoot.put(ITEMS, workflowNodes);
        return formulaRoot;
    }

    private List<Object> buildFormulaNodes() {
        // Each Id is a formula expression evaluated at print time. key3 and key4 are loaded
        // through resources, so their wording follows the locale.
        String key1 = "=getPageNumber()";
        String key2 = "=getPageTotal()";
		String key3 = ResManager.loadKDString("=\"第\" + getPageNumber() + \"/\" + getPageTotal() + \"页\"",
				"PrintMetadataUtil_3", BOS_METADATA);
        String key4 = ResManager.loadKDString("=\"第\" + getPageNumber() + \"页，共\" + getPageTotal() + \"页\"",
				"PrintMetadataUtil_4", BOS_METADATA);
        String key5 = "=now()";
        String key6 = "=getUserName()";
        String key7 = "=getRowNumber(0)";

        // The LinkedHashMap keeps the leaves in the order they are put here. Since the formulas
        // are the map keys, two equal expressions would leave a single node.
        Map<String, Object> fieldMap = new LinkedHashMap<String, Object>();

        fieldMap.put(key1, ResManager.loadKDString("页码", "PrintMetadataUtil_5", BOS_METADATA));
        fieldMap.put(key2, ResManager.loadKDString("总页数", "PrintMetadataUtil_6", BOS_METADATA));
        fieldMap.put(key3, ResManager.loadKDString("第X/Y页", "PrintMetadataUtil_7", BOS_METADATA));
        fieldMap.put(key4, ResManager.loadKDString("第X页, 共Y页", "PrintMetadataUtil_8", BOS_METADATA));
        fieldMap.put(key5, ResManager.loadKDString("当前时间", "PrintMetadataUtil_9", BOS_METADATA));
        fieldMap.put(key6, ResManager.loadKDString("当前用户", "PrintMetadataUtil_20", BOS_METADATA));
        fieldMap.put(key7, ResManager.loadKDString("数据行行号", "PrintMetadataUtil_21", BOS_METADATA));
        List<Object> formulaNodes = new ArrayList<Object>(10);
        Map<String, Object> eleNode;
        for (Map.Entry<String, Object> entry : fieldMap.entrySet()) {
            eleNode = new HashMap<String, Object>();
            eleNode.put("Id", entry.getKey());
            eleNode.put("Type", TEXT_FIELD);
            eleNode.put("Name", entry.getValue());
            formulaNodes.add(eleNode);
        }
        return formulaNodes;
    }
    
    private List<Object> buildWorkflowNodes(String entityNumber) {
        List<Object> workflowNodes = new ArrayList<Object>();
        // Approve line fields come from the workflow service's approval record metadata and do not
        // depend on the entity number.
        List<Object> eleNodes = buildApproveLineNodes();
        if (!eleNodes.isEmpty()) {
            Map<String, Object> aplNode = new HashMap<String, Object>();
            aplNode.put("Id", DS_NAME_APPROVELINE);
            aplNode.put("Type", TEXT_FIELD);
            aplNode.put("IsDS", true);
            aplNode.put(DS_TYPE, DS_TYPE_APPROVELINE);
            aplNode.put("Name", ResManager.loadKDString("审批线路", "PrintMetadataUtil_10", BOS_METADATA));
            aplNode.put(ITEMS, eleNodes);
            workflowNodes.add(aplNode);

        }
        // Activity nodes depend on the entity number, which is passed to the workflow service to
        // fetch the activities.
        List<Object> activityNodes = buildActivityNodes(entityNumber);
        if (!activityNodes.isEmpty()) {
            Map<String, Object> activityNode = new HashMap<String, Object>();
            activityNode.put("Id", DS_NAME_ACTIVITY);
            activityNode.put("Type", TEXT_FIELD);
            activityNode.put("IsDS", true);
            activityNode.put(DS_TYPE, DS_TYPE_APPROVEACTIVITY);
            activityNode.put("Name", ResManager.loadKDString("审批节点", "PrintMetadataUtil_11", BOS_METADATA));
            activityNode.put(ITEMS, activityNodes);
            workflowNodes.add(activityNode);
        }

        return workflowNodes;
    }




    /**
     * 构建附件面板节点
     */
    public Map<String, Object> buildAttachPanelTree(String entityNumber) {
        // Reads runtime form metadata, not design metadata, and lists each attachment panel
        // control as a leaf keyed by its control key.
        List<Object> attachPanelNodes = new ArrayList<Object>(10);
        Map<String, Object> attachPanelRoot = new HashMap<String, Object>(16);
        attachPanelRoot.put("Id", DS_NAME_ATTACH);
        attachPanelRoot.put("Type", DS_NAME_ATTACH);
        attachPanelRoot.put("IsDS", true);
        attachPanelRoot.put(DS_TYPE, DS_TYPE_ATTACH);
        attachPanelRoot.put("Name",ResManager.loadKDString("附件面板", "PrintMetadataUtil_2", BOS_METADATA));

        Map<String, Object> eleNode;
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(entityNumber, MetaCategory.Form);
        for (ControlAp<?> element : formMetadata.getItems()) {
          if (element instanceof AttachmentPanelAp) {
              eleNode = new HashMap<String, Object>();
              eleNode.put("Id", element.getKey());
              eleNode.put("Type", TEXT_FIELD);
              eleNode.put("Name", element.getName().getLocaleValue());
                attachPanelNodes.add(eleNode);
            }
        }
        // Returns null rather than an empty root when the form has no attachment panel, so callers
        // must check the result before adding it to a tree.
        if (attachPanelNodes.isEmpty()) {
            return null;
        }
        attachPanelRoot.put(ITEMS, attachPanelNodes);
        return attachPanelRoot;
    }

    private List<Object> buildApproveLineNodes() {
        List<Object> eleNodes = new ArrayList<Object>(10);
        IWorkflowService workflowService = getWFService();
        // Each entry of the approval record map becomes a leaf: the key is the binding Id and the
        // value is its display name.
        Map<String, String> approvalRecord = workflowService.getApprovalRecordMeta();
        Map<String, Object> eleNode;
        for (Map.Entry<String, String> entry : approvalRecord.entrySet()) {
            eleNode = new HashMap<String, Object>();
            eleNode.put("Id", entry.getKey());
            eleNode.put("Type", TEXT_FIELD);
            eleNode.put("Name", entry.getValue());
            eleNodes.add(eleNode);
        }
        return eleNodes;

    }

    private List<Object> buildActivityNodes(String entityNumber) {
        IWorkflowService workflowService = getWFService();
        // Each activity map is read by the keys bizIdentifyKey, activityName and printMeta.
        // printMeta is cast unchecked to a map and iterated, so every activity has to carry one.
        Collection<Map<String, Object>> activities = workflowService.getPrintMetaEntityNumber(entityNumber);
        List<Object> activityNodes = new ArrayList<Object>(10);
        Map<String, Object> eleNode;
        Map<String, Object> eleNode1;
        for (Map<String, Object> active : activities) {
            eleNode = new HashMap<String, Object>();
            Object bizIdentifyKey = active.get("bizIdentifyKey");
            Object activityName = active.get("activityName");
            Map<String, Object> printMeta = (Map<String, Object>) active.get("printMeta");
            List<Object> detailNodes = new ArrayList<Object>(10);
            for (Map.Entry<String, Object> entry : printMeta.entrySet()) {
                eleNode1 = new HashMap<String, Object>();
                // Child Ids join the activity identifier and the print meta key with an
                // underscore, and names join with a dot. With bizIdentifyKey act1, key auditor and
                // activityName Review, the Id is act1_auditor and the Name is Review followed by a
                // dot and the entry's value.
                eleNode1.put("Id", bizIdentifyKey + "_" + entry.getKey());
                eleNode1.put("Type", TEXT_FIELD);
                eleNode1.put("Name", activityName + "." + entry.getValue());
                detailNodes.add(eleNode1);
            }
            eleNode.put("Id", bizIdentifyKey);
            eleNode.put("Type", TEXT_FIELD);
            eleNode.put("Name", activityName);
            eleNode.put(ITEMS, detailNodes);
            activityNodes.add(eleNode);
        }
        return activityNodes;
    }
    
    public void entryEntityNode(EntryEntity entry, String headKey, String headName, int treeHeight,
            List<Object> fatherNode, List<Class<? extends Field<?>>> showFields, boolean isCheckDBField) {
        // Builds one entry node and appends it to fatherNode. A call with treeHeight above 2 adds
        // nothing, which caps entries at two levels: an entry built at 1 builds its sub-entries at
        // 2, and their own sub-entries at 3 are dropped.
        String curHeadKey = null;
        String curHeadName = null;
        List<Object> entityNodes = new ArrayList<Object>();
        if (treeHeight <= 2) {
      // The row sequence leaf, with Id entryKey.seq, is added only when there is no field-class
      // filter and the entry has a sequence column.
      if ((showFields == null || showFields.isEmpty()) && StringUtils.isNotBlank(entry.getSeqFieldName())) {
        Map<String, Object> eleNode = new HashMap<String, Object>();
        eleNode.put("Id", (entry.getKey() + ".seq"));
        eleNode.put("Type", String.class.getName());
        eleNode.put("Name", ResManager.loadKDString("序号", "PrintMetadataUtil_12", BOS_METADATA));
        entityNodes.add(eleNode);
      }
            for (EntityItem<?> element : entry.getItems()) {
                curHeadKey = element.getKey();
                curHeadName = element.getName().toString();
                if (element instanceof BasedataField) {
                  // Base data is expanded one level deeper than the entry. Inside a top-level
                  // entry it lists its entity's fields; inside a sub-entry it lists only name and
                  // number.
                  if(isCheckDBField && StringUtils.isEmpty(((BasedataField) element).getFieldName())){
                      continue;
                    }
                    basedataEntityNode((BasedataField) element, curHeadKey, curHeadName, treeHeight + 1,
                          entityNodes, showFields);
                    continue;
                } else if (element instanceof SubEntryEntity) {
                  // A sub-entry without a table is skipped whatever isCheckDBField says.
                  // Sub-entries are appended to fatherNode, so they become siblings of this entry,
                  // not its children.
                  if (StringUtils.isEmpty(((SubEntryEntity) element).getTableName())) {
                    continue;
                  }
                  entryEntityNode((EntryEntity) element, curHeadKey, curHeadName, treeHeight + 1,
                          fatherNode, showFields, isCheckDBField);

                    continue;
                } else if (element instanceof MulBasedataField) {
                  putInToItemsList(entityNodes, element, curHeadKey, curHeadName);
                    continue;
                } else if(element instanceof Field){
                  // Date ranges are handled before the column, class and radio filters, so a
                  // field-class filter never removes them. With checks on, each half needs its own
                  // column.
                  if (element instanceof DateRangeField) {
                    DateRangeField dateRange = (DateRangeField)element;
                    if(!isCheckDBField || StringUtils.isNotBlank(dateRange.getStartDateFieldName())){
                      String newKey=dateRange.getStartDateFieldKey();
                      String newname=element.getName()+".开始";
                      putInToItemsList(entityNodes, element, newKey, newname);
                    }
                    if(!isCheckDBField || StringUtils.isNotBlank(dateRange.getEndDateFieldName())){
                      String newKey=dateRange.getEndDateFieldKey();
                      String newname=element.getName()+".结束";
                      putInToItemsList(entityNodes, element, newKey, newname);
                    }
                    continue;
                  }

                  if(isCheckDBField && StringUtils.isEmpty(((Field) element).getFieldName())){
                    continue;
                  }
                  // This filter uses isInstance, so subclasses of a listed class also pass, unlike
                  // the exact-class test in buildDataSourceTree.
                  if (showFields != null && !showFields.isEmpty()
                          && !(element instanceof SubEntryEntity)
                          && showFields.stream().noneMatch(clazz -> clazz.isInstance(element))) {
                    continue;
                  }
                  if (element instanceof RadioField) {
                    continue;
                  }
                  if (element instanceof BasedataPropField) {
                    BasedataPropField basdataProp = (BasedataPropField) element;
                    if (basdataProp.getControlField() != null) {
                      // Same control-field path as for head fields: control key customer and
                      // display property name give customer.name.
                      curHeadKey = basdataProp.getControlField().getKey() + "."
                              + basdataProp.getRefDisplayProp();
                      curHeadName = basdataProp.getName().getLocaleValue();
                      putInToItemsList(entityNodes, element, curHeadKey, curHeadName);
                    }
                    continue;
                  }
                  putInToItemsList(entityNodes, element, curHeadKey, curHeadName);

                }
            }
      // The entry node is added even when entityNodes is empty; it then has no Items key. It gets
      // DsType ENTRY because it is an EntryEntity, and the five-argument overload skips the
      // print-support check.
      putInToItemsList(fatherNode, entry, entry.getKey(), entry.getName().toString(), entityNodes);
        }
    }

  /**
   * 构建基础资料树形结构
   * 
   * @param basedataField 基础资料字段
   * @param headKey 基础资料字段key 全路径
   * @param headName 基础资料字段name 全路径
   * @param treeHeight 基础资料字段层级
   * @param fatherNode 基础资料父节点
   */
    public void basedataEntityNode(AbstractBasedataField basedataField, String headKey, String headName,
            int treeHeight, List<Object> fatherNode, List<Class<? extends Field<?>>> showFields) {
        // This entry point always starts with the master-data flag off, so the node Id is built
        // from headKey and the field key.
        basedataEntityNode(basedataField, headKey, headName, treeHeight, fatherNode, showFields, Boolean.FALSE);
    }


      private void basedataEntityNode(AbstractBasedataField basedataField, String headKey, String headName,
                                      int treeHeight, List<Object> fatherNode, List<Class<? extends Field<?>>> showFields, boolean isLoadMateriaBizData) {

        // Builds the subtree for one base data field and appends it to fatherNode only when it has
        // children, apart from the empty node added for a blank metadata key. Below treeHeight 3
        // the referenced entity's fields are expanded; otherwise only name and number are listed.
        Map<String, Object> eleNode = new HashMap<String, Object>();
        String baseEntityId = basedataField.getBaseEntityId();

              //处理项目分类
              if(basedataField instanceof ItemClassField){
                  // Item class fields get a fixed pair of number and name leaves without reading
                  // any metadata. When headKey equals the field key, say itemclass, the node Id is
                  // itemclass and the leaves are itemclass.number and itemclass.name; otherwise
                  // the field key is appended to headKey.
                  List<Object> itemsList = new ArrayList<Object>();
                  String curHeadKey, curHeadName;
                  curHeadKey = headKey+ ".number";
                  curHeadName = headName + ResManager.loadKDString(".编码", "PrintMetadataUtil_13", BOS_METADATA);
                  putInToItemsList(itemsList, basedataField, curHeadKey, curHeadName);
                  curHeadKey = headKey+ ".name";
                  curHeadName = headName + ResManager.loadKDString(".名称", "PrintMetadataUtil_14", BOS_METADATA);
                  putInToItemsList(itemsList, basedataField, curHeadKey, curHeadName);
                  String newKey="";
                  if(headKey.equals(basedataField.getKey())){
                      newKey=headKey;
                  }else {
                      newKey = headKey + "." + basedataField.getKey();
                  }
                  putInToItemsList(fatherNode, basedataField, newKey, basedataField.getName().toString(), itemsList);
              }else  if ((!StringUtils.isBlank(baseEntityId) && !StringUtils.isBlank(basedataField.getFieldName()))) {
            // 这里不进行基础资料类型过滤
            MetadataReader bsdReader = new MetadataReader();
            // Other base data needs both a base entity id and a column name, otherwise nothing is
            // added. Metadata is read once per base entity id and taken from baseDataMetaCache on
            // later calls.
            EntityMetadata baseMetadata = null;
            if (!baseDataMetaCache.containsKey(baseEntityId)) {
                baseMetadata = (EntityMetadata) bsdReader.readMeta(baseEntityId, OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
                baseDataMetaCache.put(baseEntityId, baseMetadata);
            } else {
                baseMetadata = baseDataMetaCache.get(baseEntityId);
            }
            String number = baseMetadata.getKey();
            // A blank metadata key adds an empty map to fatherNode, and processing still continues
            // below.
            if (StringUtils.isBlank(number)) {
                fatherNode.add(eleNode);
            }
            // While a field-class filter is active, the org branch and the name-and-number branch
            // add nothing, so only the general branch can produce children.
            boolean  isControlShowfield = showFields != null && !showFields.isEmpty();
            List<Object> itemsList = new ArrayList<Object>();
          // 只获取根节点+1层的基础资料子字段
          if (treeHeight < 3 && !(basedataField instanceof BillTypeField) && !(basedataField instanceof AssistantField)) {
                // Org fields: each runtime property that matches a design item key is listed. A
                // base data item contributes the org metadata items whose keys equal the name and
                // number properties of the sub type reached through the field's runtime reference
                // properties, e.g. org.parent.name. Any other item gives one leaf such as
                // org.itemKey. All these leaves take the org field's class as their Type.
                if(basedataField instanceof OrgField){
                    if(!isControlShowfield){
                        BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache.getDataEntityType(number);
                        Map<String, IDataEntityProperty> allFields = dt.getAllFields();
                        Set<String> properties = allFields.keySet();
                    for (String property : properties) {
                            for (EntityItem<?> element : baseMetadata.getItems()) {
                                if (element.getKey().equals(property)) {
                                    if(element instanceof BasedataField){
                                        BasedataEntityType subEType = (BasedataEntityType) EntityMetadataCache.getSubDataEntityType(number, basedataField.getRuntimeRefProps());
                                        String nameProperty = subEType.getNameProperty();
                                        String numberProperty = subEType.getNumberProperty();
                                        for (EntityItem<?> item : baseMetadata.getItems()) {
                                            if(item.getKey().equals(nameProperty)||item.getKey().equals(numberProperty)){
                                                String  curHeadKey=headKey + "." + element.getKey()+"."+item.getKey();
                                                String  curHeadName=headName + "." + element.getName()+"."+item.getName();
                                                putInToItemsList(itemsList, basedataField, curHeadKey, curHeadName);
                                            }
                                        }
                                    }else {
                                        String  curHeadKey=headKey + "." + element.getKey();
                                        String  curHeadName=headName + "." + element.getName();
                                        putInToItemsList(itemsList, basedataField, curHeadKey, curHeadName);
                                    }
                                }
                            }
                    }
                    }

                }else {
                    // General case: walks the base entity's root items and applies the filters
                    // below in order before the recursion at the end of the loop body.
                    for (EntityItem<?> element : baseMetadata.getRootEntity().getItems()) {
                        // Date range halves are added whenever their columns exist, with keys
                        // prefixed by headKey. The element then still goes through the remaining
                        // checks in this loop.
                        if (element instanceof DateRangeField) {
                                DateRangeField dateRange = (DateRangeField)element;
                                if(StringUtils.isNotBlank(dateRange.getStartDateFieldName())){
                                    String newKey=headKey+"."+dateRange.getStartDateFieldKey();
                                    String newname=headName+"."+element.getName()+".开始";
                                    putInToItemsList(itemsList, element, newKey, newname);
                                }
                                if(StringUtils.isNotBlank(dateRange.getEndDateFieldName())){
                                    String newKey=headKey+"."+dateRange.getEndDateFieldKey();
                                    String newname=headName+"."+element.getName()+".结束";
                                    putInToItemsList(itemsList, element, newKey, newname);
                                }
                            }
                        // Fields without a column are skipped, except multi-select base data,
                        // which passes either way.
                        if(!(element instanceof MulBasedataField)){
                            if(element instanceof Field && StringUtils.isBlank(((Field)element).getFieldName())){
                                continue;
                            }
                        }
                        if(showFields != null &&!showFields.isEmpty()){
                            if(showFields.stream().noneMatch(clazz -> clazz.equals(element.getClass()))){
                                continue;
                            }
                        }
                      // Assistant and item class fields of the referenced entity are never
                      // expanded here.
                      if(element instanceof AssistantField
                          || element instanceof ItemClassTypeField
                          || element instanceof ItemClassField ){
                          continue;
                      }
                      if (element instanceof RadioField) {
                          continue;
                      }
                      // Entries of the base entity that have a table are flattened into itemsList
                      // rather than nested. Child keys are headKey.entryKey.childKey, and base
                      // data children get number and name leaves instead of recursion.
                      if (element instanceof EntryEntity) {
                        EntryEntity entityElement = (EntryEntity) element;
                        if(StringUtils.isEmpty(entityElement.getTableName())){
                          continue;
                        }
                        for (EntityItem<?> ele : entityElement.getItems()) {
                          String curHeadKey=headKey + "." + entityElement.getKey() + "." + ele.getKey();
                          String curHeadName=headName + "." + entityElement.getName() + "." + ele.getName();
                            //处理基础资料
                          if (ele instanceof BasedataField) {
                              if(StringUtils.isBlank(((BasedataField) ele).getFieldName())){
                                  continue;
                              }
                              String curHeadKey1=curHeadKey+".number";
                              String curHeadName1= curHeadName+ ResManager.loadKDString(".编码", "PrintMetadataUtil_13", BOS_METADATA);
                              putInToItemsList(itemsList, ele, curHeadKey1, curHeadName1);
                              curHeadKey1=curHeadKey+".name";
                              curHeadName1=curHeadName+ ResManager.loadKDString(".名称", "PrintMetadataUtil_14", BOS_METADATA);
                              putInToItemsList(itemsList, ele, curHeadKey1, curHeadName1);
                          } else if (ele instanceof Field && !StringUtils.isBlank(((Field)ele).getFieldName())) {
                              putInToItemsList(itemsList, ele, curHeadKey, curHeadName);
                            }
                        }
                    }
                    //递归处理数据
                        String curHeadKey=headKey + "." + element.getKey();
                        // The element's path under this base data, e.g. headKey customer and
                        // element salesman give customer.salesman. It is used as the leaf key or
                        // as headKey for the recursion.
                        String curHeadName=headName + "." + element.getName();

                        //如果是物料扩展业务实体 且字段是物料Id 需要展示的是物料信息
                        boolean isLoadMateriel=false;
                        // When the parent is business base data and the element is its master id,
                        // the master id is expanded at the same treeHeight with the flag on. With
                        // headKey material and element masterid, its node Id stays
                        // material.masterid instead of becoming material.masterid.masterid, and
                        // its fields are still listed.
                        if(basedataField instanceof BasedataField && ((BasedataField) basedataField).isBizBasedata() && element instanceof MasterIdField ){
                            isLoadMateriel=true;
                        }
                        if(isLoadMateriel){
                            basedataEntityNode((AbstractBasedataField)element,curHeadKey, curHeadName, treeHeight, itemsList, showFields,Boolean.TRUE);
                        }else if (element instanceof BasedataField ) {
                          // Other nested base data recurses one level deeper, so from height 2 it
                          // reaches 3 and lists only name and number.
                          basedataEntityNode((BasedataField)element,curHeadKey, curHeadName, treeHeight+1, itemsList, showFields);
                        } else if(element instanceof Field){
                          putInToItemsList(itemsList, element, curHeadKey, curHeadName);
                        }
                    }
            }
            }else                 if(!isControlShowfield) {
                // Past the depth limit, or for bill type and assistant fields, only the items
                // whose keys equal the runtime type's name and number properties are listed, e.g.
                // customer.name and customer.number. Nothing is listed while a field-class filter
                // is active.
                BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache.getDataEntityType(number);
                String nameProperty = dt.getNameProperty();
                String numberProperty = dt.getNumberProperty();
                for (EntityItem<?> element : baseMetadata.getItems()) {
                    if(element.getKey().equals(nameProperty)||element.getKey().equals(numberProperty)){
                            String  curHeadKey=headKey + "." + element.getKey();
                            String  curHeadName=headName + "." + element.getName();
                            putInToItemsList(itemsList, basedataField, curHeadKey, curHeadName);
                    }
                }
            }
		  // The node Id is headKey alone when headKey equals the field key, as on a first call
		  // from an entry or the header, or in the master id case; otherwise the field key is
		  // appended.
		  String curHeadKey="";
		  if(headKey.equals(basedataField.getKey()) || isLoadMateriaBizData ){
			  curHeadKey=headKey;
		  }else{
			  curHeadKey= headKey + "." + basedataField.getKey();
		  }

                  // Base data with no listed children is left out of the tree.
                  if(itemsList.size()>0){
                      putInToItemsList(fatherNode, basedataField, curHeadKey, basedataField.getName().toString(), itemsList);
                  }
      }
    }

  private static void putInToItemsList(List<Object> entityNodes, EntityItem<?> field, String curHeadKey, String curHeadName) {
    // Unsupported field classes are dropped only through this overload; container nodes use the
    // five-argument one and are never checked.
    if(isSupportInPrint(field)) {
      putInToItemsList(entityNodes, field, curHeadKey, curHeadName, null);
    }
  }

  private static void putInToItemsList(List<Object> entityNodes, EntityItem<?> element, String curHeadKey, String curHeadName, List<Object> items) {
    Map<String, Object> eleNode;
    eleNode = new HashMap<String, Object>();
    eleNode.put("Id", curHeadKey);
    // Type is the simple class name of the element passed in. In the org and name-and-number
    // branches that is the base data field itself rather than the listed property.
    eleNode.put("Type", element.getClass().getSimpleName());
    eleNode.put("Name", curHeadName);
    // Items is set only for a non-empty list, so a leaf and an empty container look alike.
    if (items != null && !items.isEmpty()) {
      eleNode.put(ITEMS, items);
    }
    // Every EntryEntity node, including sub-entries, is tagged as an entry data source.
    if (element instanceof EntryEntity) {
      eleNode.put(DS_TYPE, DS_TYPE_ENTRY);
    }
    entityNodes.add(eleNode);
  }

    
}
