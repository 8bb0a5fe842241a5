/*
 * Runs a flex-field edit control that is bound to a basedata field. The basedata value on a row
 * decides which flex property ids apply. From those ids it builds a flex entity type, a separate
 * flex data model and client panel metadata. Opening starts in click, which in server-side mode
 * stores the row under CURRENTINDEX and builds the model. Closing goes through tryCloseFlexible,
 * which saves through FlexService, writes the returned id and JSON back into the field, closes the
 * client panel and may release cached models. Rows already filled from the field value are listed
 * in a comma-separated page-cache marker (control key plus SUF_INITFLEXMODEL).
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.TextProp;
import kd.bos.flex.FlexService;
import kd.bos.form.BindingContext;
import kd.bos.form.ControlTypes;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FlexBeforeClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.ShowFlexEditEvent;
import kd.bos.form.field.events.ShowFlexEditListener;
import kd.bos.form.flex.AbstractFlexBasedataService;
import kd.bos.form.flex.FlexFormMetaUtils;
import kd.bos.form.flex.IFlexBasedataService;
import kd.bos.form.flex.IFlexEdit;
import kd.bos.form.flex.event.FlexControlMetaEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.util.ExceptionUtils;

/**
 * Methods share instance state: flexModel is the latest flex model built, refBaseProp is the
 * related basedata property looked up once, and flexTypes memoises resolved flex entity types.
 * ICloseCallBack lets closedCallBack write back a flex data id returned by a closed form.
 */
@KSObject
public class FlexEdit extends TextEdit implements IFlexEdit, ICloseCallBack {
    private static Log log = LogFactory.getLog(FlexEdit.class);
    /**
     * Flex type id passed to every flex entity type lookup, to the metadata args and to
     * getFlexBasedataService.
     */
    int flexTypeId;
    /**
     * Set lazily by getRelateBasedataProp and then reused; nothing in this class resets it.
     */
    private BasedataProp refBaseProp;
    /**
     * Last model built by createFlexEdit, getFlexModel, createShowFormFlexModel or bindFlexData.
     * releaseFlexModel sets it to null. getFlexModel() returns it directly while it is non-null
     * and not typed as MainEntityType.Empty.
     */
    private IDataModel flexModel;
    private boolean is_BasedataShowFrequent;

    /**
     * Memo for getFlexEntityType, keyed by basedata type name plus primary key. The value is
     * MainEntityType.Empty when that basedata uses no flex properties. Entries are never removed
     * here.
     */
    private Map<ParentBDValue, MainEntityType> flexTypes = new HashMap<>();
    /**
     * Null until the first addShowFlexEditListener call, which is why showFlexEdit checks for
     * null.
     */
    protected List<ShowFlexEditListener> showFlexEditListeners;

    /**
     * Class tag for outLog calls and prefix of CURRENTINDEX.
     */
    private static final String FLEX_EDIT = "FlexEdit";
    // 存放的内容是，已经初始化的 row index，多个用逗号分隔
    private static final String SUF_INITFLEXMODEL = "__initflexmodel";
    /**
     * Resource project name passed to ResManager.loadKDString.
     */
    private static final String BOS_FORM_CORE = "bos-form-core";
    /**
     * Method tag used by saveFlexData when it calls outLog.
     */
    private static final String SAVEFLEXDATA = "saveFlexData";
    /**
     * Page cache key "FlexEdit_CurrentIndex". showFlexEdit writes the edited row here and
     * getFlexModel() reads it back. The key does not include the control key, so every flex edit
     * on the page uses the same entry.
     */
    private static final String CURRENTINDEX = FLEX_EDIT + "_CurrentIndex";

    public FlexEdit() {

    }

	public IFlexBasedataService getFlexBasedataService()
	{
		// Looks up the flex type by flexTypeId. A blank service class name falls back to a plain
		// AbstractFlexBasedataService. Otherwise the named class is registered in TypesContainer
		// and a fresh instance is created on every call. getFlexMeta uses the result to adjust
		// control metadata.
		FlexType flexType = FlexEntityMetaUtils.getFlexType(this.getFlexTypeId());
		if (StringUtils.isBlank(flexType.getBasedataService())) {
			return new AbstractFlexBasedataService();
		}
		
		Class<?> cls = TypesContainer.getOrRegister(flexType.getBasedataService());
		return (IFlexBasedataService) TypesContainer.createInstance(cls);
	}
    /**
     * 增加打开弹性域的监听器。
     * @param listener
     */
    @KSMethod
    public void addShowFlexEditListener(ShowFlexEditListener listener) {
        // Listeners keep add order and duplicates are not filtered; showFlexEdit calls each one in
        // that order.
        if (showFlexEditListeners == null) {
            showFlexEditListeners = new ArrayList<ShowFlexEditListener>();
        }
        showFlexEditListeners.add(listener);

    }

    @KSMethod
    public void registerBeforeF7SelectListener(BeforeF7SelectListener listener) {
        // 获取this的 flex 控件， 注册listener
        List<Control> list = this.getFlexControls();
        for (Control control : list) {
            if (control instanceof BasedataFlexEdit) {
                BasedataFlexEdit ctl = (BasedataFlexEdit) this.getView().getControl(control.getKey());
                ctl.addBeforeF7SelectListener(listener);
            }
            else if (control instanceof AssistantFlexEdit) {
                AssistantFlexEdit ctl = (AssistantFlexEdit) this.getView().getControl(control.getKey());
                ctl.addBeforeF7SelectListener(listener);
            }
        }

    }

    @KSMethod
    @SimplePropertyAttribute
    public int getFlexTypeId() {
        return flexTypeId;
    }

    public void setFlexTypeId(int flexTypeId) {
        this.flexTypeId = flexTypeId;
    }

    /**
     * 弹性域基础资料是否按常用方式显示
     * @return
     */
    @SimplePropertyAttribute(name = "BasedataShowFrequent")
    public boolean isBasedataShowFrequent() {
        // When true, getFlexMetaArgs also passes the flex property ids as the ids to show in
        // frequent mode.
        return this.is_BasedataShowFrequent;
    }

    /**
     * 设置弹性域基础资料是否按常用方式显示
     * @param isBasedataShowFrequent
     */
    public void setBasedataShowFrequent(boolean isBasedataShowFrequent) {
        this.is_BasedataShowFrequent = isBasedataShowFrequent;
    }

