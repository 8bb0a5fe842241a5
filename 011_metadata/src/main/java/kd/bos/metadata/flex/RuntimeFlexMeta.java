/*
 * Builds the runtime metadata for a dimension field's popup form from a flex type and a list of
 * property IDs. It produces three things: serialized form metadata (config, version, one entry per
 * leaf control, client layout), a client layout map, and a FlexEntityType describing the data. The
 * constructor resolves the properties and fixes their display order. The public getters build on
 * first call and cache the result in fields. Asking for form metadata fills the control JSON list
 * and the client-layout cache together, so getClientFormMeta reuses it afterwards. Every artifact
 * of one instance shares one short UUID and the key "<flex type form number>__<flex field key>".
 */
package kd.bos.metadata.flex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.field.AssistantFlexEdit;
import kd.bos.form.field.BasedataFlexEdit;
import kd.bos.form.field.DecimalFlexEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.OrgFlexEdit;
import kd.bos.form.field.TextFlexEdit;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.businessfield.AssistantField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.RuntimeFormMeta;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.rule.FormRule;

/**
 * 维度字段运行时构建
 **/
public class RuntimeFlexMeta {
	private static final Log LOG = LogFactory.getLog(RuntimeFlexMeta.class);

	/**
	 * Resource project name passed to ResManager.loadKDString for every localized message here.
	 */
	private final static String BOS_METADATA = "bos-metadata";

	/** 多语言 */
	private String localeId = "zh_CN";
	/**
	 * Entry key given to every field edit built by createFieldEdit.
	 */
	private String entryKey = "entryentity";

	/**
	 * 运行时元数据的唯一标识
	 */
	private String uuid;

	/**
	 * 表单标识
	 */
	private String formNumber;
	/**
	 * 维度类型
	 */
	private FlexType flexType;

	/**
	 * 维度字段标识
	 */
	private String flexFieldKey;

	/**
	 * Stays an empty list unless the constructor receives property IDs, so contains() checks never
	 * run against null.
	 */
	private List<Long> showFrequentIds = new ArrayList<>(10);

	/**
	 * 按属性ID获取的维度属性信息
	 */
	private List<FlexProperty> flexProperties;

	/**
	 * 维度类型下应该在页面上显示的维度属性，按属性ID顺序排列
	 */
	private List<FlexProperty> flexPropertyArrays = new ArrayList<>();

	/**
	 * JSON of each leaf control, in tree order. It is cleared and refilled on every build, so
	 * rebuilding never duplicates entries.
	 */
	private List<String> controlJsonStringList;

	/**
	 * Stays null until a form build runs; getFormConfig and getControls use this null check to
	 * decide whether to build.
	 */
	private FormConfig formConfig;
	/**
	 * Client layout map, set either by getClientFormMeta or as a side effect of
	 * buildRuntimeClient.
	 */
	private Map<String,Object> controls;
	/**
	 * Cached entity type; built once by getDataEntityType.
	 */
	private FlexEntityType dt;

	public RuntimeFlexMeta(CreateFlexMetaArgs args) {
		// Starts as an empty list, so with no property IDs both property lists are empty and the
		// form gets no fields.
		List<FlexProperty> tmpFp = new ArrayList();
		if(!args.getPropertyIds().isEmpty()) {
			this.showFrequentIds = args.getShowFrequentIds();
			// The fetched list is not assumed to follow the ID order. It is kept whole in
			// flexProperties, which drives the entity properties.
			tmpFp = FlexEntityMetaUtils.getFlexProperty(args.getPropertyIds());
			int i=0;
			// Walks the requested IDs in order and appends every fetched property with that ID.
			// The display order therefore follows the caller's ID list, e.g. IDs [7, 3] give
			// property 7 first even if the fetch returned 3 first.
			for(Long id : args.getPropertyIds()) {
				for(FlexProperty flexProperty:tmpFp) {
					if(id.equals(flexProperty.getId())) {
						this.flexPropertyArrays.add(flexProperty);
					}
				}
			}
		}
		initFlexMeta(args.getFormNumber(),args.getFlexFieldKey(),args.getFlexTypeId(),tmpFp);
	}

