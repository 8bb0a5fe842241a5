/*
 * Keeps a print template as a flat list of controls and, on demand, rebuilds a tree from that list
 * rooted at a PrintFormAp. createIndex indexes the controls by id and by key, passes data sources
 * and colours down from each parent, and attaches every control to its container. The id, key and
 * name setters copy their values onto the root control only outside a beginInit/endInit window,
 * and endInit sorts the list by parent id and then by index. The same object also builds dynamic
 * types from a custom data source JSON, the designer payload with its entity, formula, workflow
 * and attachment trees, and a map of bound fields for each data source.
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.exception.KDBizException;
import kd.bos.fs.util.StringUtils;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.IEntityBinder;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.dao.PrintDataSourceReader;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.lang.LangItemBuilder;
import kd.bos.metadata.print.control.Amount;
import kd.bos.metadata.print.control.BaseContainer;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.DataCell;
import kd.bos.metadata.print.control.DataColumn;
import kd.bos.metadata.print.control.DataGrid;
import kd.bos.metadata.print.control.DataRow;
import kd.bos.metadata.print.control.Footer;
import kd.bos.metadata.print.control.Header;
import kd.bos.metadata.print.control.LayoutCell;
import kd.bos.metadata.print.control.LayoutColumn;
import kd.bos.metadata.print.control.LayoutRow;
import kd.bos.metadata.print.control.Text;
import kd.bos.service.ITimeService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;
import kd.bos.workflow.api.IWorkflowService;

public class PrintMetadata extends AbstractMetadata implements IEntityBinder {

	/**
	 * Flat list of every control, including the root PrintFormAp; all the tree-building and
	 * filtering methods read from this list.
	 */
	private List<BaseControl<?>> items = new ArrayList<BaseControl<?>>();

	/**
	 * Keyed by control id and filled only when createIndex runs on a non-empty items list, so
	 * getItem depends on an earlier createIndex call.
	 */
	private Map<String, BaseControl<?>> mapItems;
	/**
	 * Keyed by control key; if two controls share a key, the one later in items replaces the
	 * earlier one.
	 */
	private Map<String, BaseControl<?>> mapKeyItems;

	/**
	 * Set by createIndex from the PrintFormAp found in items; while it is null, a plain
	 * createIndex() call rebuilds the index.
	 */
	private PrintFormAp rootAp;

	public PrintFormAp getRootAp() {
		return rootAp;
	}

	public void setRootAp(PrintFormAp rootAp) {
		this.rootAp = rootAp;
	}

	private String Id;
	private String entityId;
	private LocaleString name;
	/**
	 * True between beginInit and endInit; during that window the id, key and name setters leave
	 * the root control and the index alone.
	 */
	private boolean isInitialize;

	@SimplePropertyAttribute
	@Override
	public String getId() {
		return Id;
	}

	@Override
	public void setId(String id) {
		Id = id;
		// Outside initialization the id is also copied onto the root control, which createIndex
		// locates first; the field itself is set in every case.
		if (!isInitialize) {
			createIndex();
			if (rootAp != null)
				rootAp.setId(id);
		}
	}

	@SimplePropertyAttribute
	public String getKey() {
		// No key field exists here, because the key lives on the root control; the index is built
		// first so that rootAp can be found, and the result is null when there is no root.
		createIndex();
		if (rootAp == null)
			return null;
		else
			return rootAp.getKey();
	}

	public void setKey(String key) {
		// Nothing is stored while initializing or when no root exists, because the key is kept
		// only on rootAp.
		if (!isInitialize) {
			createIndex();
			if (rootAp != null)
				rootAp.setKey(key);
		}
	}

	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
		if (!isInitialize) {
			createIndex();
			if (rootAp != null)
				rootAp.setName(name);
		}
	}

	@SimplePropertyAttribute
	@Override
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = BaseControl.class)
	public List<BaseControl<?>> getItems() {
		return items;
	}

	/**
	 * Returns controls whose parentId equals this metadata's id, in list order; getLeafItems
	 * returns exactly the remaining controls.
	 */
	public List<BaseControl<?>> getRootItems() {
		List<BaseControl<?>> controls = new ArrayList<BaseControl<?>>();
		Iterator<?> it = items.iterator();
		while (it.hasNext()) {
			BaseControl<?> control = (BaseControl<?>) it.next();
			if (control.getParentId() != null && control.getParentId().equals(getId())) {
				controls.add(control);
			}
		}
		return controls;
	}

	public List<BaseControl<?>> getLeafItems() {
		List<BaseControl<?>> controls = new ArrayList<BaseControl<?>>();
		Iterator<?> it = items.iterator();
		while (it.hasNext()) {
			BaseControl<?> control = (BaseControl<?>) it.next();
			// A control with a null parentId, or with a parent other than this id, counts as a
			// leaf, so the two lists together cover every item exactly once.
			if (control.getParentId() == null || !control.getParentId().equals(getId())) {
				controls.add(control);
			}
		}
		return controls;
	}

	public List<BaseControl<?>> getHeaderOrFooterItems() {
		List<BaseControl<?>> controls = new ArrayList<BaseControl<?>>();
		Iterator<?> it = items.iterator();
		while (it.hasNext()) {
			BaseControl<?> control = (BaseControl<?>) it.next();
			if (control instanceof Header || control instanceof Footer) {
				controls.add(control);
			}
		}
		return controls;
	}

	/**
	 * Filters by runtime type and keeps the order of items.
	 */
	public List<BaseControl<?>> getDataGridItems() {
		List<BaseControl<?>> grids = new ArrayList<BaseControl<?>>();
		Iterator<?> it = items.iterator();
		while (it.hasNext()) {
			BaseControl<?> control = (BaseControl<?>) it.next();
			if (control instanceof DataGrid) {
				grids.add(control);
			}
		}
		return grids;
	}

	public Map<String, Object> builderDesignerControls() {
		// The result comes from rootAp, so items must contain a PrintFormAp for createIndex to
		// find.
		createIndex();
		return rootAp.createDesignerControl();
	}

	/**
	 * Cache keyed by data source number; it is built on the first call to getDynamicObjectTypes
	 * and nothing in this class rebuilds it.
	 */
	private Map<String, DynamicObjectType> dynamicObjectTypes;

	public Map<String, DynamicObjectType> getDynamicObjectTypes() {
		if (dynamicObjectTypes == null) {
			dynamicObjectTypes = buildDynamicObjectTypes();
		}
		return dynamicObjectTypes;
	}

	private Map<String, DynamicObjectType> buildDynamicObjectTypes() {
		Map<String, DynamicObjectType> dTypes = new HashMap<>();
		createIndex();
		// The custom data source is JSON with a "dsentry" array; each entry has "dsnumber" and
		// "dsdata", and dsdata is itself a JSON string holding "queryfieldentry".
		String customDataSource = rootAp.getCustomDataSource();
		if (customDataSource != null) {
			Map<String, Object> cusDataSource = (Map<String, Object>) SerializationUtils.fromJsonString(customDataSource,
					Map.class);
			ArrayList<Object> dsentrys = (ArrayList<Object>) cusDataSource.get("dsentry");
			for (Object dsentry : dsentrys) {
				String dsnumber = ((Map<String, String>) dsentry).get("dsnumber");
				String dsdatas = ((Map<String, String>) dsentry).get("dsdata");
				Map<String, Object> dsdata = (Map<String, Object>) SerializationUtils.fromJsonString(dsdatas, Map.class);
				ArrayList<Object> queryfieldentrys = (ArrayList<Object>) dsdata.get("queryfieldentry");
				DynamicObjectType dt = new DynamicObjectType(dsnumber);
				// "queryfieldentry":
				// [{"fieldname":"name","datatype":"String","caption":"name"},{"fieldname":"number","datatype":"String","caption":"number"}]
				if (queryfieldentrys != null) {
					String fieldname = "";
					String fieldType = "";
					for (Object queryfieldentry : queryfieldentrys) {
						fieldname = ((Map<String, String>) queryfieldentry).get("fieldname");
						// Entries without a fieldname are skipped, and a missing datatype falls
						// back to String.
						if (StringUtils.isEmpty(fieldname))
							continue;
						fieldType = ((Map<String, String>) queryfieldentry).get("datatype");
						if (StringUtils.isEmpty(fieldType))
							fieldType = "String";
						try {
							// The type name is lowercased before lookup, so "Decimal" and
							// "decimal" both resolve to BigDecimal.
							dt.registerProperty(fieldname, getClassType(fieldType.toLowerCase()), null, false);
						} catch (ClassNotFoundException e) {
							// A class lookup failure is reported as a business exception that
							// names the field and its type.
							throw new KDBizException(ResManager.loadKDString("暂不支持自定义数据源中自定义字段", "PrintMetadata_0",
									"bos-metadata", new Object[0]) + fieldname
									+ ResManager.loadKDString("的数据类型", "PrintMetadata_1", "bos-metadata",
											new Object[0])
									+ fieldType);
						}
					}
				}
				// A data source without query fields still gets an empty type; a repeated dsnumber
				// replaces the earlier one.
				dTypes.put(dsnumber, dt);
			}
		}
		return dTypes;
	}

	/**
	 * Lazily built table that maps lowercase type names to classes.
	 */
	private Map<String, Class<?>> allType = null;

	private Class<?> getClassType(String dataType) throws ClassNotFoundException {
		if (allType == null) {
			allType = new HashMap<>();
			allType.put("id", Class.forName("java.lang.String"));
			allType.put("string", Class.forName("java.lang.String"));
			allType.put("text", Class.forName("java.lang.String"));
			allType.put("integer", Class.forName("java.lang.Integer"));
			allType.put("date", Class.forName("java.util.Date"));
			allType.put("boolean", Class.forName("java.lang.Boolean"));
			allType.put("decimal", Class.forName("java.math.BigDecimal"));
		}
		Class<?> type = null;
		// Any name not in the table falls back to String; for example, "long" resolves to
		// java.lang.String.
		if (allType.containsKey(dataType)) {
			type = allType.get(dataType);
		} else {
			type = Class.forName("java.lang.String");
		}
		return type;
	}

	RuntimeFormMeta createRuntimeFormMeta() {
		RuntimeFormMeta meta = new RuntimeFormMeta();
		meta.setId(getId());
		meta.setNumber(getKey());
		return meta;
	}

	public BaseControl<?> getItem(String id) {
		return mapItems.get(id);
	}

	public void createIndex(boolean forceRefesh) {
		// Without forcing, this method does work only while rootAp is null, so the tree is built
		// once and later calls return at once. An empty items list changes nothing, not even the
		// maps.
		if (rootAp == null || forceRefesh) {
			if (items.size() > 0) {
				this.mapItems = new HashMap<String, BaseControl<?>>(16);
				this.mapKeyItems = new HashMap<String, BaseControl<?>>(16);
				// First pass: index each control and empty the child list of each container, so
				// that a forced rebuild does not add children twice. If there are several
				// PrintFormAp controls, the last one becomes the root.
				for (BaseControl<?> ap : items) {
					this.mapItems.put(ap.getId(), ap);
					this.mapKeyItems.put(ap.getKey(), ap);
					if (ap instanceof BaseContainer) {
						((BaseContainer<?>) ap).get().clear();
					}
					if (ap instanceof PrintFormAp) {
						rootAp = (PrintFormAp) ap;
					}
				}

				// Second pass: each DataRow takes its parent container's data source, and each
				// Amount takes an integer format id from the root's inteFormat JSON.
				for (BaseControl<?> ap : items) {
					if (ap instanceof DataRow) {
						BaseContainer<?> cap = (BaseContainer<?>) mapItems.get(ap.getParentId());
						ap.setDataSource(cap.getDataSource());
					}
					if (ap instanceof Amount) {
						if (this.rootAp.getInteFormat() != null) {
							Map<String, Object> inteFormat = (Map<String, Object>) SerializationUtils
									.fromJsonString(this.rootAp.getInteFormat(), Map.class);
							Long inteFormatId = 0L;
							// The id is read as a string; for example, {"id":"123"} gives 123,
							// while a missing or empty id leaves 0.
							if (!ObjectUtils.isEmpty(inteFormat.get("id")))
								inteFormatId = Long.valueOf((String) inteFormat.get("id"));
							((Amount) ap).setInteFormatId(inteFormatId);
						} else {
							((Amount) ap).setInteFormatId(0L);
						}
					}
				}

				// Third pass: each control is attached to its parent container, or to the root
				// when the parent id is null or unknown. The root itself is skipped because cap
				// equals ap.
				for (BaseControl<?> ap : items) {
					BaseContainer<?> cap = (BaseContainer<?>) mapItems.get(ap.getParentId());
					if (cap == null)
						cap = rootAp;
					// A container whose child list is null receives no children.
					if (cap != ap && cap.get() != null) {

						// Rows and columns whose own fore colour is empty take their parent's
						// current fore colour.
						if ((ap instanceof LayoutRow || ap instanceof LayoutColumn || ap instanceof DataRow
								|| ap instanceof DataColumn) && StringUtils.isEmpty(ap.getForeColor())) {
							ap.setForeColor(cap.getForeColor());
						}

						// Colours are copied from the parent's value at this point in the pass, so
						// a parent that inherits its own colour later in the list passes on the
						// value it had before that.
						if (ap instanceof LayoutCell) {
							if (StringUtils.isEmpty(ap.getBackColor())) {
								ap.setBackColor(cap.getBackColor());
								// 如果LayoutCell的backColor等于cap的backColor,说明没有设置过LayoutCell的backColor，成了继承来的值
								// 如果这时LayoutCell的foreColor没有单独设置过的话，那就应该随着其parentId，也就是cap的foreColor一起变化
								// 所以如果LayoutCell的foreColor是空的话，该Cell应该给它赋上cap的foreColor，这样当cap的foreColor变化时，LayoutCell的样式依然是其父容器中设置的值
								if (StringUtils.isEmpty(ap.getForeColor())) {
									ap.setForeColor(cap.getForeColor());
								}
							}
							// A cell that has its own back colour still falls back to the parent's
							// fore colour when its fore colour is empty.
							if (StringUtils.isEmpty(ap.getForeColor())) {
								ap.setForeColor(cap.getForeColor());
							}
						}

						if (ap instanceof DataCell) {
							ap.setDataSource(cap.getDataSource());
						}

						// Children are appended in list order, so after endInit their order inside
						// a container follows the sort by index.
						cap.get().add((BaseControl<?>) ap);
						// Controls attached to the root, including those whose parent id was
						// unknown, get their parentId rewritten to the root's id.
						if (cap == rootAp)
							((BaseControl<?>) ap).setParentId(cap.getId());
					}
				}
			}
		}
	}

	public void createIndex() {
		this.createIndex(false);
	}

	@Override
	public void beginInit() {
		isInitialize = true;
	}

	@Override
	public void endInit() {
		// The list is sorted before the flag is cleared, so the next createIndex attaches children
		// in sorted order.
		this.sortItems();
		isInitialize = false;
	}

	private void sortItems() {

		// Null parent ids sort first, then parent ids sort as strings, then by index; for example,
		// (null,2), ("b",0), ("a",5) sort to null, "a", "b".
		Collections.sort(items, new Comparator<BaseControl<?>>() {
			@Override
			public int compare(BaseControl<?> o1, BaseControl<?> o2) {
				int compareValue = 0;
				if (o1.getParentId() == null && o2.getParentId() == null) {
					compareValue = 0;
				} else if (o1.getParentId() == null && o2.getParentId() != null) {
					compareValue = -1;
				} else if (o1.getParentId() != null && o2.getParentId() == null) {
					compareValue = 1;
				} else {
					compareValue = o1.getParentId().compareTo(o2.getParentId());
				}
				if (compareValue != 0) {
					return compareValue;
				} else {
					return Integer.compare(o1.getIndex(), o2.getIndex());
				}
			}
		});
	}

	@Override
	public boolean isInitialized() {
		return isInitialize;
	}

	@Override
	public IDataEntityType getDesingerMetaType() {
		return OrmUtils.getDataEntityType(DesignFormMeta.class);
	}

	@Override
	public IDataEntityType getDesingerMetaLType() {
		return OrmUtils.getDataEntityType(DesignFormMetaL.class);
	}

	@Override
	protected void setDesignMeta(DesignMeta designMeta) {
		super.setDesignMeta(designMeta);
		// The design row takes the number from the root key, the entity id, the current user as
		// modifier and the current system time as modify date.
		designMeta.setNumber(getKey());
		((DesignFormMeta) designMeta).setEntityId(getEntityId());
		((DesignFormMeta) designMeta).setModifierId(RequestContext.get().getUserId());
		ITimeService timeService = new TimeService();
		((DesignFormMeta) designMeta).setModifyDate(timeService.getCurrentSystemTime());
	}

	@Override
	protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
		super.setDesignMetaL(localeId, designMetaL);
		designMetaL.setNumber(getKey());
		// Each locale row takes the name text for its locale, so name must be set before saving.
		designMetaL.setName(getName().getItem(localeId));
	}

	@Override
	public Map<String, Object> buildDesignMeta(String lang) {

		Map<String, Object> clientMeta = super.buildDesignMeta(lang);

		// The designer control tree is built first, which also ensures the index exists before
		// serialization.
		clientMeta.put("ui", builderDesignerControls());

		MetadataSerializer ser = new MetadataSerializer(getModelType());

		DomainModelBinder binder = (DomainModelBinder) ser.getBinder();

		binder.setLCId(lang);
		binder.setWriteInheritFlag(true);
		// The language is set on the root before serializing, so both "language" and "formmeta"
		// carry it.
		this.getRootAp().setLanguage(lang);

		clientMeta.put("language", this.getRootAp().getLanguage());
		clientMeta.put("formmeta", ser.serializeToMap(this));

		clientMeta.put("entityreadonly", true);

		MetadataReader reader = new MetadataReader(false);

		// Reads the bound entity's design metadata and picks the tree builder by model type:
		// QueryListModel gets a query tree, DynamicFormModel calls buildDataSourceTree with false,
		// and every other model uses the default call.
		EntityMetadata entityMetadata = (EntityMetadata) reader.readMeta(entityId,
				OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
		Map<String, Object> entityTree = null;
		Map<String, Object> workflowTree = null;
		PrintDataSourceReader entityDataSourceReader = new PrintDataSourceReader();
		if ("QueryListModel".equals(entityMetadata.getModelType())) {
			entityTree = entityDataSourceReader.buildQueryEntityDataSourceTree(entityMetadata);
		} else if ("DynamicFormModel".equals(entityMetadata.getModelType())) {
			entityTree = entityDataSourceReader.buildDataSourceTree(entityMetadata, false);
		} else {
			entityTree = entityDataSourceReader.buildDataSourceTree(entityMetadata);
		}
		// The formula tree is always added; the workflow tree is added only for BaseFormModel and
		// BillFormModel entities.
		PrintDataSourceReader wfDataSourceReader = new PrintDataSourceReader();

		// 打印如果也需要审批流的话，加上这个判断
		if ("BaseFormModel".equals(entityMetadata.getModelType())
				|| "BillFormModel".equals(entityMetadata.getModelType())) {
			workflowTree = wfDataSourceReader.buildWorkflowTree(entityMetadata.getKey());
		}

		if (null != entityTree)
			clientMeta.put("entitytree", entityTree);

		clientMeta.put("formulatree", wfDataSourceReader.buildFormulaTree());
		if (null != workflowTree)
			clientMeta.put("workflowtree", workflowTree);

		Map<String, Object> attachPanelTree = entityDataSourceReader.buildAttachPanelTree(entityId);
		if (attachPanelTree != null) {
			clientMeta.put("attachPanelTree", attachPanelTree);
		}

		// Fixed flags tell the designer that this is a PC print form in developer mode.
		clientMeta.put("id", getId());
		clientMeta.put("isprint", true);
		clientMeta.put("caption", getName().get(lang));
		clientMeta.put("localeItems", this.getLocaleItems());
		clientMeta.put("isPC", true);
		clientMeta.put("isdeveloper", true);
		clientMeta.put("borderPx", 9);
		return clientMeta;
	}

	private static IWorkflowService getWFService() {
		return ServiceFactory.getService(IWorkflowService.class);
	}

	public Map<String, Set<String>> getBindFields() {
		// Text controls with bind type "field" add a bare field name, while DataCells of type
		// field or stat add "datasource.field". For example, a Text on "head" bound to "billno"
		// and a DataCell on "entry" bound to "qty" give head:{billno} and entry:{entry.qty}.
		Map<String, Set<String>> hs = new HashMap<>();
		for (BaseControl<?> control : getItems()) {
			if ((control instanceof Text)) {
				Text t = (Text) control;

				String type = t.getBindType();
				String ds = t.getDataSource();
				String field = t.getBindField();
				if (("field".equals(type)) && (StringUtils.isNotEmpty(field)) && (StringUtils.isNotEmpty(ds))) {
					if (hs.containsKey(ds)) {
						hs.get(ds).add(field);
					} else {
						Set<String> bindFields = new HashSet<>();
						bindFields.add(field);
						hs.put(ds, bindFields);
					}
				}
			}
			if ((control instanceof DataCell)) {
				DataCell dc = (DataCell) control;
				String type = dc.getCellType();
				String ds = dc.getDataSource();
				String field = dc.getBindField();
				// DataCells of any other type are skipped before their field is checked.
				if ((!"field".equals(type)) && (!"stat".equals(type)))
					continue;
				if ((StringUtils.isNotEmpty(field)) && (StringUtils.isNotEmpty(ds))) {
					String fullName = String.format("%s.%s", new Object[] { dc.getDataSource(), dc.getBindField() });

					if (hs.containsKey(ds)) {
						hs.get(ds).add(fullName);
					} else {
						Set<String> bindFields = new HashSet<>();
						bindFields.add(fullName);
						hs.put(ds, bindFields);
					}
				}
			}
		}
		return hs;
	}

	public Object getLocaleItems() {
		// Language items are collected through a binder for this metadata's own model type and
		// returned under the key "form".
		DomainModelType domainModel = DomainModelType.getDomainModelType(getModelType(), false);

		LangItemBuilder builder = new LangItemBuilder(new DomainModelBinder(domainModel));

		Map<String, Object> ret = new HashMap<>();

		builder.builderResouces(this, null);

		ret.put("form", builder.getLocaleItemValues());

		return ret;
	}
}