    @Override
    public void click() {
        BeforeClickEvent e = new BeforeClickEvent(this);
        fireBeforeClick(e);
        // The panel is opened from the server only if no before-click listener cancelled and
        // server-side opening is on for a non-mobile view. The click event below fires in every
        // case, even after a cancel.
        if (!e.isCancel() && this.isServerSideOpen()) {
            this.showFlexEdit();
        }
        ClickEvent ev = new ClickEvent(this);
        fireClick(ev);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // The closed form's return data must be an Integer flex data id, or the cast fails. In an
        // entry the id goes to the entry's current row; otherwise it goes to the header field.
        Integer flexDataId = (Integer) e.getReturnData();
        IDataModel model = view.getService(IDataModel.class);
        FlexProp property = (FlexProp) this.getProperty();
        IDataEntityType propParentType = property.getParent();
        if (propParentType instanceof EntryType) {
            int rowIndex = model.getEntryCurrentRowIndex(property.getParent().getName());
            model.setValue(property.getName(), flexDataId, rowIndex);
        }
        else {
            model.setValue(property.getName(), flexDataId);
        }
    }

    @Override
    public void bindData(BindingContext bctx) {
        // Binds the text value first. bindFlexData then resets the flex model and client meta when
        // the row has no basedata.
        super.bindData(bctx);
        bindFlexData(bctx);
    }

    @Override
    public Object getBindingValue(BindingContext bctx) {
        FlexProp flexProp = (FlexProp) getProperty();

        // 获取关联基础资料对应的弹性实体类型
        MainEntityType flexEntityType = getFlexEntityType((DynamicObject) bctx.getDataEntity());

        // FlexProp builds the bound value from the row. Referenced basedata is loaded through this
        // model's loadReferenceData, passed in as the callback.
        return flexProp.getValue(flexEntityType, (DynamicObject) bctx.getDataEntity(), (basedataEntityType, baseValue) -> {

            return this.getModel().loadReferenceData(basedataEntityType, baseValue);
        });

    }

    @SuppressWarnings("unchecked")
	@Override
    public <T extends Control> T getFlexControl(String key) {
        // Delegates to the row form with the current row, which is -1 for a header field.
        int rowIndex = this.getCurrentRowIndex();
        return this.getFlexControl(key, rowIndex);
    }

    @Override
    public List<Control> getFlexControls() {
        // Same delegation as getFlexControl, using the current row.
        int rowIndex = this.getCurrentRowIndex();
        return this.getFlexControls(rowIndex);
    }

    @SuppressWarnings("unchecked")
	@Override
    public <T extends Control> T getFlexControl(String key, int row) {
        List<Control> list = this.getFlexControls(row);
        // Builds the full key $$<fieldKey>__<key>, the same form as getFlexKey. For example, field
        // "flex1" and key "f01" give "$$flex1__f01". The match gets this view and model before it
        // is returned. The result is null when no control matches or the row has no flex
        // properties.
        String fullKey = String.format("$$%s__%s", this.getFieldKey(), key);
        for (Control control : list) {
            if (fullKey.equals(control.getKey())) {
                control.setView(this.getView());
                control.setModel(this.getModel());

                return (T) control;
            }
        }
        return null;
    }

    private List<Control> getFlexControls(int rowIndex) {
        // An empty list comes back, without building metadata, when the row's basedata is null or
        // uses no flex properties.
        List<Long> flexPropertyIds = baseUsedFlexPropertyIds(rowIndex);
        if (flexPropertyIds.isEmpty()) {
            return new ArrayList<>();
        }
        
		String formId = this.getView().getFormShowParameter().getFormId();

        CreateFlexMetaArgs args = this.getFlexMetaArgs(formId, flexPropertyIds);

        return FlexFormMetaUtils.getFlexControl(args);
    }

  
	@Override
	public IDataModel getFlexModel() {
		// Reuses the held model only when it exists and has a real type; an Empty-typed model is
		// always rebuilt.
		if (this.flexModel != null && this.flexModel.getDataEntityType()!= MainEntityType.Empty) {
			return this.flexModel;
		}
		// 如果从缓存中 获取当前rowIndex对应的 model
		int rowIndex;
		// In server-side mode the row stored by showFlexEdit wins over the entry's current row. A
		// mismatch is only logged and the stored row is still used. Without a stored row, or in
		// client mode, the current row is used.
		if (this.isServerSideOpen()) {
			IPageCache pageCache = getView().getService(IPageCache.class);
			String cacheValue = pageCache.get(CURRENTINDEX);
			if (cacheValue == null) {
				rowIndex = this.getCurrentRowIndex();
			}
			else {
				rowIndex = Integer.parseInt(cacheValue);
				if (rowIndex != this.getCurrentRowIndex()) {

					log.error(String.format("flex debug: FlexEdit getFlexModel()  CurrentRowIndex are not equal. currentrow: %s,  getCurrentRowIndex(): %s", cacheValue,
							this.getCurrentRowIndex()));

					FlexEntityMetaUtils.outLog("FlexEdit", "getFlexModel", "flex debug: FlexEdit getFlexModel()  CurrentRowIndex are not equal. ");
				}
			}
		}
		else {
			rowIndex = this.getCurrentRowIndex();
		}
		// getFlexModel(int) either refills or reattaches the cached model for that row, depending
		// on the init marker.
		return this.getFlexModel(rowIndex);
	}

    public void tryCloseFlexible(Map<String, Object> map) {

        // The close goes ahead only when the distributed cache has no "<key>_isFlexEdit" value
        // under the "<account>_<page>_isFlexEdit" region. While a value is present the call only
        // logs and changes nothing.
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        String accountId = CacheKeyUtil.getAcctId();
        String type = String.format("%s_%s_isFlexEdit", accountId, view.getPageId());
        String isFlexEdit = cache.get(type, this.getKey() + "_isFlexEdit");
        if (isFlexEdit == null) { // 已经关闭了
            int row = -1;
            // The row comes from map entry "r" and defaults to -1, which stands for a header field
            // or a missing row.
            if (map != null && map.get("r") != null) {
                row = (int) map.get("r");
            }
            // Order matters here. Saving first writes the new flex id into the field. The client
            // panel is closed next. Server-side models are released last, after saveFlexData has
            // read them.
            this.saveFlexData(row);
            this.closeFlexPanel(map);
            if (this.isServerSideOpen()) {
                this.release();
            }
        }
        else {

        	FlexEntityMetaUtils.outLog("FlexEdit", "tryCloseFlexible", "flex debug: FlexEdit tryCloseFlexible()  pop-up form is not closed. ");
        }
    }

    @Override
    public void release() {
        // In every branch the init marker is removed at the end. The next getFlexModel for any row
        // then refills its model from the field value.
        IPageCache pageCache = getView().getService(IPageCache.class);
        if (this.isEntryProperty(this.getProperty())) {

        	// When isFlexCacheRelease is on, only the rows in the init marker are removed straight
        	// from the distributed cache. Otherwise a model is built and released for every
        	// current entry row.
        	if(FlexEntityMetaUtils.isFlexCacheRelease()) {
	        	releaseFlexModelNew();
        	}else {
        		int rowCount = this.getModel().getEntryRowCount(this.getProperty().getParent().getName());
        		Map<String, String> map = new HashMap<String, String>(16);
        		for (int i = 0; i < rowCount; i++) {
        			releaseFlexModel(i);
        		}
        		if (map.size() > 0) {
        			pageCache.put(map);
        		}
        	}
        }
        else {
            // A header field has a single model, stored under row -1.
            releaseFlexModel(-1);
        }

        pageCache.remove(this.getKey() + SUF_INITFLEXMODEL);
    }
    