	public FormConfig getFormConfig() {
		// buildRuntimeFormMeta sets this.formConfig through createFormConfig; its returned list of
		// metas is not kept here.
		if (this.formConfig == null)
			buildRuntimeFormMeta();
			return this.formConfig;
	}

	public Map<String,Object> getClientFormMeta(){
		if(this.controls == null) {
			// Builds a fresh FormAp when no build has cached a layout; a later form build replaces
			// this map through buildRuntimeClient.
			FormAp formAp = createFormAp();
			controls = formAp.createControl();
			Map<String, Object> clientRuleActions = new HashMap<String, Object>();

			if (clientRuleActions.size() > 0)
				controls.put("acts", clientRuleActions);

		}
		return controls;
	}

	/**
	 * initFlexMeta always creates an empty list, so the build is triggered here when no config has
	 * been built yet, which fills the list.
	 */
	public List<String> getControls(){
		if(this.formConfig == null) {
			buildRuntimeFormMeta();
		}

		return this.controlJsonStringList;

	}

	public FlexEntityType getDataEntityType() {
		// One id is generated per call so both possible log lines of the same call can be matched
		// up.
		String uid = Uuid8.generateShortUuid();
		if (this.dt == null) {
			this.dt = buildRuntimeEntityMeta();
			// The entity exposes only the displayed properties but is built from all fetched ones.
			// A mismatch (e.g. an ID that returned no property) is logged, not rejected.
			if(this.dt.getFlexProperties().size() != this.flexProperties.size())
				LOG.error(String.format("RuntimeFlexMeta.getDataEntityType.info:1 %s -- dt.getFlexProperties().size()=%s, flexProperties.size()=%s",uid,this.dt.getFlexProperties().size(),this.flexProperties.size()));
		}
		if(this.dt.getFlexProperties().size() != this.flexProperties.size())
			LOG.error(String.format("RuntimeFlexMeta.getDataEntityType.info:2  %s -- dt.getFlexProperties().size()=%s, flexProperties.size()=%s",uid,this.dt.getFlexProperties().size(),this.flexProperties.size()));
		return this.dt;
	}

	/**
	 * 根据维度类型的ID和维度属性，初始化元数据
	 *
	 * @param formNumber
	 * @param flexFieldKey
	 * @param flexTypeId
	 * @param flexProperties
	 */
	private void initFlexMeta(String formNumber, String flexFieldKey, int flexTypeId,List<FlexProperty> flexProperties) {
		// Each instance gets a new UUID here, so two instances built from equal arguments still
		// produce metadata with different IDs.
		this.flexFieldKey = flexFieldKey;
		this.flexProperties = flexProperties;
		this.uuid = Uuid8.generateShortUuid();
		this.formNumber = formNumber;
		this.flexType = FlexEntityMetaUtils.getFlexType(flexTypeId);
		// Set to a new list here; it stays empty until a form build fills it.
		controlJsonStringList = new ArrayList<String>();
	}

	private List<RuntimeFormMeta> buildRuntimeFormMeta() {
		// Metas are appended in a fixed order: config, version, one per leaf control, then client
		// layout.
		List<RuntimeFormMeta> runtimeFormMetas = new ArrayList<RuntimeFormMeta>();

		// Creates a new FormConfig and also stores it in this.formConfig, which marks the instance
		// as built.
		FormConfig formConfig = this.createFormConfig();
		RuntimeFormMeta configMeta = new RuntimeFormMeta();
		configMeta.setId(this.uuid);
		configMeta.setKey(this.flexType.getFormNumber() + "__" +  this.flexFieldKey);
		configMeta.setNumber(this.flexType.getFormNumber());
		configMeta.setType(RuntimeMetaType.Config.getValue());
		configMeta.setData(SerializationUtils.toJsonString(formConfig));
		runtimeFormMetas.add(configMeta);

		RuntimeFormMeta verMeta = new RuntimeFormMeta();
		verMeta.setId(this.uuid);
		verMeta.setKey(this.flexType.getFormNumber() + "__" +  this.flexFieldKey);
		verMeta.setNumber(this.flexType.getFormNumber());
		verMeta.setType(RuntimeMetaType.Version.getValue());
		// The version is the millisecond timestamp set in createFormConfig, so each rebuild yields
		// a new version string.
		verMeta.setData(formConfig.getVersion());
		runtimeFormMetas.add(verMeta);

		buildRuntimeControls(runtimeFormMetas);

		buildRuntimeClient(runtimeFormMetas);

		return runtimeFormMetas;
	}

