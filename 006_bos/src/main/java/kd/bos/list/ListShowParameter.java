/*
 * Holds the settings for opening a list form over the bill form named by billFormId, and turns
 * them into the form config and client configuration that the list view is built from. Callers
 * fill in filters, organization isolation, preselected rows and the lookup and selection flags
 * through the setters. getFormConfigFromMeta then resolves the list form id and merges the bill's
 * list settings into the form config. createClientConfig reads the same flags to build the caption
 * and append control entries under metas.items. Several methods derive their result from
 * billFormId (service app id, identify and setting keys, toolbar, caption), so set it before
 * calling them.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.QingCachedFilterParameter;
import kd.bos.form.QingCachedFormParameter;
import kd.bos.form.QingCachedListFormParameter;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.lang.Lang;
import kd.bos.list.query.QueryFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.tree.TreeFilterParameter;

@KSObject
public class ListShowParameter extends FormShowParameter {
    private static final long serialVersionUID = 1L;

	private static final String CAPTION = "caption";
    private static final String BOS_FORM_CORE = "bos-form-core";
    private static final String ITEMS = "items";
    private static final String METAS = "metas";
    /**
     * Created in the constructor, but the setter accepts null, so getSelectedEntity,
     * setSelectedEntity and createQingCachedFormParameter each check for null before using it.
     */
    private ListFilterParameter listFilterParameter;
    private TreeFilterParameter treeFilterParameter;
    private String filterSchemeId;
    private String searchKeyword;
    private long useOrgId;
    private String mutilListUseOrgId;
    private String isolationOrgFieldKey;
    private boolean showFilter;
    private boolean isolationOrg;
    private boolean showQuickFilter;
    private String filterObjectId;
    private List<SqlParameter> sqlParams;
    private boolean showUsed;
    private boolean showApproved;
	private boolean lookUp;
    protected boolean multiSelect;
    private boolean mustInput;
    /**
     * Starts empty; setSelectedRows and setSelectedRow replace its contents rather than merging
     * into it.
     */
    ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();// 预先选中的行数据
    public static final String BILLLISTID = "billlistap";
	public static final String FILTERCONTAINERID = "filtercontainerap";
	public static final String TOOLBARID = "toolbarap";
    public static final String F7SELECTEDLISTID = "f7selectedlistap";
	private ListUserOption listUserOption;
    private Long billTypeId;
    private String linkQueryDescription;
    /**
     * Starts empty and non-null so that addLinkQueryPkId can append without a check, as long as
     * the setter is not given null.
     */
    private LinkQueryPkIdCollection linkQueryPkIdCollection=new LinkQueryPkIdCollection();
    private SelectedRowCondition selectedRowCondition;
    private boolean is_F7ClickByFilter = false;
    private int f7Style;
    /**
     * Starts true to agree with the DefaultValueAttribute on isLoadData; sqlQuery and the F7
     * filter flag start false.
     */
    private boolean loadData = true;
    private boolean sqlQuery = false;
    private boolean showFrequent;
    /**
     * Protected so subclasses can read the bill form id directly; it feeds the service app id, the
     * identify and setting keys, the toolbar lookup and the caption fallback.
     */
    protected String billFormId;

    @SimplePropertyAttribute(name = "LoadData")
    @DefaultValueAttribute("true")
    public boolean isLoadData() {
        return loadData;
    }

    public void setLoadData(boolean isLoadData) {
        this.loadData = isLoadData;
    }

    @SimplePropertyAttribute(name = "SqlQuery")
    public boolean isSqlQuery() {
        return sqlQuery;
    }

    public void setSqlQuery(boolean isSqlQuery) {
        this.sqlQuery = isSqlQuery;
    }
    
    @SimplePropertyAttribute(name = "isF7ClickByFilter")
    public boolean isF7ClickByFilter() {
        return is_F7ClickByFilter;
    }

    public void setF7ClickByFilter(boolean isF7ClickByFilter) {
        this.is_F7ClickByFilter = isF7ClickByFilter;
    }
    
    @SimplePropertyAttribute(name = "ShowFrequent")
    public boolean isShowFrequent() {
        return showFrequent;
    }

    public void setShowFrequent(boolean isShowFrequent) {
        this.showFrequent = isShowFrequent;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "F7Style")
    public int getF7Style() {
        return f7Style;
    }

    @KSMethod
    public void setF7Style(int f7Style) {
        this.f7Style = f7Style;
    }
    
	@Override
	public String getServiceAppId() {
		// A non-blank ServiceAppId custom parameter wins outright and skips the metadata lookup
		// below.
		String serviceAppId = (String) getCustomParam("ServiceAppId");
        if (StringUtils.isBlank(serviceAppId)) {
        	// With no custom app id and no bill form, the base class result is returned as is,
        	// without going through convertBOSAppId.
        	if(StringUtils.isBlank(billFormId)) {
                return super.getServiceAppId();
        	}
        	FormConfig cfg = FormMetadataCache.getFormConfig(billFormId);
        	serviceAppId = cfg.getAppId();
        	// A bill form whose config has no app id falls back to "bos".
        	serviceAppId =  (serviceAppId == null ? "bos" : serviceAppId);
        	// The resolved id is cached back into the custom parameters only when that map is a
        	// HashMap, so later calls return at the first check; any other map type is left
        	// unchanged and the lookup repeats on each call.
        	if(getCustomParams() instanceof HashMap) {
            	getCustomParams().put("ServiceAppId", serviceAppId);
        	}
        }
        return convertBOSAppId(serviceAppId);
	}	

    @KSMethod
    public void setSelectedRow(Object pkId) {
        // Replaces the whole selection with one row; a null pkId is skipped and leaves the
        // selection empty.
        setSelectedRows(new Object[] {pkId});
    }

	/** 
     * 批量设置选中行，空主键跳过
     * @param pkIds
     */
    @KSMethod
    public void setSelectedRows(Object[] pkIds) {
        // Earlier selections are dropped first, so each call fully defines the preselected rows.
        listSelectedRowCollection.clear();
        for(Object pkId : pkIds) {
            // Null keys are skipped: {1, null, 2} yields two rows. A null array itself throws
            // NullPointerException from the for-each loop.
            if(pkId == null) {
                continue;
            }
            ListSelectedRow listSelectedRow = new ListSelectedRow(pkId, false);
            listSelectedRowCollection.add(listSelectedRow);
        }
    }
    
    /** 
     * 获取linkQueryDescription
     * @return linkQueryDescription
     */
    @SimplePropertyAttribute
    public String getLinkQueryDescription() {
        return linkQueryDescription;
    }

    /** 
     * 设置linkQueryDescription
     */
    public void setLinkQueryDescription(String linkQueryDescription) {
        this.linkQueryDescription = linkQueryDescription;
    }

    /** 
     * 获取selectedRowCondition
     * @return selectedRowCondition
     */
    @ComplexPropertyAttribute
    public SelectedRowCondition getSelectedRowCondition() {
        return selectedRowCondition;
    }

    /** 
     * 设置selectedRowCondition
     * @param selectedRowCondition
     */
    public void setSelectedRowCondition(SelectedRowCondition selectedRowCondition) {
        this.selectedRowCondition = selectedRowCondition;
    }

    /** 
     * 获取listSelectedRowCollection
     * @return listSelectedRowCollection
     */
    @CollectionPropertyAttribute(collectionItemPropertyType = ListSelectedRow.class)
    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }

    /** 
     * 设置listSelectedRowCollection
     * @param listSelectedRowCollection
     */
    public void setListSelectedRowCollection(ListSelectedRowCollection listSelectedRowCollection) {
        this.listSelectedRowCollection = listSelectedRowCollection;
    }

    /** 
     * 获取linkQueryPkIdCollection
     * @return linkQueryPkIdCollection
     */
    @CollectionPropertyAttribute(collectionItemPropertyType = LinkQueryPkId.class)
    public LinkQueryPkIdCollection getLinkQueryPkIdCollection() {
        return linkQueryPkIdCollection;
    }

    /** 
     * 设置linkQueryPkIdCollection
     * @param linkQueryPkIdCollection
     */
    public void setLinkQueryPkIdCollection(LinkQueryPkIdCollection linkQueryPkIdCollection) {
        this.linkQueryPkIdCollection = linkQueryPkIdCollection;
    }
    public void addLinkQueryPkId(Object pkId){
        // Adds one key to the link query set; the collection keeps every key added, with no check
        // for duplicates here.
        linkQueryPkIdCollection.add(new LinkQueryPkId(pkId));
    }
    public void addLinkQueryPkId(Long startLongPkId,Long endLongPkId){
        // Adds a key given as a start and end pair of long values rather than as a single key.
        linkQueryPkIdCollection.add(new LinkQueryPkId(startLongPkId,endLongPkId));
    }
    

    /**
     * Sets isolationOrg, showQuickFilter and multiSelect to true, matching their
     * DefaultValueAttribute values; showFilter, showUsed, showApproved and lookUp start false, and
     * the id strings start empty rather than null.
     */
    public ListShowParameter() {
		super();
		this.listFilterParameter = new ListFilterParameter();
        this.showFilter = false;
        this.isolationOrg = true;
        this.showQuickFilter = true;
        this.mutilListUseOrgId = "";
        this.filterObjectId = "";
        this.sqlParams = new ArrayList<>();
		this.showUsed = false;
		this.showApproved = false;
		this.lookUp = false;
		multiSelect = true;
    }

	@SimplePropertyAttribute
    public String getSelectedEntity() {
        // Returns null instead of throwing when the list filter was set to null.
        if (getListFilterParameter() == null) {
            return null;
        }
        return getListFilterParameter().getSelectEntity();
    }

    public void setSelectedEntity(String selectEntity) {
        if (getListFilterParameter() == null) {
            // Silently ignores the value when there is no list filter to store it in.
            return;
        }
        getListFilterParameter().setSelectEntity(selectEntity);
    }

    @KSMethod
    @ComplexPropertyAttribute
    public TreeFilterParameter getTreeFilterParameter() {
    	// Created lazily on first read, so callers of this getter never get null.
    	if (treeFilterParameter == null) {
    		treeFilterParameter = new TreeFilterParameter();
    	}
        return this.treeFilterParameter;
    }

    public void setTreeFilterParameter(TreeFilterParameter treeFilterParameter) {
    	// Null is ignored, keeping the existing or lazily created filter, so the getter's non-null
    	// result holds.
    	if (treeFilterParameter == null) {
    		return;
    	}
        this.treeFilterParameter = treeFilterParameter;
    }

    @KSMethod
    @ComplexPropertyAttribute
    public ListFilterParameter getListFilterParameter() {
        return this.listFilterParameter;
    }

    @KSMethod
    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    @KSMethod
    @SimplePropertyAttribute
    public String getFilterSchemeId() {
        return this.filterSchemeId;
    }

    @KSMethod
    public void setFilterSchemeId(String filterSchemeId) {
        this.filterSchemeId = filterSchemeId;
    }

    @KSMethod
    @SimplePropertyAttribute
    public String getSearchKeyword() {
		return this.searchKeyword;
    }

    @KSMethod
    public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
    }

    @KSMethod
    @SimplePropertyAttribute
    public long getUseOrgId() {
        return this.useOrgId;
    }

    @KSMethod
    public void setUseOrgId(long useOrgId) {
        this.useOrgId = useOrgId;
    }

    @KSMethod
	@SimplePropertyAttribute
	public String getMutilListUseOrgId() {
		return mutilListUseOrgId;
	}

    @KSMethod
    public void setMutilListUseOrgId(String mutilListUseOrgId) {
		this.mutilListUseOrgId = mutilListUseOrgId;
    }

    @KSMethod
    @SimplePropertyAttribute
    public String getIsolationOrgFieldKey() {
        return this.isolationOrgFieldKey;
    }

    @KSMethod
    public void setIsolationOrgFieldKey(String isolationOrgFieldKey) {
        this.isolationOrgFieldKey = isolationOrgFieldKey;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "ShowFilter")
    public boolean isShowFilter() {
        return this.showFilter;
    }

    @KSMethod
    public void setShowFilter(boolean showFilter) {
        this.showFilter = showFilter;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "IsolationOrg")
    @DefaultValueAttribute("true")
    public boolean isIsolationOrg() {
        return this.isolationOrg;
    }

    @KSMethod
    public void setIsolationOrg(boolean isolationOrg) {
        this.isolationOrg = isolationOrg;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "ShowQuickFilter")
    @DefaultValueAttribute("true")
    public boolean isShowQuickFilter() {
        return this.showQuickFilter;
    }

    @KSMethod
    public void setShowQuickFilter(boolean showQuickFilter) {
        this.showQuickFilter = showQuickFilter;
    }

    /**
     * 【内部接口，请勿调用】
     * @return
     */
    @SimplePropertyAttribute
    public String getFilterObjectId() {
        return filterObjectId;
    }

    /**
     * 【内部接口，请勿调用】
     */
    public void setFilterObjectId(String filterObjectId) {
        this.filterObjectId = filterObjectId;
    }

    /**
     * 【内部接口，请勿调用】
     * @return
     */
    @CollectionPropertyAttribute(collectionItemPropertyType = SqlParameter.class)
    public List<SqlParameter> getSqlParams() {
        return sqlParams;
    }

    /**
     * 【内部接口，请勿调用】
     */
    public void setSqlParams(List<SqlParameter> sqlParams) {
        this.sqlParams = sqlParams;
    }

    @SimplePropertyAttribute(name = "ShowUsed")
    @KSMethod
	public boolean isShowUsed() {
		return showUsed;
	}

	/**
	 * 是否显示【使用】按钮， 默认：否
	 * 
	 * @param showUsed
	 */
	public void setShowUsed(boolean showUsed) {
		this.showUsed = showUsed;
	}

	/**
	 * 是否显示【审核】相应按钮， 默认：否
	 */
	@SimplePropertyAttribute(name = "ShowApproved")
	@KSMethod
	public boolean isShowApproved() {
		return showApproved;
	}

	public void setShowApproved(boolean showApproved) {
		this.showApproved = showApproved;
	}

	@SimplePropertyAttribute(name = "LookUp")
    @KSMethod
	public boolean isLookUp() {
		return lookUp;
	}

    @KSMethod
	public void setLookUp(boolean lookUp) {
		this.lookUp = lookUp;
	}

	@Override
	protected String getViewClass() {
		return "kd.bos.mvc.list.ListView";
	}

	@KSMethod
    @SimplePropertyAttribute
	public String getBillFormId() {
		return billFormId;
	}

	@KSMethod
	public void setBillFormId(String billEntityId) {
		this.billFormId = billEntityId;
	}
	
	@Override
	public String getIdentifyFormId() {
		// Joins the list form id and bill form id with "-", e.g. "bos_list" and bill "b1" give
		// "bos_list-b1"; a null billFormId shows up as "null" through string concatenation.
		return getFormId() + "-" + this.billFormId;
	}

	protected void queryListUserOption(FormConfig listConfig) {

		// The current user id must be a numeric string, since Long.parseLong throws
		// NumberFormatException otherwise.
		String currentUserId = RequestContext.get().getUserId();
		// Options are read for this user and bill form, passing the list config's user option
		// setting along; the result replaces any earlier listUserOption.
		Map<String, Object> listUserOptions = ParameterHelper.getListOptions(Long.parseLong(currentUserId),
				getBillFormId(), listConfig.getListUserOption(), null);
		listUserOption = new ListUserOption(listUserOptions);
	}

	@Override
	protected void getFormConfigFromMeta() {
		FormConfig listConfig = null;
		// The list config is looked up only for a non-blank bill form id; otherwise the fallback
		// branches below run.
		if (!StringUtils.isBlank(this.billFormId))
			listConfig = FormMetadataCache.getListFormConfig(this.billFormId);
		if (listConfig != null) {
			// An explicitly set form id is kept; only a blank one is filled from the bill's list
			// form id, or with "bos_list" when there is no list config.
			if (StringUtils.isBlank(getFormId())) {
				setFormId(listConfig.getListFormId());
			}
			// User options are loaded only when a list config exists; the fallback path leaves
			// listUserOption as it was.
			queryListUserOption(listConfig);
		} else {
			if (StringUtils.isBlank(getFormId())) {
				setFormId("bos_list");
			}
		}
		if (listConfig != null) {
			// Must run after the form id is resolved above, because the config fetched here
			// belongs to that list form and then receives the bill's list settings.
			FormConfig config = FormMetadataCache.getFormConfig(getFormId());
			// The bill's list plugins are appended after the list form's own plugins, not
			// substituted for them.
			config.getPlugins().addAll(listConfig.getPlugins());
			config.setCaption(listConfig.getCaption());
			config.setListUserOption(listConfig.getListUserOption());
			config.setListFormId(listConfig.getListFormId());
			config.setF7ListFormId(listConfig.getF7ListFormId());
			config.setShowTitle(listConfig.isShowTitle());
			config.setShowType(listConfig.getShowType());
			config.setQingView(listConfig.isQingView());
			// A caption set by the caller takes precedence over the list config's caption.
			if (StringUtils.isBlank(getCaption()))
				setCaption(listConfig.getCaption().toString());
			config.setAllowDoubleClick(listConfig.isAllowDoubleClick());
			setFormConfig(config);
		} else {
			// Without a list config, the base class loads the form config, and the caption is then
			// taken from the bill entity's display name.
			super.getFormConfigFromMeta();
			if (this.getBillFormId() != null) {
				String entityId=FormMetadataCache.getFormConfig(this.getBillFormId()).getEntityTypeId();
				getFormConfig().setCaption(EntityMetadataCache.getDataEntityType(entityId).getDisplayName());
			}
		}
	}

	@SuppressWarnings("unchecked")
	<T> List<T> getListControls(Class<T> classT, FormRoot formRoot) {
		List<T> controlLists = new ArrayList<T>();
		for (Control control : formRoot.getItems()) {
			if (classT.isInstance(control)) {
				controlLists.add((T) control);
			} else if (control instanceof Container) {
				getControls(classT, controlLists, (Container)control);
			}
		}
		return controlLists;
	}

	@SuppressWarnings("unchecked")
	<T> void getControls(Class<T> classT, List<T> controlLists, Container container) {
		for (Control control : container.getItems()) {
			if (classT.isInstance(control)) {
				controlLists.add((T) control);
			} else if (control instanceof Container) {
				getControls(classT, controlLists, (Container) control);
			}
		}
	}

    protected Map<String, Object> getClientConfig(Map<String, Object> setting) {
	    // Starts from the base client configuration and adds billFormId; the lookup flags below
	    // apply only when lookUp is set.
	    Map<String, Object> clientCfg = super.createClientConfig(setting);
	    clientCfg.put("billFormId", this.getBillFormId());
	    if(this.isLookUp()) {
	    	// In lookup mode the client receives edit status and isf7 = true.
	    	clientCfg.put("status", OperationStatus.EDIT.getValue());
	    	clientCfg.put("isf7", this.isLookUp());
	    }
	    return clientCfg;
    }

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> createClientConfig(Map<String, Object> setting) {
		Map<String, Object> clientCfg = getClientConfig(setting);
		LocaleString caption= (LocaleString)clientCfg.get(CAPTION);
		String locale = Lang.get().toString();
		// The caption is read in the current language; a missing caption becomes "", which skips
		// both caption rules below.
		String captionName = caption==null? "": StringUtil.toSafeString(caption.getItem(locale));
		//支持caption已经带有列表
		String listExt = ResManager.loadKDString("列表", "ListShowParameter_0", BOS_FORM_CORE);
		String viewExt =ResManager.loadKDString("视图", "ListShowParameter_1", BOS_FORM_CORE);
		String queryExt = ResManager.loadKDString("查询", "ListShowParameter_3", BOS_FORM_CORE);
		// A non-blank caption is replaced with the formatted ListShowParameter_2 text only when
		// endsWithOne returns -1 against the three suffixes loaded from resources.
		if(StringUtil.isNotBlank(captionName)
				&& StringUtil.endsWithOne(captionName, new String[]{listExt, viewExt, queryExt}) == -1) {
			String newCaption = String.format(ResManager.loadKDString("%s列表", "ListShowParameter_2", BOS_FORM_CORE), captionName);
			clientCfg.put(CAPTION, new LocaleString(newCaption));
		}
		//支持caption已经带有列表
		if(StringUtil.isNotBlank(captionName)
				&& StringUtil.endsWithOne(captionName, new String[]{listExt, viewExt}) == 0) {
			clientCfg.put(CAPTION, new LocaleString(captionName));
		}
		Map<String,Object> metas =(Map<String,Object>)clientCfg.get(METAS); 
		
		// A missing metas map is created and attached immediately, so the items added below reach
		// the client.
		if(metas==null) {
			metas = new HashMap<>(); 
			clientCfg.put(METAS, metas);
		}
		
    	List<Map<String,Object>> list;
    	// Existing items are kept and the entries below are appended after them.
    	if(metas.get(ITEMS)==null) {
    		list = new ArrayList<>();
    	} else {
    		list = (List<Map<String, Object>>) metas.get(ITEMS);
    	}
    	
        // Each hidden-control entry pairs a control id with vi = 7; entries are added for single
        // selection, when the F7 filter flag is off, and when frequent items are not shown.
        if (!isMultiSelect()) {
        	Map<String,Object> ctl = new HashMap<>();
    		ctl.put("id",F7SELECTEDLISTID);
    		ctl.put("vi",7);
    		list.add(ctl);
        }
        if(!isF7ClickByFilter()) {
            Map<String,Object> ctl = new HashMap<>();
            ctl.put("id", "isshowdisabled");
            ctl.put("vi", 7);
    		list.add(ctl);
        }
        
        if (!isShowFrequent()) {
            Map<String, Object> ctl = new HashMap<>();
            ctl.put("id", "userfavorite_flex");
            ctl.put("vi", 7);
            list.add(ctl);
        }

        Map<String, Object> billListMap = new HashMap<>();
        billListMap.put("id", BILLLISTID);
        // ismul mirrors isMultiSelect, so single-select lists send false along with the extra
        // entry above.
        if (!isMultiSelect()) {
            billListMap.put("ismul", false);
		} else {
            billListMap.put("ismul", true);
        }
        // The SQL query type comes from QueryFactory, not from this object's sqlQuery field.
        if (QueryFactory.isSqlQuery()) {
            billListMap.put("queryType", "SqlQuery");
        }
        list.add(billListMap);
        
	    // Normal lists receive a toolbar entry; lookup lists receive a filter container entry with
	    // islk = true and no toolbar.
	    if(!this.isLookUp()) {
    		addListToolbar(list);
    	} else {
    		Map<String,Object> ctl = new HashMap<>();
    		ctl.put("id",FILTERCONTAINERID);
    		ctl.put("islk",true);
    		list.add(ctl);
    	}
    	
	    // Storing the list back is needed when it was newly created because metas had no items.
	    metas.put(ITEMS, list);
    	clientCfg.put(METAS, metas);
		return clientCfg;
	}

    protected void addListToolbar(List<Map<String, Object>> list) {
        // Without a bill form id no toolbar entry is added at all.
        if(StringUtils.isNotBlank(this.billFormId)) {
        	Map<String, Object> toolbar=createToolBar(this.billFormId);
        	list.add(toolbar);
        }
	}

    @SuppressWarnings("unchecked")
	private Map<String, Object> createToolBar(String entityId) {
    	// Uses the toolbar map returned for the bill from FormMetadataCache and gives it the
    	// toolbar id only when it has at least one item.
    	Map<String, Object> toolBar = FormMetadataCache.getListToolBar(entityId);
		List<Object> items=(List<Object>) toolBar.get(ITEMS);
		if (items!=null&&!items.isEmpty()) {
			toolBar.put("id", TOOLBARID);
		}
		// The map is returned, and added by addListToolbar, even when it has no items and so gets
		// no id.
		return toolBar;
	}

	@SimplePropertyAttribute(name = "MultiSelect")
	@DefaultValueAttribute("true")
    @KSMethod
    public boolean isMultiSelect() {
		return multiSelect;
	}

    @KSMethod
	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
    }

    @SimplePropertyAttribute(name = "MustInput")
    @KSMethod
	public boolean isMustInput() {
		return mustInput;
	}

    @KSMethod
	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

    @Override
    public String getSettingKey() {
        // The key is built from the bill form id, e.g. "b1.ListSetting"; a null bill form id
        // yields "null.ListSetting".
        return this.getBillFormId() + ".ListSetting";
    }

	@ComplexPropertyAttribute
	public ListUserOption getListUserOption() {
		return listUserOption;
	}

	public void setListUserOption(ListUserOption listUserOption) {
		this.listUserOption = listUserOption;
	}

    @Override
    public QingCachedFormParameter createQingCachedFormParameter() {

        // Copies the bill form, form, app, caption and custom parameters, plus the filter scheme
        // and isolation flag, into the cached list parameter.
        QingCachedListFormParameter qingCachedListFormParameter = new QingCachedListFormParameter(this.getBillFormId(),
            this.getFormId(),
            this.getAppId(),
            this.getCaption(),
            this.getCustomParams());
        qingCachedListFormParameter.setFilterSchemeId(this.getFilterSchemeId());
        qingCachedListFormParameter.setIsolationOrg(this.isIsolationOrg());

        // Filter fields, entity, ordering and QFilters are copied only when a list filter is
        // present; otherwise the cached parameter has no filter part.
        if (this.listFilterParameter != null) {
            qingCachedListFormParameter.setQingCachedFilterParameter(new QingCachedFilterParameter(
                this.listFilterParameter.getSelectFields(),
                this.listFilterParameter.getSelectEntity(),
                this.listFilterParameter.getOrderBy(),
                this.listFilterParameter.getQFilters()));
        }

        return qingCachedListFormParameter;
    }

	@SimplePropertyAttribute
	public Long getBillTypeId() {
		return billTypeId;
	}

	public void setBillTypeId(Long billTypeId) {
		this.billTypeId = billTypeId;
	}

}