    private void releaseFlexModelNew() {

    	IPageCache pageCache = getView().getService(IPageCache.class);
        String initRows = pageCache.get(this.getKey() + SUF_INITFLEXMODEL);
        if (StringUtils.isNotBlank(initRows)) {
            String[] rowindexes = initRows.split(",");
            // {accountId}.{entityNumber}.{pageId}
            this.releaseFlex(rowindexes);
        }

    }
    
    private void releaseFlex(String[] rowindexes) {
    	
    	// Builds one key per recorded row as accountId.<key>__<row>.pageId, matching the
    	// <key>__<row> name that per-row flex entity types receive. For example, key "flex1" with
    	// marker "0,2" gives keys ending in "flex1__0.<page>" and "flex1__2.<page>". All keys are
    	// removed from the "formmodel" cache in one call.
    	List<String> keys = new ArrayList<>(10);
    	for(String row : rowindexes) {
    		String entityTypeName = this.key + "__" + row;
		    String cacheKey = String.format("%s.%s.%s", CacheKeyUtil.getAcctId(), entityTypeName, this.getView().getPageId());
		    keys.add(cacheKey);
 
    	}
   		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("formmodel");
   		cache.remove(keys.toArray(new String[keys.size()]));
   		
   		// 开启日志时，记录释放后仍留在缓存中的行
   		if(FlexEntityMetaUtils.isOutLog()) {
   			String formId = this.getView().getFormShowParameter().getFormId();
   			try {
   	   			DynamicObjectCollection coll = this.getModel().getEntryEntity(this.getEntryKey());
   	   			// Stops the debug report when the entry collection is null.
   	   			if(coll == null) return;
   	   			StringBuilder sb = new StringBuilder();
   	   			int count = 0;
   	   			// Probes every current entry row, not just the released ones. Each key still found
   	   			// in the cache adds its row to sb and raises count. Only count and the main data's
   	   			// pk are written to the log.
   	   			for(int i = 0; i < coll.size(); i ++) {
   	   				String entityTypeName = this.key + "__" + i;
   				    String cacheKey = String.format("%s.%s.%s", CacheKeyUtil.getAcctId(), entityTypeName, this.getView().getPageId());
   				    Object cached = cache.get(cacheKey);
   				    if(cached != null) {
   				    	sb.append(i).append(",");
   				    	count++;
   				    }
   	   			}
   	   			Object pk = this.getModel().getDataEntity().getPkValue();
   	   			FlexEntityMetaUtils.outLog("FlexEdit", "releaseFlex", String.format("%s release failed, count:%s, pk:%s", formId, count, pk));
   			}catch(Exception e) {
   				FlexEntityMetaUtils.outLog("FlexEdit", "releaseFlex", String.format("%s release outlog error:%s", formId, e.getMessage()));
   			}
   			
   		}
    }

    private void releaseFlexModel(int rowIndex) {
        // Rebuilds the row's flex entity type and names it <key>__<row>, the same name the model
        // was cached under. A model over that type is then created and released. With no flex
        // properties, the release runs on MainEntityType.Empty.
        List<Long> flexPropertyIds = baseUsedFlexPropertyIds(rowIndex);
        String formId = this.getView().getFormShowParameter().getFormId();
        MainEntityType met = MainEntityType.Empty;
        if(!flexPropertyIds.isEmpty())
        {
        	met = FlexEntityMetaUtils.getBasedataPropFlexEntityType(formId, this.getFieldKey(), getFlexTypeId(),
                flexPropertyIds);
        	met.setName(this.key + "__" + rowIndex);
        }
        // 根据key 释放key下rowIndex对应的model
        AbstractFormDataModel model = (AbstractFormDataModel) view.createFlexModel(null, met);
        model.release();
        // Cleared so that getFlexModel() cannot hand back a released model.
        this.flexModel = null;
    }

    /**
     * 获取客户端的数据模型
     * 设置缓存初始化标记
     */
    public IDataModel getFlexModel(int rowIndex) {
        // Row index -1 reads the header basedata; any other value reads that entry row.
        List<Long> flexPropertyIds = baseUsedFlexPropertyIds(rowIndex);
        String formId = this.getView().getFormShowParameter().getFormId();
        // A row without basedata or flex properties gets an Empty-typed model and is not added to
        // the init marker. It is therefore checked again on every call.
        if (flexPropertyIds.isEmpty()) {
            this.flexModel = view.createFlexModel(flexModel, MainEntityType.Empty);
            return this.flexModel;
        }
        MainEntityType met = FlexEntityMetaUtils.getBasedataPropFlexEntityType(formId, this.getFieldKey(), getFlexTypeId(),
                flexPropertyIds);

        // Outside server-side mode the type is named <key>__<row>, so each row has its own cached
        // model. In server-side mode the type keeps the name the utility gave it, and one model
        // serves whichever row is open.
        if (!this.isServerSideOpen()) {
            met.setName(this.key + "__" + rowIndex);
        }
        // The previous flexModel is passed in, so createFlexModel can build on the earlier model.
        this.flexModel = view.createFlexModel(flexModel, met);

        IPageCache pageCache = getView().getService(IPageCache.class);
        String initRows = pageCache.get(this.getKey() + SUF_INITFLEXMODEL);
        // The first call for a row fills the model from the field's stored value, or blank data
        // when the field is null. It then pushes the model to the cache and records the row. Later
        // calls return the cached model without refilling it.
        boolean isInit = flexModelIsInit(rowIndex, initRows);
        if (!isInit) {
            this.flexModel.beginInit();
            Object flexValue = this.getModel().getValue(key, rowIndex);
            if (flexValue != null) {
                DynamicObject flexData = createFlexDataDynamicObject((DynamicObject) flexValue, met);
                this.flexModel.createNewData(flexData);
            }
            else {
                this.flexModel.createNewData();
            }
            this.flexModel.endInit();
            this.flexModel.updateCache();// 通知缓存更新

            // Debug trace only, when flex output logging is on. It reads the basedata again and
            // serialises the stored value without complex or collection properties.
            if (FlexEntityMetaUtils.isOutLog()) {
                StringBuilder errData = new StringBuilder(200);
                errData.append("pageid=").append(this.getView().getPageId()).append("--");
                errData.append("thiskey=").append(this.getKey()).append("--");
                errData.append("rowindex=").append(rowIndex).append("--");

                IDataModel model = view.getService(IDataModel.class);
                String baseKey = this.getRelateBasedataProp().getName();
                DynamicObject baseData;
                if (this.isEntryProperty(this.prop)) {
                    baseData = (DynamicObject) model.getValue(baseKey, rowIndex);
                }
                else {
                    baseData = (DynamicObject) model.getValue(baseKey);
                }
                if (baseData != null) {
                    errData.append("baseDataid=").append(baseData.getPkValue()).append("--");
                }
                errData.append("flexPropertyIds=");
                for (Long propertyId : flexPropertyIds) {
                    errData.append(propertyId).append(",");
                }
                errData.append("--");
                if (flexValue != null) {
                    errData.append("flexValue=").append(DataEntitySerializer.serializerToString(flexValue, debugSerializerOption())).append("--");
                    errData.append("flexdata=").append(DataEntitySerializer.serializerToString(flexValue, debugSerializerOption())).append("--");
                }
                errData.append("type=").append(ControlTypes.toJsonString(met)).append("--");
                errData.append("model.getDataEntityType=").append(ControlTypes.toJsonString(this.flexModel.getDataEntityType()));
                FlexEntityMetaUtils.outLog("FlexEdit", "createFlexEdit", errData.toString());
            }

            // Appends the row to the marker. For example, "0,3" becomes "0,3,5" once row 5 is
            // filled, and a blank marker becomes just "5".
            if (StringUtils.isBlank(initRows)) {
                pageCache.put(this.getKey() + SUF_INITFLEXMODEL, String.valueOf(rowIndex));
            }
            else {
                pageCache.put(this.getKey() + SUF_INITFLEXMODEL, initRows + "," + rowIndex);
            }
        }

        return this.flexModel;
    }