	private void buildRuntimeControls(List<RuntimeFormMeta> runtimeFormMetas) {
		// Clearing first keeps the cached JSON list in step with the metas added by this build.
		this.controlJsonStringList.clear();
		Container container = new FormRoot();
		// FormRoot key via getFlexKey, e.g. flex field "auxpty" gives "$$auxpty__flexContainer".
		container.setKey(getFlexKey("flexContainer"));

		Container fieldsetpanel = new Container();
		fieldsetpanel.setKey("fieldsetpanelap");
		container.getItems().add(fieldsetpanel);

		// Field edits follow the display order fixed by the constructor; only these leaves produce
		// control metas.
		for(FlexProperty propertyObject : this.flexPropertyArrays){
			fieldsetpanel.getItems().add(this.createFieldEdit(propertyObject));
		}
		// This panel is added with no items, so the recursive walk emits nothing for it.
		Container flexpanel = new Container();
		flexpanel.setKey("flexpanelap");
		container.getItems().add(flexpanel);
		buildRuntimeControl(runtimeFormMetas, container);

	}

	private void buildRuntimeClient(List<RuntimeFormMeta> runtimeFormMetas) {
		FormAp formAp = createFormAp();
		Map<String,Object> ctl = formAp.createControl();
		Map<String, Object> clientRuleActions = new HashMap<String, Object>();

		if (clientRuleActions.size() > 0)
			ctl.put("acts", clientRuleActions);
		// Overwrites the client-layout cache so getClientFormMeta returns the map that was
		// serialized into this meta.
		this.controls = ctl;
		RuntimeFormMeta meta = new RuntimeFormMeta();
		meta.setId(formAp.getId());
		meta.setKey(formAp.getKey());
		meta.setNumber(formAp.getKey());
		meta.setType(RuntimeMetaType.Client.getValue());
		meta.setData(SerializationUtils.toJsonString(ctl));
		runtimeFormMetas.add(meta);

	}

	/**
	 * Each call builds a new layout tree with new control IDs from createControlAp; the form
	 * itself reuses the instance UUID and shared key.
	 */
	private FormAp createFormAp() {
		FormAp formAp = new FormAp();
		formAp.setId(this.uuid);
		formAp.setKey(this.flexType.getFormNumber() + "__" +  this.flexFieldKey);
		formAp.setName(new LocaleString(localeId, this.flexType.getName()));
		formAp.setGrow(0);
		formAp.setAlignItems("stretch");
		formAp.setShrink(0);
		formAp.setDirection("column");
		formAp.setWrap(false);

		FlexPanelAp flexpanelap = new FlexPanelAp();
		Style style = new Style();
		// The padding object is already attached to the style; the branch below adds left and
		// right values to it only for the wide layout.
		Padding padding = new Padding();
		padding.setBottom("10px");
		padding.setTop("20px");
		style.setPadding(padding);
		flexpanelap.setStyle(style);
		flexpanelap.setKey("flexpanelap");
		flexpanelap.setName(new LocaleString(ResManager.loadKDString("Flex面板", "RuntimeFlexMeta_0", BOS_METADATA)));
		flexpanelap.setGrow(1);
		flexpanelap.setAlignItems("center");
		flexpanelap.setShrink(0);
		List<ControlAp<?>> flexList = flexpanelap.getItems();
		List<ControlAp<?>> list = formAp.getItems();

        //根据flex数量设置form的宽度和flex中控件排列
		if(this.flexPropertyArrays.size() > 6) {
			padding.setLeft("30px");
			padding.setRight("30px");
			formAp.setWidth(new LocaleString(localeId,"580px"));
			flexpanelap.setDirection("row");
			flexpanelap.setJustifyContent("space-between");
			flexpanelap.setWrap(true);
		}else{
			formAp.setWidth(new LocaleString(localeId,"320px"));
			flexpanelap.setDirection("column");
			flexpanelap.setWrap(false);
		}
		list.add(flexpanelap);
		for (FlexProperty property: this.flexPropertyArrays){
			flexList.add(this.createControlAp(property));
		}
		return formAp;
	}

