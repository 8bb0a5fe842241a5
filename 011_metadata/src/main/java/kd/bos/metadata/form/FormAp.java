/*
 * Describes a form's root layout as design metadata and turns it into client and runtime output.
 * createControl builds the property map sent to the client, and createFormConfig copies display
 * settings and the enabled plugins into a FormConfig. buildRuntimeMeta drives the runtime path: it
 * builds the root control, fills the config with version, entity, rule and head-field counts, then
 * appends Config, Version, Form and optional binder-map entries to the caller's list. Both paths
 * read the inherited formMetadata and the entity, so those must be set before either is used. The
 * mobile subclasses change the model type and add menu entries to the control map.
 */
package kd.bos.metadata.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.form.BinderMap;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.FlatFieldAp;
import kd.bos.metadata.form.rule.FormRule;
import kd.bos.service.InteTimeZone;

public class FormAp extends ContainerAp<FormRoot>
{

	/**
	 * Form-level rules; their count is added to the entity's rule count when the runtime root
	 * control is built.
	 */
	private List<FormRule> rules = new ArrayList<FormRule>();

	/**
	 * Design-time plugin entries; only enabled ones reach the FormConfig, copied into the runtime
	 * plugin type and sorted by row key.
	 */
	private List<Plugin> plugins = new ArrayList<Plugin>();

	/**
	 * Entity this form edits; it is read for the rule count and the entity type id, so it must be
	 * set before runtime building.
	 */
	private Entity<?, ?> entity;

	/**
	 * Full opacity; createControl sends opacity only when it differs from this value.
	 */
	private BigDecimal opacity = new BigDecimal("1");

	/**
	 * Primary key, generated lazily by getPkId when blank.
	 */
	private String pkId;

	private boolean showTitle = true;

	/**
	 * Must name a ShowType constant, since createFormConfig resolves it with ShowType.valueOf.
	 */
	private String showType = "MainNewTabPage";

	private String userGuide;

	private String listUserOption;

	private String language;

	/**
	 * The initial values of the list form ids, direction and wrap match the DefaultValueAttribute
	 * on their getters.
	 */
	private String listFormId = "bos_list";

	private String f7ListFormId = "bos_listf7";

	private String direction = "row";

	private boolean wrap = true;

	@Deprecated
	private String helpDocument;

	/**
	 * Sent to the client as fls on every createControl call.
	 */
	private int lockStyle = 2;

	private boolean allowDoubleClick;
	
	private boolean enableInheritProperty = true;
	
	private boolean enableExtendProperty = true;

	private String listOpenLayoutBill;

	@Deprecated
	@SimplePropertyAttribute
	public String getHelpDocument()
	{
		return helpDocument;
	}

	@Deprecated
	public void setHelpDocument(String helpDocument)
	{
		this.helpDocument = helpDocument;
	}

	@SimplePropertyAttribute
	public int getLockStyle()
	{
		return lockStyle;
	}

	public void setLockStyle(int lockStyle)
	{
		this.lockStyle = lockStyle;
	}

	@SimplePropertyAttribute
	public String getShowType()
	{
		return showType;
	}