	private boolean flexModelIsInit(int rowIndex, String initRows) {
		// 判断是否存放过 row_index
		boolean isInit = false;
		// A blank marker means no row is initialised. Each part is parsed with Integer.valueOf and
		// compared after unboxing, so "-1" matches the header row. A part that is not a number
		// would throw, but getFlexModel only ever writes String.valueOf of an int.
		if (StringUtils.isNotBlank(initRows)) {
			String[] rowindexes = initRows.split(",");
			for (String idx : rowindexes) {
				if (Integer.valueOf(idx) == rowIndex) {
					isInit = true;
					break;
				}
			}
		}
		return isInit;
	}

    public void createFlexEdit(DynamicObject baseData, int rowIndex) {
        // Client-side path, used when the row's basedata changes; in server-side mode it does
        // nothing. Unlike getFlexModel(int), it always refills the model and never touches the
        // init marker.
        if (this.isServerSideOpen()) {
            return;
        }

        // 如果用户没有填写基础资料
        // 比如 基础资料为空的情况，应该清空弹性域控件，点击不出现任何弹性域。
        if (baseData == null) {
            // Null basedata gives an Empty-typed model. Because data is null, sendFlexMeta sends
            // nothing for an entry row, and only clears flexMeta on a header field.
            this.flexModel = view.createFlexModel(flexModel, MainEntityType.Empty);
            sendFlexMeta(null, null, rowIndex);
            return;
        }

        // 获取当前行 弹性域的值
        DynamicObject flexData = (DynamicObject) this.getModel().getValue(key, rowIndex);
        List<Long> flexPropertyIds = getBasedataUsedFlexProperties(baseData);
        if (flexPropertyIds.isEmpty()) {

            this.flexModel = view.createFlexModel(flexModel, MainEntityType.Empty);
            sendFlexMeta(null, null, rowIndex);
            return;
        }

        String formId = this.getView().getFormShowParameter().getFormId();
        FlexEntityType met = FlexEntityMetaUtils.getBasedataPropFlexEntityType(formId, this.getFieldKey(), getFlexTypeId(),
                flexPropertyIds);
        // The name <key>__<row> keeps each row's model in its own cache slot. releaseFlexModel and
        // releaseFlex rebuild the same name.
        met.setName(this.key + "__" + rowIndex);

        this.flexModel = view.createFlexModel(flexModel, met);

        // Null when the field holds no flex value; the model is then filled with blank data.
        DynamicObject flexValueObject = createFlexDataDynamicObject(flexData, met);
        this.flexModel.beginInit();
        if (flexValueObject == null) {
            this.flexModel.createNewData();
        }
        else {
            this.flexModel.createNewData(flexValueObject);
        }
        this.flexModel.endInit();
        this.flexModel.updateCache();// 通知缓存更新

        if (FlexEntityMetaUtils.isOutLog()) {
            StringBuilder errData = new StringBuilder(200);
            errData.append("pageid=").append(this.getView().getPageId()).append("--");
            errData.append("thiskey=").append(this.getKey()).append("--");
            errData.append("rowindex=").append(rowIndex).append("--");
            errData.append("baseDataid=").append(baseData.getPkValue()).append("--");
            errData.append("flexPropertyIds=");
            for (Long propertyId : flexPropertyIds) {
                errData.append(propertyId).append(",");
            }
            errData.append("--");
            if (flexValueObject != null) {
                errData.append("flexValue=").append(DataEntitySerializer.serializerToString(flexData, debugSerializerOption())).append("--");
                errData.append("data=").append(DataEntitySerializer.serializerToString(flexValueObject, debugSerializerOption())).append("--");
            }

            errData.append("type=").append(ControlTypes.toJsonString(met)).append("--");
            errData.append("model.getDataEntityType=").append(ControlTypes.toJsonString(this.flexModel.getDataEntityType()));
            FlexEntityMetaUtils.outLog("FlexEdit", "createFlexEdit", errData.toString());

        }

        // Display data keyed by flex property name. With no value object, every basedata,
        // assistant and text property maps to an empty string.
        Object dataMap = FlexEdit.createBaseEditFlexClientData(met, flexValueObject);
        Map<String, Object> clientFormMeta = getFlexMeta(baseData, flexPropertyIds);

        // For an entry field this sends only the metadata with the row; for a header field it sets
        // flexMeta and hasFlex.
        sendFlexMeta(clientFormMeta, dataMap, rowIndex);
    }