	private FlexEntityType buildRuntimeEntityMeta() {
		FlexEntityType entityType = new FlexEntityType();
		// The entity name matches the form key used in buildRuntimeFormMeta and createFormAp.
		entityType.setName(this.flexType.getFormNumber() + "__" +  this.flexFieldKey);
		entityType.setDisplayName(new LocaleString(this.flexType.getName()));
		entityType.setAlias(this.flexType.getFlexDataTable());
		entityType.setFlexDataFormNumber(this.flexType.getFormNumber());
		// Only the displayed, ID-ordered properties are exposed as flex properties; the loop below
		// still adds entity properties for every fetched one.
		entityType.setFlexProperties(this.flexPropertyArrays);

		if(this.flexPropertyArrays.size() != this.flexProperties.size())
			LOG.error(String.format("RuntimeFlexMeta.buildRuntimeEntityMeta.info: flexPropertyArrays.size()=%s, flexProperties.size()=%s",this.flexPropertyArrays.size(),this.flexProperties.size()));

		// Every entity gets a primary key property "id" stored in column "fid".
		LongProp pkProperty = new LongProp();
		pkProperty.setName("id");
		pkProperty.setDbType(Types.INTEGER);
		pkProperty.setAlias("fid");
		pkProperty.setPrimaryKey(true);
		entityType.addProperty(pkProperty);

		// 全量维度属性初始化实体属性
		for (FlexProperty propertyObject : this.flexProperties) {
			// FlexEntityMetaUtils builds the property scoped by this.flexFieldKey; the casts to
			// BasedataProp below rely on it returning a BasedataProp for value types "1" and "2".
			DynamicProperty dp = createProperty(propertyObject);
			entityType.addProperty(dp);

			String valueType = propertyObject.getValueType();

			// 基础资料
			if ("1".equals(valueType)) {
				String valueSourceNumber = propertyObject.getValueSource();
				// The reference-id property copies the type of the referenced entity's primary
				// key. A String key gets a VarcharProp, anything else a LongProp, named "<property
				// name>_id".
				BasedataEntityType baseEntityType = (BasedataEntityType) EntityMetadataCache
						.getDataEntityType(valueSourceNumber);
				String refPropName = dp.getName() + "_id";
				if (baseEntityType.getPrimaryKey().getPropertyType() == String.class) {
					VarcharProp pRefId = new VarcharProp(true);
					pRefId.setPrimaryKey(false);
					// Marked dbIgnore, so the reference id property has no column of its own.
					pRefId.setDbIgnore(true);
					pRefId.setName(refPropName);
					((BasedataProp) dp).setRefIdPropName(refPropName);
					((BasedataProp) dp).setRefIdProp(pRefId);
					entityType.addProperty(pRefId);
				} else {
					LongProp pRefId = new LongProp(true);
					pRefId.setPrimaryKey(false);
					pRefId.setDbIgnore(true);
					pRefId.setName(refPropName);
					((BasedataProp) dp).setRefIdPropName(refPropName);
					((BasedataProp) dp).setRefIdProp(pRefId);
					entityType.addProperty(pRefId);
				}

				FlexProperty.DisplayStyle displayStyle = propertyObject.getDisplayStyle();

				((BasedataProp) dp).setDisplayProp(displayStyle.getDisplayProperty().toString());
			} else if ("2".equals(valueType)) { // 辅助资料
				propertyObject.getAssistantType();
				// Assistant data always references the fixed entity "bos_assistantdata_detail",
				// whatever the assistant type.
				BasedataEntityType baseEntityType = (BasedataEntityType) EntityMetadataCache
						.getDataEntityType("bos_assistantdata_detail");
				String refPropName = dp.getName() + "_id";
				if (baseEntityType.getPrimaryKey().getPropertyType() == String.class) {
					VarcharProp pRefId = new VarcharProp(true);
					pRefId.setPrimaryKey(false);
					pRefId.setDbIgnore(true);
					pRefId.setName(refPropName);
					((BasedataProp) dp).setRefIdPropName(refPropName);
					((BasedataProp) dp).setRefIdProp(pRefId);
					entityType.addProperty(pRefId);
				} else {
					LongProp pRefId = new LongProp(true);
					pRefId.setPrimaryKey(false);
					pRefId.setDbIgnore(true);
					pRefId.setName(refPropName);
					((BasedataProp) dp).setRefIdPropName(refPropName);
					((BasedataProp) dp).setRefIdProp(pRefId);
					entityType.addProperty(pRefId);
				}

				FlexProperty.DisplayStyle displayStyle = propertyObject.getDisplayStyle();

				((BasedataProp) dp).setDisplayProp(displayStyle.getDisplayProperty().toString());
			} else if ("3".equals(valueType)) { // 简单类型
				// 小数和文本类型无需设置子属性
			}
		}
		// The route defaults to the basedata route and is replaced only when the flex type's form
		// entity exists and declares a non-empty route key.
		BasedataEntityType flexEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(this.flexType.getFormNumber());
		String dbRouteKey = DBRoute.basedata.getRouteKey();
		if (flexEntityType != null && StringUtils.isNotEmpty(flexEntityType.getDBRouteKey())) {
            dbRouteKey = flexEntityType.getDBRouteKey();
        }
        entityType.setDBRouteKey(dbRouteKey);
		return entityType;
	}