	public void setShowType(String showType)
	{
		this.showType = showType;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("row")
	public String getDirection()
	{
		return direction;
	}

	public void setDirection(String direction)
	{
		this.direction = direction;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("1")
	public BigDecimal getOpacity()
	{
		return opacity;
	}

	public void setOpacity(BigDecimal opacity)
	{
		this.opacity = opacity;
	}

	@SimplePropertyAttribute(name = "Wrap")
	@DefaultValueAttribute("true")
	public boolean isWrap()
	{
		return wrap;
	}

	public void setWrap(boolean warp)
	{
		this.wrap = warp;
	}

	@SimplePropertyAttribute(name = "AllowDoubleClick")
	@DefaultValueAttribute("false")
	public boolean isAllowDoubleClick() {
		return allowDoubleClick;
	}

	public void setAllowDoubleClick(boolean allowDoubleClick) {
		this.allowDoubleClick = allowDoubleClick;
	}
	@SimplePropertyAttribute
	public  String getListOpenLayoutBill(){
		return listOpenLayoutBill;
	}

	public void setListOpenLayoutBill(String listOpenLayoutBill) {
		this.listOpenLayoutBill = listOpenLayoutBill;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();

		// Direction, wrap and lock style are always sent, while opacity and the help document
		// appear only when they carry a value.
		ctl.put("dr", direction);

		// compareTo ignores scale, so 1.00 counts as 1 and is left out, as is a null opacity; a
		// value of 0.5 is sent as opacity 0.5.
		if (opacity != null && opacity.compareTo(new BigDecimal("1")) != 0)
		{
			ctl.put("opacity", opacity);
		}

		ctl.put("wr", wrap);
		// The deprecated help document is sent as hfi only when it is not blank.
		if (StringUtils.isNotBlank(getHelpDocument())) {
			ctl.put("hfi", getHelpDocument());
		}
		ctl.put("fls", getLockStyle());
		return ctl;
	}

	@Override
	protected FormRoot createRuntimeControl() {

		return new FormRoot();
	}

	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		// After the inherited properties, the root's rule count is the sum of the form's own rules
		// and the entity's, e.g. 2 form rules and 3 entity rules give 5, so getEntity must not be
		// null here.
		super.setRuntimeSimpleProperties(ctl);

		((FormRoot) ctl).setRuleCount(getRules().size() + getEntity().getRules().size());
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = FormRule.class)
	public List<FormRule> getRules()
	{
		return this.rules;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Plugin.class)
	public List<Plugin> getPlugins()
	{
		return plugins;
	}

	@SimplePropertyAttribute(name = "ShowTitle")
	@DefaultValueAttribute("true")
	public boolean isShowTitle()
	{
		return showTitle;
	}

	public void setShowTitle(boolean showLabel)
	{
		this.showTitle = showLabel;
	}

	@SimplePropertyAttribute
	public String getListUserOption()
	{
		return listUserOption;
	}

	public void setListUserOption(String listUserOption)
	{
		this.listUserOption = listUserOption;
	}

	@SimplePropertyAttribute
	public String getUserGuide()
	{
		return userGuide;
	}

	public void setUserGuide(String userGuide)
	{
		this.userGuide = userGuide;
	}

	@SimplePropertyAttribute
	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public void setEntity(Entity<?, ?> entity)
	{
		this.entity = entity;
	}

	public Entity<?, ?> getEntity()
	{
		return this.entity;
	}

	/**
	 * Shorthand for a config that is not a Qing view.
	 */
	public FormConfig createFormConfig()
	{
		return createFormConfig(false);
	}

	/**
	 * Copies size, caption, list form ids, show type and app data into a new FormConfig, then
	 * builds the runtime plugin list; isQingView is stored as given.
	 */
	public FormConfig createFormConfig(boolean isQingView)
	{
		FormConfig config = new FormConfig();
		config.setHeight(getHeight());
		config.setWidth(getWidth());
		config.setCaption(getName());
		config.setShowTitle(isShowTitle());
		config.setListUserOption(getListUserOption());
		config.setListFormId(getListFormId());
		config.setF7ListFormId(getF7ListFormId());
		config.setShowType(ShowType.valueOf(showType));
		config.setQingView(isQingView);
		// The app id is lowercased and a null number stays null, while the business app number is
		// taken from the original app number instead.
		String appId = formMetadata.getBizappNumber();
		config.setBizAppNumber(formMetadata.getOriginalAppNumber());
		config.setAppId(appId == null ? null : appId.toLowerCase());
		config.setUserGuide(getUserGuide());
		config.setAllowDoubleClick(isAllowDoubleClick());
		config.setListOpenLayoutBill(getListOpenLayoutBill());
		List<kd.bos.entity.plugin.Plugin> plugins = new ArrayList<kd.bos.entity.plugin.Plugin>();

		// Disabled plugins are dropped; each enabled one is copied field by field into a new
		// runtime plugin.
		for (Plugin p : this.plugins)
		{
			if (p.isEnabled())
			{
				kd.bos.entity.plugin.Plugin pl = new kd.bos.entity.plugin.Plugin();
				pl.setClassName(p.getClassName());
				pl.setType(p.getType());
				pl.setScriptNumber(p.getScriptNumber());
				pl.setRowKey(p.getRowKey());
				plugins.add(pl);
			}
		}

		// Orders plugins by ascending row key rather than by their position in plugins, e.g. row
		// keys 3, 1, 2 become 1, 2, 3; both row keys must be non-null for the comparison.
		Collections.sort(plugins, new Comparator<kd.bos.entity.plugin.Plugin>() {

			@Override
			public int compare(kd.bos.entity.plugin.Plugin o1, kd.bos.entity.plugin.Plugin o2)
			{
				Integer rowkey1 = o1.getRowKey();
				Integer rowkey2 = o2.getRowKey();
				return rowkey1.compareTo(rowkey2);
			}
		});

		config.setPlugins(plugins);
		// The model type comes from the overridable getModelType, so subclasses change it here.
		config.setModelType(getModelType());
		return config;
	}

	/**
	 * Returns form here; MobileBillFormAp returns mobilebill and MobileFormAp returns mobileform.
	 */
	protected String getModelType()
	{
		return "form";
	}

	/**
	 * Generates and stores a Uuid16 the first time the key is read while blank, so later reads
	 * return the same value.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getPkId()
	{
		if (StringUtils.isBlank(pkId))
		{
			pkId = Uuid16.create().toString();
		}
		return pkId;
	}

	public void setPkId(String pkId)
	{
		this.pkId = pkId;
	}

	/**
	 * Re-declared to carry the property annotation; the value is the inherited id.
	 */
	@Override
	@SimplePropertyAttribute
	public String getId()
	{
		return super.getId();
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("bos_list")
	public String getListFormId()
	{
		return listFormId;
	}

	public void setListFormId(String listFormId)
	{
		this.listFormId = listFormId;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("bos_listf7")
	public String getF7ListFormId()
	{
		return f7ListFormId;
	}

	public void setF7ListFormId(String f7ListFormId)
	{
		this.f7ListFormId = f7ListFormId;
	}

	/**
	 * Appends this form's runtime entries to metas; runtimeVersion becomes the config's version
	 * and the Version entry's data.
	 */
	public void buildRuntimeMeta(List<RuntimeFormMeta> metas, String runtimeVersion)
	{
		buildFormConfig(metas, runtimeVersion);
	}

	private void buildFormConfig(List<RuntimeFormMeta> metas, String runtimeVersion)
	{
		// The root control is built first but serialized last, after the Config and Version
		// entries.
		FormRoot container = (FormRoot) buildRuntimeControl();
		FormConfig config = createFormConfig(false);
		config.setVersion(runtimeVersion);

		setEntityType(config);

		// The head-field helpers add their own entries to metas while the config is filled, so
		// those come before the Config entry; the stored count is their sum, e.g. 2 decimal fields
		// and 1 datetime field give 3.
		config.setHasBinderMap(formMetadata.hasBinderMap());
		config.setRuleCount(formMetadata.buildFormRules(metas));
		config.setHDFieldCount(buildHeadDecimalFields(metas) + buildHeadDateTimeFields(metas));

		config.setCustomForm(isCustomForm());

		// 运行时元数据属性设置
		RuntimeFormMeta meta = formMetadata.createRuntimeFormMeta();

		meta.setKey(getKey());
		meta.setType(RuntimeMetaType.Config.getValue());
		// The config is serialized here, so anything set on it after this line would not reach the
		// stored data.
		meta.setData(ControlTypes.toJsonString(config));
		metas.add(meta);

		// A separate Version entry holds just the version string under the same form key.
		RuntimeFormMeta verMeta = formMetadata.createRuntimeFormMeta();
		verMeta.setKey(getKey());
		verMeta.setType(RuntimeMetaType.Version.getValue());
		verMeta.setData(config.getVersion());
		metas.add(verMeta);

		buildRuntimeControls(metas, container);
	}

	/**
	 * Reads the form's ISV, falling back to the business app's ISV only when the form has none and
	 * a business app id is set; only the one fixed ISV value gives false, so a blank ISV counts as
	 * custom.
	 */
	private boolean isCustomForm()
	{
		String formIsv = formMetadata.getIsv();

		if (StringUtils.isBlank(formIsv))
		{
			String bizAppId = formMetadata.getBizappId();
			if (StringUtils.isNotBlank(bizAppId))
			{
				formIsv = formMetadata.getBizIsv();
			}
		}

		if (StringUtils.isNotBlank(formIsv) && formIsv.equals("kingdee"))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Overridable hook; the default uses the entity key as the entity type id, so the entity must
	 * be set.
	 */
	protected void setEntityType(FormConfig config)
	{
		config.setEntityTypeId(getEntity().getKey());
	}

	private void buildRuntimeControls(List<RuntimeFormMeta> metas, Container container)
	{
		RuntimeFormMeta meta = formMetadata.createRuntimeFormMeta();

		meta.setKey(getKey());
		meta.setType(RuntimeMetaType.Form.getValue());
		meta.setData(ControlTypes.toJsonString(container));
		metas.add(meta);

		// The binder map gets its own Control entry under the fixed key _bindermap_, and only when
		// formMetadata reports one.
		if (formMetadata.hasBinderMap())
		{
			meta = formMetadata.createRuntimeFormMeta();

			meta.setKey("_bindermap_");
			meta.setType(RuntimeMetaType.Control.getValue());

			BinderMap map = new BinderMap();
			map.setMap(formMetadata.binderMap);
			meta.setData(ControlTypes.toJsonString(map));
			metas.add(meta);
		}
	}

	@SuppressWarnings("rawtypes")
	private int buildHeadDecimalFields(List<RuntimeFormMeta> metas)
	{
		List<String> decimalFields = new ArrayList<String>();
		for (ControlAp<?> cAp : formMetadata.getItems())
		{
			if (!(cAp instanceof FieldAp)
					|| (cAp instanceof EntryFieldAp || cAp instanceof CardEntryFieldAp || cAp instanceof FlatFieldAp))
			{
				continue;
			}

			Field<?> fld = ((FieldAp) cAp).getField();

			if (fld instanceof DecimalField)
			{
				decimalFields.add(fld.getKey());
			}
		}

		// An entry is added only when at least one field matched; the return value is the count, 0
		// when none.
		if (decimalFields.size() > 0)
		{
			RuntimeFormMeta meta = formMetadata.createRuntimeFormMeta();

			meta.setKey(getKey());
			meta.setType(RuntimeMetaType.DecimalFields.getValue());
			meta.setData(SerializationUtils.toJsonString(decimalFields));
			metas.add(meta);

			return decimalFields.size();
		}

		return 0;
	}

	@SuppressWarnings("rawtypes")
	private int buildHeadDateTimeFields(List<RuntimeFormMeta> metas)
	{
		List<String> datetimeFields = new ArrayList<String>();
		for (ControlAp<?> cAp : formMetadata.getItems())
		{
			if (!(cAp instanceof FieldAp) || (cAp instanceof EntryFieldAp || cAp instanceof CardEntryFieldAp))
			{
				continue;
			}

			Field<?> fld = ((FieldAp) cAp).getField();

			// DateField instances are left out.
			if (fld instanceof DateTimeField && !(fld instanceof DateField))
			{
				if (InteTimeZone.TransType.get(((DateTimeField) fld).getTimeZoneTransType())
						.equals(InteTimeZone.TransType.OrgTimeZone))
				{
					datetimeFields.add(fld.getKey());
				}
			}
		}

		// As with decimals, an entry is added only for a non-empty list and the count is returned,
		// 0 when none.
		if (datetimeFields.size() > 0)
		{
			RuntimeFormMeta meta = formMetadata.createRuntimeFormMeta();

			meta.setKey(getKey());
			meta.setType(RuntimeMetaType.DateTimeFields.getValue());
			meta.setData(SerializationUtils.toJsonString(datetimeFields));
			metas.add(meta);

			return datetimeFields.size();
		}

		return 0;
	}

	/**
	 * Puts the serialized entity metadata and its designer tree into clientMeta for the designer.
	 */
	public void buildDesignMeta(Map<String, Object> clientMeta, MetadataSerializer ser)
	{
		EntityMetadata entityMetadata = formMetadata.getEntityMetadata();

		clientMeta.put("entitymeta", ser.serializeToMap(entityMetadata));

		// entityreadonly is set only when the entity metadata has a different id from this form's
		// metadata; when the ids match the key is left out rather than set to false.
		if (!StringUtils.equals(entityMetadata.getId(), formMetadata.getId()))
		{
			clientMeta.put("entityreadonly", true);
		}

		clientMeta.put("entitytree", entityMetadata.buildDesgnerTree());
	}

	/**
	 * Always -1, whatever index a parent would assign.
	 */
	@Override
	public int getIndex()
	{
		return -1;
	}

	
	@SimplePropertyAttribute(name = "EnableInheritProperty")
	@DefaultValueAttribute("true")
	public boolean isEnableInheritProperty() {
		return enableInheritProperty;
	}

	public void setEnableInheritProperty(boolean enableInheritProperty) {
		this.enableInheritProperty = enableInheritProperty;
	}

	@SimplePropertyAttribute(name = "EnableExtendProperty")
	@DefaultValueAttribute("true")
	public boolean isEnableExtendProperty() {
		return enableExtendProperty;
	}

	public void setEnableExtendProperty(boolean enableExtendProperty) {
		this.enableExtendProperty = enableExtendProperty;
	}

}