    private void saveFlexData(int row) {

        // Uses the row's model as getFlexModel(int) returns it. If the row was never initialised,
        // that call fills it from the field first.
        IDataModel fModel = this.getFlexModel(row);
        MainEntityType modelEntityType = fModel.getDataEntityType();
        DynamicObject data;
        try {
            data = fModel.getDataEntity();
        }
        catch (Exception e) {
            // If the data entity cannot be read, the model is reset to blank data and recached.
            // The error is shown with a 1-based row number (row + 1, so a header row -1 shows 0),
            // and the field is left unchanged.
            data = null;
            fModel.createNewData();
            fModel.updateCache();// 通知缓存更新
            String err = e.getMessage();
            if (StringUtils.isBlank(err)) {
                err = ExceptionUtils.getExceptionStackTraceMessage(e);
            }
            view.showErrorNotification(
                    String.format(ResManager.loadKDString("弹性域数据保存错误,row=%s。错误信息：%s", "FlexEdit_1", BOS_FORM_CORE, new Object[] {}), row + 1, err));
            return;
        }
        MainEntityType entityType = (MainEntityType) data.getDataEntityType();
        StringBuilder debugStr = new StringBuilder();
        debugStr.append("row:").append(row);
        // When the data's type is null or Empty, the checks below are skipped and the field is
        // cleared to null at the end.
        if (entityType == null) {
            debugStr.append("entityType is null");
        }
        if (entityType != null && entityType.equals(MainEntityType.Empty)) {
            debugStr.append("entityType is Empty");
        }
        if (entityType != null && !entityType.equals(MainEntityType.Empty)) {
            int modelPropSize = modelEntityType.getProperties().size();
            int propSize = entityType.getProperties().size();
            debugStr.append("propSize:").append(entityType.getProperties().size());
            // A property count mismatch between the model type and the data type is logged, but
            // the save still goes ahead.
            if (modelPropSize != propSize) {
            	FlexEntityMetaUtils.outLog(FLEX_EDIT, SAVEFLEXDATA,
                        ResManager.loadKDString("flex Error: 模型类型与数据类型不一致！", "FlexEdit_0", BOS_FORM_CORE, new Object[] {}));
            }
            FlexEntireData fet = new FlexEntireData();

            try {
            	// FlexEntireData collects the flex values from the data. Its getFlexValue map
            	// later becomes the JSON stored in the field.
            	fet.setFlexData(entityType, data);
                debugStr.append("------save before:     ");
                if (entityType != null && !entityType.equals(MainEntityType.Empty)) {
                    debugStr.append(ControlTypes.toJsonString(entityType));
                    if (entityType.getPrimaryKey() == null) {
                        debugStr.append("   ;   entityType.getPrimaryKey() == null");
                    }
                }
                else {
                    debugStr.append("entityType == null");
                }
                // FlexService returns the id under which this combination of flex values is
                // stored. That id is set as the data's primary key and written into the field.
                Long id = FlexService.saveFlexData(entityType, fet);
                debugStr.append("------save after:     ");
                if (entityType != null && !entityType.equals(MainEntityType.Empty)) {
                    debugStr.append(ControlTypes.toJsonString(entityType));
                    if (entityType.getPrimaryKey() == null) {
                        debugStr.append("   ;   entityType.getPrimaryKey() == null");
                    }
                }
                else {
                    debugStr.append("entityType == null");
                }
                if (entityType instanceof FlexEntityType) {
                    // For flex entity types the reference count is raised for this data. Any
                    // cached entity under the new id is evicted, so later loads read the saved
                    // row.
                    FlexService.addRefrenceCount((FlexEntityType) entityType, new DynamicObject[] { data });
                    DataEntityCacheManager cacheManager = new DataEntityCacheManager(entityType);
                    cacheManager.removeByPrimaryKey(new Object[] { id });
                }
                entityType.getPrimaryKey().setValue(data, id);
                Map<String, Object> map = fet.getFlexValue();
                this.setFlexFieldValue(id, row, map);
            }
            catch (Exception e) {
                // Error detail prefers FlexEntireData's own dump and falls back to serialising the
                // data. The model is then reset to blank data so the failed values are not kept.
                String errData = fet.concatFlexData();
                if(StringUtils.isBlank(errData) && data != null) {
                	errData = DataEntitySerializer.serializerToString(data, debugSerializerOption());
                }
                fModel.createNewData();
                data = null;
                fModel.updateCache();// 通知缓存更新
                log.error("弹性域数据保存错误", e);
                FlexEntityMetaUtils.outLog(FLEX_EDIT, SAVEFLEXDATA, String.format("save error, 保存前 debugstr：%s", debugStr.toString()));

                String entityTypeStr = "";
                if (entityType != null && !entityType.equals(MainEntityType.Empty)) {
                	
                	entityTypeStr = ControlTypes.toJsonString(entityType);
                    if (entityType.getPrimaryKey() == null) {
                        entityTypeStr +=" ;  entityType.getPrimaryKey() == null  ";
                    }  
                    FlexEntityMetaUtils.outLog(FLEX_EDIT, SAVEFLEXDATA, String.format("save error, row(start 0):%s, errData:%s, entityType:%s", row, errData, entityTypeStr));
                }else {
                    FlexEntityMetaUtils.outLog(FLEX_EDIT, SAVEFLEXDATA, String.format("save error, row(start 0):%s, errData:%s, entityType is null", row, errData));
                    
                }
               
                String err = e.getMessage();
                if(StringUtils.isBlank(err)) {
                	err = ExceptionUtils.getExceptionStackTraceMessage(e);
                }
                view.showErrorNotification(
                        String.format(ResManager.loadKDString("弹性域数据保存错误,row=%s。错误信息：%s", "FlexEdit_1", BOS_FORM_CORE, new Object[] {}), row + 1, err));

            }
            // Every save attempt ends here, whether it succeeded or failed, so the null write
            // below runs only for null or Empty data types.
            return;
        }
       
        getModel().setValue(this.prop.getName(), null, row);
    }

	/**
	 * 根据弹性域值 重置FlexModel中的数据
	 * 
	 * @param value
	 * @param rowIndex
	 */
	@Override
	public void setFlexModelValue(Object value, int rowIndex) {

		// A null value leaves the model untouched. A value that is not a DynamicObject is treated
		// as a flex data primary key and loaded in a batch of one. The row's model must have a
		// FlexEntityType, since it is cast to that, and it is refilled from the loaded value and
		// recached.
		if (value != null) {
			DynamicObject dynamicObject = null;
			if (!(value instanceof DynamicObject)) {
				DynamicObjectType dt = ((FlexProp) this.getProperty()).getFlexDataType();
				Map<Object, DynamicObject> mapObjects = this.getModel().loadReferenceDataBatch(dt, new Object[] { value });
				dynamicObject = mapObjects.get(value);
			} else {
				dynamicObject = (DynamicObject) value;
			}
			IDataModel dm = this.getFlexModel(rowIndex);
			FlexEntityType fet = (FlexEntityType) dm.getDataEntityType();

			DynamicObject d = this.createFlexDataDynamicObject(dynamicObject, fet);

			dm.createNewData(d);

			dm.updateCache();// 通知缓存更新
		}
	}
	
    private void setFlexFieldValue(long id, int row, Map<String, Object> map) {
    	// A fresh value of the flex property's complex type holds the saved id and the flex values
    	// as a JSON string. That is the same "id" and "value" shape createFlexDataDynamicObject
    	// reads back.
    	DynamicObject flexObj = ((DynamicObject)((FlexProp) prop).getComplexType().createInstance());
    	flexObj.set("id", id);
    	String val = SerializationUtils.toJsonString(map);
    	flexObj.set("value", val);
        getModel().setValue(this.prop.getName(), flexObj, row);
    }