	private FormConfig createFormConfig() {
		// Replaces any earlier config on each call and keeps it in this.formConfig for the
		// getters.
		this.formConfig = new FormConfig();
		this.formConfig.setModelType("form");
		this.formConfig.setEntityTypeId(this.flexType.getNumber());
		this.formConfig.setHasBinderMap(false);
		// The current time in milliseconds, as a string, serves as the version; it is also written
		// out as the version meta.
		this.formConfig.setVersion(Long.toString(System.currentTimeMillis()));
		this.formConfig.setCaption(new LocaleString(localeId,this.flexType.getName()));
		this.formConfig.setShowTitle(true);
		this.formConfig.setListFormId("");
		this.formConfig.setShowType(ShowType.Floating);
		List<Plugin> plugins = new ArrayList<>();
		Plugin plugin = new Plugin();
		// Every generated form runs this one plugin, is enabled, and shows as a floating window.
		plugin.setClassName("kd.bos.form.plugin.FlexFormPlugin");
		plugin.setEnabled(true);
		plugin.setType(0);
		plugins.add(plugin);
		this.formConfig.setPlugins(plugins);

		return this.formConfig;
	}

	/**
	 * Depth-first walk: containers are only descended into, never serialized, so for the tree from
	 * buildRuntimeControls only the field edits become metas.
	 */
	private void buildRuntimeControl(List<RuntimeFormMeta> metas, Container container) {
		List<Control> list = container.getItems();
		for (Control control : list) {
			if (control instanceof Container) {
				this.buildRuntimeControl(metas, (Container) control);
			} else {
				RuntimeFormMeta meta = new RuntimeFormMeta();
				meta.setId(this.uuid);
				meta.setKey(control.getKey());
				// Unlike the config and version metas, which use the flex type's form number,
				// control metas use flexType.getNumber().
				meta.setNumber(this.flexType.getNumber());
				meta.setType(RuntimeMetaType.Control.getValue());
				String controlString = ControlTypes.toJsonString(control);
				this.controlJsonStringList.add(controlString);
				meta.setData(controlString);
				metas.add(meta);
			}
		}
	}

	private List<FormRule> getFormRules() {
		return new ArrayList<>();

	}

	private ControlAp<?> createControlAp(FlexProperty propertyObject){

		// Each control gets a new short UUID, so layouts built twice have different control IDs.
		String id=Uuid8.generateShortUuid();
		LocaleString name = this.getFlexPropertyLocaleName(propertyObject);
		String valuetype = propertyObject.getValueType();

		int index = propertyObject.getIndex();
		String fieldKey = propertyObject.getFlexField();
		Field<?> field =null;

		ControlAp<FieldEdit> controlAp= new FieldAp();
		// Calls equals on the value type itself, so a null value type throws NullPointerException
		// before the unsupported-type exception can be reached.
		if(valuetype.equals("1")){
			field = new BasedataField();
			((BasedataField)field).setDisplayProp(fieldKey);
			((BasedataField)field).setBaseEntityNumber(propertyObject.getValueSource());
			if (this.showFrequentIds.contains(propertyObject.getId())) {
				((BasedataField)field).setShowFrequent(true);
			}
			((FieldAp)controlAp).setQuickAddNew(false);
		}else if(valuetype.equals("2")) {
			field = new AssistantField();
			((AssistantField)field).setDisplayProp(fieldKey);
			((AssistantField)field).setAsstTypeId(propertyObject.getAssistantType());
			((FieldAp)controlAp).setQuickAddNew(false);
		}else if(valuetype.equals("3")) {
			Object dataTypeObject = propertyObject.getDataTypeObject();
			// A FlexDecimal data type object selects a decimal field; any other object, including
			// null, falls through to a text field.
			if(dataTypeObject instanceof FlexProperty.FlexDecimal) {
				FlexProperty.FlexDecimal fd = (FlexProperty.FlexDecimal) dataTypeObject;
				field = new DecimalField();
				((DecimalField)field).setPrecision(fd.getPrecision());
				((DecimalField)field).setScale(fd.getScale());
				// The allowed range is written as a closed interval, e.g. min 0 and max 100 give
				// "[0,100]".
				String dataScope = String.format("[%s,%s]",fd.getMin(),fd.getMax());
				((DecimalField)field).setDataScope(dataScope);
				((FieldAp)controlAp).setFireUpdEvt(true);
			}else {
				field = new TextField();
				((TextField)field).setMaxLength(propertyObject.getDatamaxlen());
				((FieldAp)controlAp).setFireUpdEvt(false);
			}
		}else {
			throw new KDException(BosErrorCode.typeMismatch, ResManager.loadKDString("不支持的值类型！", "RuntimeFlexMeta_1", BOS_METADATA));
		}

		controlAp.setId(id);
		// The key matches the one createFieldEdit gives the same property, e.g. "$$auxpty__color"
		// for flex field "color".
		controlAp.setKey(this.getFlexKey(fieldKey));
		controlAp.setName(name);

		((FieldAp)controlAp).setField(field);

		controlAp.setIndex(index);
		Style style = new Style();
		Margin margin = new Margin();
		margin.setRight("0");
		style.setMargin(margin);
		controlAp.setStyle(style);
		controlAp.setLock("");

		return controlAp;
	}

	/**
	 * Uses the GL name when the property has no name, or when its text for the current language is
	 * blank and the GL name is not. Example: a name with only an English entry, read under
	 * Chinese, becomes the GL name if one exists.
	 */
	private LocaleString getFlexPropertyLocaleName(FlexProperty fp) {
		LocaleString name = fp.getName();
		if (name == null) {
			name = new LocaleString(fp.getGLName());
		} else {
			if (StringUtils.isBlank(name.get(Lang.get().toString())) && StringUtils.isNotBlank(fp.getGLName())) {
				name = new LocaleString(fp.getGLName());
			}
		}
		return name;
	}

	private DynamicProperty createProperty(FlexProperty flexProperty) {
		return FlexEntityMetaUtils.createProperty(this.flexFieldKey, flexProperty);
	}