    private void bindFlexData(BindingContext bctx) {
        // Does nothing until the field's property is known.
        if (this.prop == null) {
            return;
        }
        DynamicObject row = (DynamicObject) bctx.getDataEntity();
        DynamicObject baseData = (DynamicObject) this.getRelateBasedataProp().getValue(row);
        // Acts only when the row has no basedata. The model is reset to Empty and null meta is
        // sent, which sends nothing for an entry row. Rows with basedata are left to
        // createFlexEdit or getFlexModel.
        if (baseData == null) {
            this.flexModel = view.createFlexModel(flexModel, MainEntityType.Empty);
            sendFlexMeta(null, null, bctx.getRowIndex());
            return;
        }
    }
    
	private DynamicObject createFlexDataDynamicObject(DynamicObject flexData, MainEntityType flexEntityType) {
		
		// A null field value yields null, and callers then create blank data.
		if(flexData == null) return null;
		
		DynamicObject flexValueObject = (DynamicObject) flexEntityType.createInstance();
		
        // The "value" JSON holds plain flex keys. Each key is turned into $$<fieldKey>__<key> to
        // find its property on the flex entity type.
        String val = (String) flexData.get("value");
        Map<String, Object> map = (Map<String, Object>)SerializationUtils.fromJsonString(val, HashMap.class);
        
        for (Map.Entry<String, Object> e: map.entrySet()) {
        	Object value = e.getValue();
        	String flexFieldKey = this.getFlexKey(e.getKey());
        	IDataEntityProperty flexFieldProp = flexEntityType.getProperty(flexFieldKey);
        	// Keys the current type lacks are skipped; the remaining entries are still filled.
        	if(flexFieldProp == null) continue;
        	if(flexFieldProp instanceof BasedataProp) {
        		DynamicObjectType dt = (DynamicObjectType)((BasedataProp)flexFieldProp).getComplexType();
        		Object pk = null;
        		// JSON numbers can come back as Integer, so they are widened to long before
        		// loading. For example, 1001 becomes 1001L. Other values are passed on as they
        		// are.
        		if(value instanceof Integer) {
        			pk = (long)(int)(Integer)value;
        		}else {
        			pk = value;
        		}
				DynamicObject flexBaseObj = this.getModel().loadReferenceData(dt, pk);
				flexValueObject.set(flexFieldKey, flexBaseObj);
        	}
        	else if(flexFieldProp instanceof AssistantProp) {
        		DynamicObjectType dt = (DynamicObjectType)((AssistantProp)flexFieldProp).getComplexType();
        		Object pk = null;
        		if(value instanceof Integer) {
        			pk = (long)(int)(Integer)value;
        		}else {
        			pk = value;
        		}
				DynamicObject flexBaseObj = this.getModel().loadReferenceData(dt, pk);
				flexValueObject.set(flexFieldKey, flexBaseObj);
        	}else {
        		// Non-reference properties take the JSON value unchanged.
        		flexValueObject.set(flexFieldKey, value);
        	}
        }
		return flexValueObject;

	}
	
    private void sendFlexMeta(Map<String, Object> clientFormMeta, Object data, int row) {
        // For an entry field, null data sends nothing. Otherwise the entry's updateFlexMeta gets
        // the field key, the row and the meta. The data object itself is never sent; only whether
        // it is null matters.
        if (this.isEntryProperty(this.getProperty())) {
            if (data == null) {
                return;
            }
            Map<String, Object> updateFlexMeta = new HashMap<>();
            updateFlexMeta.put("k", this.prop.getName());
            updateFlexMeta.put("r", row);
            updateFlexMeta.put("flexMeta", clientFormMeta);
            clientViewProxy.invokeControlMethod(this.getEntryKey(), "updateFlexMeta", updateFlexMeta);
        }
        else {

            // For a header field the meta is always set, and null clears it. hasFlex is set to
            // true even when clearing.
            clientViewProxy.setFieldProperty(key, "flexMeta", clientFormMeta);
            clientViewProxy.setFieldProperty(key, "hasFlex", true);
        }
    }
    
    /**
     * 获取rowIndex下basedata属性的弹性域ids;
     * @param rowIndex
     * @return
     */
    private List<Long> baseUsedFlexPropertyIds(int rowIndex)
    {
        // Reads the related basedata from the given row, or from the header when the field is not
        // in an entry. Returns the flex property ids that record uses, or an empty list when it is
        // null.
        IDataModel model = view.getService(IDataModel.class);
        String baseKey = this.getRelateBasedataProp().getName();
        DynamicObject obj;
        
        if (this.isEntryProperty(this.prop)) {
            obj = (DynamicObject) model.getValue(baseKey, rowIndex);
        }
        else {
            obj = (DynamicObject) model.getValue(baseKey);
        }
        if(obj != null) {
        	return getBasedataUsedFlexProperties(obj);
        }
        return new ArrayList<>();
    }

    private String getFlexKey(String key) {
        // Same $$<fieldKey>__<key> form that getFlexControl matches on.
        return String.format("$$%s__%s", this.getFieldKey(), key);
    }

    private static Map<String, Object> createBaseEditFlexClientData(FlexEntityType entityType, DynamicObject data) {
        // Only basedata, assistant and text properties get entries; other property kinds are left
        // out of the map.
        Map<String, Object> map = new HashMap<>();

        for (IDataEntityProperty prop : entityType.getProperties()) {
            if (data == null && (prop instanceof BasedataProp || prop instanceof AssistantProp || prop instanceof TextProp)) {
            	// 没有数据时，控件的text传空字符串
                map.put(prop.getName(), "");
                continue;
            }
            if (prop instanceof BasedataProp) {
                Object arr = getBasedataDisplayVal((BasedataProp)prop, (DynamicObject) prop.getValue(data));
                map.put(prop.getName(), arr);
            }
            else if (prop instanceof AssistantProp) {
                Object arr = getBasedataDisplayVal((AssistantProp)prop, (DynamicObject) prop.getValue(data));
                map.put(prop.getName(), arr);
            }
            else if (prop instanceof TextProp) {
            	
            	Object text = prop.getValue(data);
                map.put(prop.getName(), text);
            }
        }
        return map;
    }

    /**
     * Returns [number, name, search value]; with no name property the number in slot 0 is
     * copied into the name slot. The search column is the name unless the edit search property is
     * "name"-less, in which case the number is used.
     */
    private static Object getBasedataDisplayVal(BasedataProp prop, DynamicObject data) {
        // Example: number "C01" and name "Cash" give [C01, Cash, Cash] when the edit search prop
        // is "name", and [C01, Cash, C01] otherwise. Locale strings are flattened with toString.
        // With null data every slot stays null, except the name slot, which copies slot 0 when
        // there is no name key.
        Object[] arr = new Object[3];

        BasedataEntityType dt = (BasedataEntityType) prop.getComplexType();
        String nameKey = dt.getNameProperty();
        String numberKey = dt.getNumberProperty();
        IDataEntityProperty p1 = dt.findProperty(numberKey);
        if (p1 != null && data != null) {
            arr[0] = p1.getValueFast(data);
        }
        IDataEntityProperty p2 = dt.findProperty(nameKey);
        if (p2 != null && data != null) {
            arr[1] = p2.getValueFast(data);
            if (arr[1] instanceof ILocaleString) {
                arr[1] = arr[1].toString();
            }
        }
        if (StringUtils.isBlank(nameKey)) {
            arr[1] = arr[0];
        }

        IDataEntityProperty p3 = dt.findProperty("name".equals(prop.getEditSearchProp()) ? nameKey : numberKey);
        if (p3 != null && data != null) {
            arr[2] = p3.getValueFast(data);
            if (arr[2] instanceof ILocaleString) {
                arr[2] = arr[2].toString();
            }
        }
        return arr;
    }

    private void closeFlexPanel(Map<String, Object> map) {
		// Plugins receive FlexBeforeClosedEvent, which names the basedata key and the flex key,
		// and may cancel it. A cancel skips only the client close, because tryCloseFlexible has
		// already saved the data.
		FormViewPluginProxy pluginProxy = this.getView().getService(FormViewPluginProxy.class);
		FlexBeforeClosedEvent event = new FlexBeforeClosedEvent(this.getView());
		String baseKey = this.getRelateBasedataProp().getName();
		event.setBasedataKey(baseKey);
		event.setFlexKey(this.prop.getName());
		pluginProxy.fireFlexBeforeClosed(event);
		if (event.isCancel()) {
			return;
		}

        // An entry field asks the entry control to close the panel, and a header field asks this
        // control. The map is passed on as it came in.
        if (this.isEntryProperty(this.prop)) {
            String entryKey = this.prop.getParent().getName();
            clientViewProxy.invokeControlMethod(entryKey, "closeFlexible", map);
        }
        else {
            clientViewProxy.invokeControlMethod(this.getKey(), "closeFlexible", map);
        }
    }

    // 获取基础资料弹性属性对应的弹性实体类型
    private MainEntityType getFlexEntityType(DynamicObject dataEntity) {
        
        // Returns Empty, without caching, when the row has no basedata. On a memo miss the ids are
        // resolved and the type is built from the main entity name, not the form id used
        // elsewhere. The result, even Empty, is then cached.
        BasedataProp refBDProp = this.getRelateBasedataProp();
        DynamicObject baseData = (DynamicObject) refBDProp.getValue(dataEntity); // 获取父行指定的基础资料值

        if (baseData == null) {

            return MainEntityType.Empty;
        }

        Object bdPKValue = baseData.getPkValue();
        ParentBDValue parentBDValue = new ParentBDValue(baseData.getDataEntityType().getName(), bdPKValue);
        MainEntityType flexType = flexTypes.get(parentBDValue);
        if (flexType != null) {
            return flexType;
        }

        List<Long> flexPropertyIds = getBasedataUsedFlexProperties(baseData);
        if (flexPropertyIds.isEmpty()) {
            flexType = MainEntityType.Empty;
        }
        else {

            String entityKey = this.getModel().getDataEntityType().getName();
            flexType = FlexEntityMetaUtils.getBasedataPropFlexEntityType(entityKey, this.getFieldKey(), getFlexTypeId(),
                    flexPropertyIds);
        }
        flexTypes.put(parentBDValue, flexType);
        return flexType;
    }

    private void showFlexEdit() {

        // 获取所在行
        int rowIndex = this.getCurrentRowIndex();
        // The row is stored first, so that getFlexModel() in later requests uses this row rather
        // than the entry's current row at that time.
        IPageCache pageCache = getView().getService(IPageCache.class);
        pageCache.put(CURRENTINDEX, String.valueOf(rowIndex));
        // 查询rowIndex 下的对应的基础资料数据
        String baseKey = this.getRelateBasedataProp().getName();
        DynamicObject baseData = (DynamicObject) this.getModel().getValue(baseKey, rowIndex);

        // 获取依赖 baseData，baseData可能为null
        List<Long> flexPropertyIds = getBasedataUsedFlexProperties(baseData);

        // 创建showform 参数中的dm
        this.createShowFormFlexModel(baseData, rowIndex, flexPropertyIds);

        ShowFlexEditEvent evt = new ShowFlexEditEvent(this, rowIndex, baseKey);
        if (this.showFlexEditListeners != null) {
            for (ShowFlexEditListener l : this.showFlexEditListeners) {
                l.showFlexEdit(evt);
            }
            if (evt.isCancel()) {
                return;
            }
        }

        // An entry field calls showFlexible on the entry with row, key and meta. A header field
        // calls it on this control with the meta alone.
        Map<String, Object> clientFormMeta = getFlexMeta(baseData, flexPropertyIds);
        if (this.isEntryProperty(this.getProperty())) {
            Map<String, Object> map = new HashMap<>();
            map.put("r", rowIndex);
            map.put("k", this.key);
            map.put("flexMeta", clientFormMeta);
            clientViewProxy.invokeControlMethod(this.getEntryKey(), "showFlexible", map);
        }
        else {
            clientViewProxy.invokeControlMethod(this.key, "showFlexible", clientFormMeta);
        }
    }

    private IDataModel createShowFormFlexModel(DynamicObject baseData, int rowIndex, List<Long> flexPropertyIds) {
        // Always starts from a new model, with no previous model passed in. It sets no per-row
        // type name and does not touch the init marker. Null basedata or no flex properties give
        // an Empty-typed model.
        if (baseData == null || flexPropertyIds.isEmpty()) {
            this.flexModel = view.createFlexModel(null, MainEntityType.Empty);
            return this.flexModel;
        }
        DynamicObject flexData = (DynamicObject) this.getModel().getValue(key, rowIndex);

        String formId = this.getView().getFormShowParameter().getFormId();
        FlexEntityType met = FlexEntityMetaUtils.getBasedataPropFlexEntityType(formId, this.getFieldKey(), getFlexTypeId(),
                flexPropertyIds);

        this.flexModel = view.createFlexModel(null, met);
        this.flexModel.beginInit();
        if (flexData == null) {
            this.flexModel.createNewData();
        }
        else {
            DynamicObject flexValueObject = createFlexDataDynamicObject(flexData, met);
            this.flexModel.createNewData(flexValueObject);
        }
        this.flexModel.endInit();
        flexModel.updateCache();// 通知缓存更新
        return this.flexModel;
    }

    private boolean isEntryProperty(IDataEntityProperty property) {
        IDataEntityType propParentType = property.getParent();
        return propParentType instanceof EntryType;
    }