	private FieldEdit createFieldEdit(FlexProperty propertyObject) {
		String valueType = propertyObject.getValueType();
		String fieldKey = propertyObject.getFlexField();
		String dataType = propertyObject.getDataType();
		FieldEdit fieldEdit = null;

		// "1".equals is null-safe here, so a null value type reaches the not-implemented
		// exception.
		if ("1".equals(valueType)) { // 基础资料
			BasedataProp prop = null;
			// A non-zero org function selects an organization edit with an OrgProp carrying the
			// function number; otherwise a plain basedata edit is used.
			if (propertyObject.getOrgFunc() != 0L) {
				fieldEdit = new OrgFlexEdit();
				prop = new OrgProp();
				((OrgProp) prop).setOrgFunc(propertyObject.getOrgFuncNumber());
				((OrgFlexEdit) fieldEdit).setDisplayProp(fieldKey);
				((OrgFlexEdit) fieldEdit).setBasedataValueCondition(propertyObject.getBasedataValueCondition());
				((OrgFlexEdit) fieldEdit).setProperty(prop);
			} else {
				fieldEdit = new BasedataFlexEdit();
				prop = new BasedataProp();
				((BasedataFlexEdit) fieldEdit).setDisplayProp(fieldKey);
				((BasedataFlexEdit) fieldEdit).setBasedataValueCondition(propertyObject.getBasedataValueCondition());
				((BasedataFlexEdit) fieldEdit).setProperty(prop);
			}

			BasedataEntityType sourceType = (BasedataEntityType) EntityMetadataCache
					.getDataEntityType(propertyObject.getValueSource());
			prop.setAlias(fieldKey);
			prop.setDisplayName(this.getFlexPropertyLocaleName(propertyObject));
			// The prop takes its number and name property keys from the source basedata entity,
			// whose name property becomes the display property.
			String nPropKey = sourceType.getNumberProperty();
			String nPropName = sourceType.getNameProperty();
			prop.setNumberProp(nPropKey);
			prop.setName(this.getFlexKey(fieldKey));
			prop.setBaseEntityId(sourceType.getName());
			prop.setDisplayProp(nPropName);
			if (this.showFrequentIds.contains(propertyObject.getId())) {
				((BasedataFlexEdit) fieldEdit).setShowFrequent(true);
			}

		} else if("2".equals(valueType)) { // 辅助资料
			fieldEdit = new AssistantFlexEdit();

			((AssistantFlexEdit) fieldEdit).setDisplayProp(fieldKey);
			BasedataEntityType sourceType = (BasedataEntityType) EntityMetadataCache
					.getDataEntityTypeById("b649c83f00000aac");

			String nPropKey = sourceType.getNumberProperty();
			String nPropName = sourceType.getNameProperty();

			BasedataProp prop = new BasedataProp();

			prop.setAlias(fieldKey);
			prop.setDisplayName(this.getFlexPropertyLocaleName(propertyObject));
			prop.setNumberProp(nPropKey);
			prop.setName(this.getFlexKey(fieldKey));
			prop.setBaseEntityId(sourceType.getName());
			prop.setDisplayProp(nPropName);
			((AssistantFlexEdit) fieldEdit).setProperty(prop);
			((AssistantFlexEdit) fieldEdit).setF7MultipleSelect(false);

		} else if ("3".equals(valueType)) { // 简单类型
			Object dataTypeObjectc = propertyObject.getDataTypeObject();
			// The decimal and text edits get no extra setup beyond the common key settings below.
			if(dataTypeObjectc instanceof FlexProperty.FlexDecimal) {
				FlexProperty.FlexDecimal fd = (FlexProperty.FlexDecimal) dataTypeObjectc;
				fieldEdit = new DecimalFlexEdit();
			}else {
				fieldEdit = new TextFlexEdit();
			}
		} else {
			throw new KDException(BosErrorCode.bOSNotImplemented,ResManager.loadKDString("未实现", "RuntimeFlexMeta_2", BOS_METADATA));
		}

		// Key and field key are both the scoped flex key, so the edit binds to the entity property
		// of the same name.
		fieldEdit.setKey( this.getFlexKey(fieldKey));
		fieldEdit.setFieldKey(this.getFlexKey(fieldKey));
		fieldEdit.setEntryKey(this.entryKey);
		return fieldEdit;

	}

	private String getFlexKey(String key) {
		// Scopes a key to this dimension field, e.g. flexFieldKey "auxpty" and key "color" give
		// "$$auxpty__color".
		return String.format("$$%s__%s", this.flexFieldKey, key);
	}

}