    // 获取当前所在行
    private int getCurrentRowIndex() {
        // -1 marks a header field; for an entry field the entry's current row is used.
        int rowIndex = -1;
        if (this.isEntryProperty(this.getProperty())) {
            rowIndex = this.getModel().getEntryCurrentRowIndex(this.getProperty().getParent().getName());
        }
        return rowIndex;
    }

    private BasedataProp getRelateBasedataProp() {
        // Looks up the property named by FlexProp's base property key once and keeps it. The cast
        // requires that property to be a BasedataProp.
        if (refBaseProp == null) {
            String baseKey = ((FlexProp) this.getProperty()).getBasePropertyKey();
            refBaseProp = (BasedataProp) this.getModel().getProperty(baseKey);
        }
        return refBaseProp;
    }

    private CreateFlexMetaArgs getFlexMetaArgs(String formId, List<Long> flexPropertyIds) {
        // The args carry the form id, field key, flex type id and flex property ids.
        CreateFlexMetaArgs args = new CreateFlexMetaArgs(formId, this.getFieldKey(), getFlexTypeId(),
                flexPropertyIds);
        // 只有控件本身需要开启，才设置这个值
        if (this.isBasedataShowFrequent()) {
            args.setShowFrequentIds(flexPropertyIds);
        }
        return args;
    }

    private Map<String, Object> getFlexMeta(DynamicObject baseData, List<Long> flexPropertyIds) {
        String formId = this.getView().getFormShowParameter().getFormId();
        // 将flexPropertyIds 的结果传递给FlexFormMetaUtils.getClientFormMeta
        CreateFlexMetaArgs flexMetaArgs = this.getFlexMetaArgs(formId, flexPropertyIds);
        Map<String, Object> map = FlexFormMetaUtils.getClientFormMeta(flexMetaArgs);
        // Takes the items list inside the first entry of the meta's top-level items, so the meta
        // needs at least one such entry. These item maps are edited in place, so the returned map
        // holds the changes.
        List<Map<String, Object>> items = (List<Map<String, Object>>)((List<Map<String, Object>>)map.get("items")).get(0).get("items");
        
	
		
        FlexControlMetaEvent args = new FlexControlMetaEvent(this, formId, this.getKey(), baseData, flexPropertyIds);  
        args.setItems(items);  
        // The basedata service can change the item maps through the event before they are
        // returned.
        this.getFlexBasedataService().createFlexControlMetas(args);
	      
		// In a mobile entry each item is reshaped into a card field, with header taken from
		// caption and dataIndex taken from id.
		if(this.getView() instanceof IMobileView && this.isEntryProperty(this.getProperty()))
		{
			for(Map<String, Object> item : items)
			{
				item.put("type", "cardfield");
				item.put("header", item.get("caption"));
				item.put("dataIndex", item.get("id"));
			}
		}
        return map;
    }

    // 获取基础资料依赖的弹性属性
    private List<Long> getBasedataUsedFlexProperties(DynamicObject baseData) {
        // Null basedata uses no flex properties. Otherwise FlexService is asked by entity number,
        // primary key and the flex property key of the basedata type.
        if (baseData == null) {
            return new ArrayList<>();
        }

        BasedataProp relateBDProp = this.getRelateBasedataProp();
        BasedataEntityType relateBDType = (BasedataEntityType) relateBDProp.getComplexType();
        String relateBDEntityNumber = relateBDProp.getBaseEntityId();
        Object relateBDPKValue = baseData.getPkValue();
        String relateBDFlexPropertyKey = relateBDType.getFlexProperty();
        // 可能用户绑定特定基础资料视图字段； 虽然这个基础资料视图字段没有弹性域定义， 但是其实际实体有弹性域。
        if (StringUtils.isBlank(relateBDType.getFlexProperty()) && relateBDType.getMasteridType() == 2) {
            // 获取主实体的弹性域 属性
            BasedataProp masterProp = (BasedataProp) relateBDType.getProperty(relateBDType.getMasteridPropName());
            // From here on the lookup uses the master entity's flex key, number and pk instead of
            // those of the view field.
            relateBDFlexPropertyKey =  ((BasedataEntityType) masterProp.getComplexType()).getFlexProperty();
            relateBDEntityNumber = masterProp.getBaseEntityId();
            DynamicObject masterObj = (DynamicObject) masterProp.getValue(baseData);
            // A view row with no master value has no flex properties.
            if (masterObj == null) {
                return new ArrayList<>();
            }
            relateBDPKValue = masterObj.getPkValue();
        }

        return FlexService.getBaseUseFlexProperties(relateBDEntityNumber, relateBDPKValue, relateBDFlexPropertyKey);
    }

    private static DataEntitySerializerOption debugSerializerOption() {
        // Options for debug log output only: simple properties, without complex or collection
        // properties or entity state.
        DataEntitySerializerOption option = new DataEntitySerializerOption();
        option.setIncludeComplexProperty(false);
        option.setIncludeCollectionProperty(false);
        option.setIncludeDataEntityState(false);
        return option;
    }

    /**
     * 判断是否在服务器端打开弹性域，移动端不在服务器端打开
     * 
     * @return
     */
    private boolean isServerSideOpen() {
    	
        // Also needs FlexEntityMetaUtils' global switch. When it is off, click does not open the
        // panel and getFlexModel() uses the entry's current row.
        return !(this.getView() instanceof IMobileView) && FlexEntityMetaUtils.isServerSideOpen();
    }

    /**
     * Key type for flexTypes. Two keys are equal when both the type name and the pk are equal, and
     * two nulls count as equal. hashCode is (31 + h(type)) * 31 + h(pk), with 0 for null.
     */
    static class ParentBDValue {
        private String bdType;
        private Object bdPKValue;

        public ParentBDValue(String bdType, Object bdPKValue) {
            this.bdType = bdType;
            this.bdPKValue = bdPKValue;
        }

        public String getBDType() {
            return this.bdType;
        }

        public Object getBDPKValue() {
            return this.bdPKValue;
        }

        @Override
        public String toString() {
            return String.format("{bdType=%s, bdPKValue=%s}", this.bdType, this.bdPKValue);
        }

        @Override
        public int hashCode() {
            int hashcode = 1;
            hashcode = 31 * hashcode + ((this.bdType == null) ? 0 : this.bdType.hashCode());
            hashcode = 31 * hashcode + ((this.bdPKValue == null) ? 0 : this.bdPKValue.hashCode());
            return hashcode;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ParentBDValue)) {
                return false;
            }
            ParentBDValue other = (ParentBDValue) obj;
            if (!equalsValue(this.bdType, other.getBDType())) {
                return false;
            }
            if (!equalsValue(this.bdPKValue, other.getBDPKValue())) {
                return false;
            }
            return true;
        }

        private boolean equalsValue(Object v1, Object v2) {
            // Null-safe equality: two nulls are equal, and null never equals a non-null value.
            if (v1 == null) {
                return v2 == null;
            }
            return v1.equals(v2);
        }
    }

 

}
