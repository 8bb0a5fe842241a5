/*
 * Builds a mobile form's layout at run time, either from an entity's metadata filtered by a stored
 * mobile configuration or from the field rows of a configuration record picked by id. The custom
 * parameter "businessNumber" chooses the path in every hook: when present it names the entity
 * directly, otherwise "mobileConfigId" loads a bos_mobileformconfig record whose billtype_Id names
 * it. loadCustomControlMetas emits layout metadata for the "mobilecontainer" and "mobileentity"
 * containers and sets "schemeDesign". beforeBindData then runs the same builders again and
 * attaches the resulting runtime controls to those containers. getEntityType supplies the entity
 * type, adding an "entryentity" collection when absent, and createNewData loads the single record
 * shown.
 */
package kd.bos.form.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.utils.MobileFormInfo;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.cardentry.CardEntryAp;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.cardentry.CardEntryRowAp;
import kd.bos.metadata.form.cardentry.CardEntryViewAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 移动端配置：动态生成视图模型
 */
public class MobileFormPlugin extends AbstractMobBillPlugIn {

    /**
     * Keys of the custom parameters and configuration columns read below; the same key names are
     * shared by the layout, entity type and data hooks so they all resolve the same entity.
     */
    private static final String CLOSECALLBACK = "closeCallBack";
    private static final String BUSINESSNUMBER = "businessNumber";
    private static final String MOBILECONFIGID = "mobileConfigId";
    private static final String BOS_MOBILEFORMCONFIG = "bos_mobileformconfig";
    private static final String BILLTYPE_ID = "billtype_Id";
    private static final String ENTRYENTITY = "entryentity";
    /**
     * Border value applied to all four sides of each entry row built in createEntry.
     */
    private static final String KEY_BORDER = "0.5px_solid_#b2b2b2";
    private static final String FONTCOLOR = "fontcolor";
    private static final String FONTSIZE = "fontsize";
    /**
     * Configuration column holding an explicit width for an entry field; when filled it replaces
     * the default width chosen from the field count, but never the height.
     */
    private static final String FIELDPERCENT = "fieldpercent";
    /**
     * <p>3个字段平均分配，100%除以3得到结果
     */
    private static final String SETLOCALEVALUE_333 = "33.3%";

    /**
     * Supplies custom layout metadata before the form is shown: head fields go to
     * "mobilecontainer" and entry cards to "mobileentity", built by createMetaNotByConfig or
     * createMeta depending on whether "businessNumber" is set.
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        FormShowParameter showParameter = (FormShowParameter)e.getSource();
        final FlexPanelAp uiHeadMeta = new FlexPanelAp();
        uiHeadMeta.setKey("headAp");
        final FlexPanelAp uiContainerMeta = new FlexPanelAp();
        uiContainerMeta.setKey("containerap");
        Object callBackParam = showParameter.getCustomParam(CLOSECALLBACK);
        // The closeCallBack parameter may arrive either as a MobileFormInfo object or as a
        // JSONObject; only the non-JSON form is cast directly here.
        MobileFormInfo utis = callBackParam instanceof JSONObject ? null : (MobileFormInfo) callBackParam;
        if( showParameter.getCustomParam(CLOSECALLBACK) instanceof JSONObject) {
            JSONObject jsonObj =(JSONObject) showParameter.getCustomParam(CLOSECALLBACK);
            // The JSON form is converted back into MobileFormInfo, which does not restore a live
            // callback object, so the callback is rebuilt from the stored class name below.
            utis =JSONObject.toJavaObject(jsonObj, MobileFormInfo.class);
            if(utis.getCallBackClass().containsKey("className")){
                try {
                    // Loads the class without initializing it, and asSubclass throws
                    // ClassCastException if it does not implement ICloseCallBack; newInstance then
                    // needs an accessible no-argument constructor.
                    Class<? extends ICloseCallBack> clazz = Class.forName((String) utis.getCallBackClass().get("className"),
                            false, MobileFormPlugin.class.getClassLoader()).asSubclass(ICloseCallBack.class);
                    utis.setCallBack(clazz.newInstance());
                } catch (Exception e1) {
                    // Any failure to load or create the callback only shows a notification; layout
                    // building continues without a callback.
                    this.getView().showErrorNotification(e1.getMessage());
                }
            }
        }
        String number = (String)showParameter.getCustomParam(BUSINESSNUMBER);
        String configNumber = (String)showParameter.getCustomParam("configNumber");
        //存在数据实体编码时按实体元数据创建界面
        if(number !=null) {
            // When businessNumber is set, closeCallBack must also be supplied, because its list of
            // hidden field keys is read here without a null check.
            createMetaNotByConfig(uiHeadMeta, uiContainerMeta,number, utis.getDisVisbleNumber(),configNumber);
        }else {
            createMeta( uiHeadMeta,  uiContainerMeta,  showParameter) ;
        }
        //标记为方案设计模式，beforeBindData中据此构建运行时控件
        showParameter.setCustomParam("schemeDesign",true);
        Map<String, Object> mapHead = new HashMap<String, Object>();
        mapHead.put("id",   "mobilecontainer");
        // Only the item list of the head panel is handed over, placed under the id
        // "mobilecontainer"; beforeBindData looks up the same id to add the runtime controls.
        mapHead.put("items", uiHeadMeta.createControl().get("items"));
        e.getItems().add(mapHead);
        
        Map<String, Object> mapEntry = new HashMap<String, Object>();
        mapEntry.put("id", "mobileentity");
        // Entry cards go under "mobileentity", the id beforeBindData fetches when attaching the
        // runtime entry controls.
        mapEntry.put("items", uiContainerMeta.createControl().get("items"));
        e.getItems().add(mapEntry);
    }

    /**
     * Uses the same businessNumber test as the layout and entity-type hooks, so the data loaded
     * always belongs to the entity the layout was built from.
     */
    @Override
    public void createNewData(BizDataEventArgs e) {
    	final MobileFormShowParameter showParameter = (MobileFormShowParameter) this.getView().getFormShowParameter();
        String billId = (String)showParameter.getCustomParam(BUSINESSNUMBER);
        if(billId != null) {
            loadDataByNoConfig(e);
        }else {
            loadData(e);
        }
    }

    /**
     * The record is identified by the "businessPkId" parameter and the entity name in
     * "businessNumber"; both must be set for any data to appear.
     */
    private void loadDataByNoConfig(BizDataEventArgs e) {
        final MobileFormShowParameter showParameter = (MobileFormShowParameter) this.getView().getFormShowParameter();
        String pkId = (String)showParameter.getCustomParam("businessPkId");
        String billId = (String)showParameter.getCustomParam(BUSINESSNUMBER);
        if(pkId !=null) {
            DynamicObject dataEntity = BusinessDataServiceHelper.loadSingle(pkId, billId);
            e.setDataEntity(dataEntity);
        }else {
            // Without a primary key the data entity is left unset and only an error notification
            // is shown.
            this.getView().showErrorNotification(ResManager.loadKDString("实体Id为空！", "MobileFormPlugin_0", "bos-form-business", new Object[0]));
        }
    }

    /**
     * Loads the configuration record named by mobileConfigId, takes its billtype_Id as the entity
     * name and shows whichever record getPkId returns first for that entity.
     */
    private void loadData(BizDataEventArgs e) {
        final MobileFormShowParameter showParameter = (MobileFormShowParameter) this.getView().getFormShowParameter();
        final DynamicObject mobileConfig = BusinessDataServiceHelper.loadSingle(showParameter.getCustomParam(MOBILECONFIGID),
                BOS_MOBILEFORMCONFIG);
        Object pkId = getPkId(mobileConfig.getString(BILLTYPE_ID));
        if(pkId !=null) {
            DynamicObject dataEntity = BusinessDataServiceHelper.loadSingle(pkId, mobileConfig.getString(BILLTYPE_ID));
            e.setDataEntity(dataEntity);
        }else {
            this.getView().showErrorNotification(ResManager.loadKDString("实体Id为空！", "MobileFormPlugin_0", "bos-form-business", new Object[0]));
        }
    }

    /**
     * Rebuilds at bind time the same layout that loadCustomControlMetas described, this time as
     * runtime controls attached to the view.
     */
    @Override
    public void beforeBindData(final EventObject e) {
    	
        super.beforeBindData(e);
         Object customParam = this.getView().getFormShowParameter().getCustomParam("schemeDesign");
        // Relies on loadCustomControlMetas having stored "schemeDesign" as true earlier; the
        // parameter value is compared directly, so it must be present when this hook runs.
        if(customParam.equals(true)) {
            MetadataReader reader = new MetadataReader();
            String fid = reader.loadIdByNumber("bos_mobileform", MetaCategory.Entity);
            FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(fid, MetaCategory.Form);
            EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(fid, MetaCategory.Entity);
            formMetadata.bindEntityMetadata(entityMetadata);
            final FlexPanelAp uiHeadMeta = new FlexPanelAp();
            uiHeadMeta.setKey("headAp");
            final FlexPanelAp uiContainerMeta = new FlexPanelAp();
            uiContainerMeta.setKey("containerap");
            FormShowParameter showParameter=getView().getFormShowParameter();
             String number =(String) showParameter.getCustomParam(BUSINESSNUMBER);
             String configNumber = (String)showParameter.getCustomParam("configNumber");
             // Unlike loadCustomControlMetas, the callback class is not instantiated here; only
             // the hidden-field list of MobileFormInfo is needed to repeat the layout.
             Object utis = showParameter.getCustomParam(CLOSECALLBACK);
             if( showParameter.getCustomParam(CLOSECALLBACK) instanceof JSONObject) {
                 final JSONObject jsonObj =(JSONObject) showParameter.getCustomParam(CLOSECALLBACK);
                  utis =JSONObject.toJavaObject(jsonObj, MobileFormInfo.class);
             }
             //存在数据实体编码时按实体元数据创建界面
             if(number !=null) {
                 // Takes the same branch with the same parameters as loadCustomControlMetas, so
                 // the runtime controls carry the same keys as the metadata already sent.
                 createMetaNotByConfig(uiHeadMeta, uiContainerMeta,number, ((MobileFormInfo)utis).getDisVisbleNumber(),configNumber);
             }else {
                 createMeta( uiHeadMeta,  uiContainerMeta,  showParameter) ;
             }
             final Container c = (Container)this.getControl("mobilecontainer");
             // Runtime head controls are appended to the existing container and then indexed so
             // the view can resolve them by key.
             c.getItems().addAll(uiHeadMeta.buildRuntimeControl().getItems());
             getView().createControlIndex(c.getItems());
             final Container entryCard = (Container)this.getControl("mobileentity");
             final   List<Control> entryFieldEditors=uiContainerMeta.buildRuntimeControl().getItems();
             for(final Control entryFieldEditor :entryFieldEditors) {
                 // Each CardEntry is bound to the entry whose key it carries (createEntry uses the
                 // entry key as control key) and indexed on its own; other controls are only
                 // attached.
                 if(entryFieldEditor instanceof CardEntry) {
                     ((CardEntry)entryFieldEditor).setEntryKey(entryFieldEditor.getKey());
                     List<Control> list=new ArrayList<Control>();
                     list.add(entryFieldEditor);
                     this.getView().createControlIndex(list);
                 }
                 // Every control receives the view before being added to the entry container.
                 entryFieldEditor.setView(getView());
                 entryCard.getItems().add(entryFieldEditor);
             }
             this.getView().getControl(ENTRYENTITY);
        }
     }
    

    /**
     * 创建分录的框架
     * @param uiContainerMeta
     * @param entryKey
     * @param entryMap
     */
    private void createEntry(FlexPanelAp uiContainerMeta,String entryKey,Map<String, CardEntryRowAp> entryMap) {
        // Builds the three-level card tree CardEntryAp, CardEntryViewAp, CardEntryRowAp for one
        // entry, deriving every id from the entry key: key "e1" gives "e1", "e1viewap" and
        // "e1rowap".
        final CardEntryAp uiMetaEntry = new CardEntryAp();
        uiMetaEntry.setKey(entryKey);
        uiMetaEntry.setId(entryKey);
        uiMetaEntry.setEntryId(entryKey);
        uiMetaEntry.setShrink(0);
        uiMetaEntry.setGrow(0);
        final CardEntryViewAp entryview = new CardEntryViewAp();
        entryview.setId(entryKey+"viewap");
        entryview.setKey(entryKey+"viewap");
        //分录行
        final CardEntryRowAp entryrow = new CardEntryRowAp();
        entryrow.setHeight(new LocaleString("100px"));
        entryrow.setId(entryKey+ "rowap");
        entryrow.setKey(entryKey+ "rowap");
        final Style entryStyle = new Style();
        Border border = new Border();
        border.setBottom(KEY_BORDER);
        border.setLeft(KEY_BORDER);
        border.setRight(KEY_BORDER);
        border.setTop(KEY_BORDER);
        entryStyle.setBorder(border);
        entryrow.setStyle(entryStyle);
        // The row is registered by entry key so the field builders can later add entry fields to
        // it; a lookup for a key never passed here returns null.
        entryMap.put(entryKey, entryrow);
        entryview.getItems().add(entryrow);
        uiMetaEntry.getItems().add(entryview);
        uiContainerMeta.getItems().add(uiMetaEntry);
    }
    

    /**
     * 从移动端配置中获取字段的配置信息
     * @param formNumber
     * @param configNumber
     * @return 字段的配置信息，无配置时为null
     */
    private DynamicObjectCollection getDynConfig(final String formNumber,final String configNumber) {
        // 字段配置
        ORM orm = ORM.create();
        // Configurations are matched by bill type equal to the entity number; a non-empty
        // configNumber narrows the match to that configuration number.
        final QFilter filter = new QFilter("billtype", "=", formNumber);
        DynamicObject doj = null;
        if (StringUtils.isNotEmpty(configNumber)) {
            final QFilter configFilter = new QFilter("number", "=", configNumber);
             doj = orm.queryOne(BOS_MOBILEFORMCONFIG, new QFilter[] {filter, configFilter});
        }else {
        	
             // With no configNumber only the bill type filters, so when several configurations
             // exist for the entity, queryOne decides which one is used.
             doj = orm.queryOne(BOS_MOBILEFORMCONFIG, new QFilter[] { filter});
        }
        //获取配置信息的集合
        DynamicObjectCollection entryCollections = null;
        // Returns null when no configuration matches; the caller then treats every field as
        // unconfigured.
        if(null !=doj) {
            entryCollections =doj.getDynamicObjectCollection(ENTRYENTITY);
        }
        return entryCollections;
    }
    /**
     * 根据配置信息创建界面
     * @param uiHeadMeta
     * @param uiContainerMeta
     * @param number
     * @param disVisbleNumbers
     * @param configNumber
     */
    private void createMetaNotByConfig(FlexPanelAp uiHeadMeta, FlexPanelAp uiContainerMeta,final String number,final List<String> disVisbleNumbers,final String configNumber) {
       //移动端配置的字段集合
        final DynamicObjectCollection dynamicObjectCollection=  getDynConfig(number, configNumber);
        // Maps field key to its configuration row; a duplicated fieldkey keeps the last row. With
        // no configuration this map stays empty, so every entry and head field is skipped and only
        // empty entry frames are built.
        Map<String, DynamicObject> keyDynCollections=new HashMap<String,DynamicObject>();
        if(null !=dynamicObjectCollection) {
            for(DynamicObject dynamicObject :dynamicObjectCollection) {
                keyDynCollections.put(dynamicObject.getString("fieldkey"), dynamicObject);
            }
        }
        MetadataReader reader = new MetadataReader();
        //依据编码加载实体id
        String fid = reader.loadIdByNumber(number, MetaCategory.Entity);
        //读取实体
        EntityMetadata entityMetadata =(EntityMetadata) MetadataDao.readRuntimeMeta(fid, MetaCategory.Entity);
        List<EntityItem<?>> entities = entityMetadata.getRootEntity().getItems();
        Map<String, CardEntryRowAp> entryMap=new HashMap<String, CardEntryRowAp>();
        Map<String,Integer> fieldIndex=new HashMap<String, Integer>();
        //分录实体的字段个数，为了计算分录字段所占的百分比
        Map<String, Integer> entryFieldNumber=new HashMap<String, Integer>();
        // 创建出每个分录的基础UI模型
        for (EntityItem<?> entityItem : entities) {
            if (entityItem instanceof EntryEntity) {
                createEntry(uiContainerMeta,entityItem.getKey(),entryMap);
                //字段序号从1开始
                fieldIndex.put(entityItem.getKey(), 1);
                int  size=((EntryEntity)entityItem).getItems().size();
                for (EntityItem<?> item : ((EntryEntity) entityItem).getItems()) {
                    if(disVisbleNumbers != null && disVisbleNumbers.contains(item.getKey())) {
                        size--;
                        continue;
                    }
                    if(item instanceof SubEntryEntity) {
                        size--;
                        continue;
                    }
                    //配置信息中没有该实体则忽略它
                    if(!keyDynCollections.containsKey(item.getKey())) {
                        size--;
                        continue;
                     }
                }
                 // Example: an entry with 8 items, one hidden, one sub-entry and two unconfigured
                 // stores 8-1-1-2 = 4.
                 entryFieldNumber.put(entityItem.getKey(), size);
            }
        }
        // Second pass walks the entity items in metadata order, so on this path card order follows
        // the entity rather than the configuration.
        for (EntityItem<?> entityItem : entities) {
            if (entityItem instanceof EntryEntity) {
                EntryEntity entry = (EntryEntity) entityItem;
                String entryKey = entry.getKey();
                // Counts above six use the six-field layout: a count of 9 becomes 6, and only the
                // first six placed fields get a size.
                int size =entryFieldNumber.get(entryKey) > 6?6:entryFieldNumber.get(entryKey);
                for (EntityItem<?> item : entry.getItems()) {
                    String fieldkey=item.getKey();
                    if(disVisbleNumbers != null && disVisbleNumbers.contains(fieldkey)) {
                        continue;
                    }
                    if(item instanceof SubEntryEntity) {
                        continue;
                    }
                    //配置信息中没有该实体则忽略它
                    if(!keyDynCollections.containsKey(fieldkey)) {
                        continue;
                     }
                    CardEntryFieldAp entryFldAp = new CardEntryFieldAp();
                    entryFldAp.setId(fieldkey);
                    entryFldAp.setKey(fieldkey);
                    entryFldAp.setName(item.getName());
                    entryFldAp.setFireUpdEvt(false);
                    if (!fieldkey.equals(item.getKey()) ||(item instanceof SubEntryEntity)) {
                        continue;
                    }
                    // fieldIndex starts at 1, so this holds for the first six placed fields of the
                    // entry; later fields are bound to their field but get an empty visibility
                    // string and no width or height.
                    if(fieldIndex.get(entryKey) <7) {
                        // Dates are shown as month-day and amounts get the no-display-scale-zero
                        // option; the colour chosen next applies in every case.
                        if (item instanceof DateField || item instanceof DateTimeField) {
                            entryFldAp.setDisplayFormatString("MM-dd");
                            entryFldAp.setFieldForeColor("#707070");
                        } else if (item instanceof AmountField) {
                            entryFldAp.setNoDisplayScaleZero(true);
                        }
                        // Font colour comes from the configuration row when it is non-empty,
                        // otherwise the default "#4c4c4c" is used.
                        if(keyDynCollections.get(fieldkey) != null &&StringUtils.isNotEmpty(keyDynCollections.get(fieldkey).getString(FONTCOLOR))) {
                            entryFldAp.setFieldForeColor(keyDynCollections.get(fieldkey).getString(FONTCOLOR));
                        }else {
                            entryFldAp.setFieldForeColor("#4c4c4c");
                         }
                        // A configured font size of 0 counts as unset and falls back to 16 for
                        // both the font and the field font size.
                        if(keyDynCollections.get(fieldkey) !=null&& keyDynCollections.get(fieldkey).getInt(FONTSIZE) !=0) {
                            entryFldAp.setFontSize(keyDynCollections.get(fieldkey).getInt(FONTSIZE));
                            entryFldAp.setFieldFontSize(keyDynCollections.get(fieldkey).getInt(FONTSIZE));
                        }else {
                            entryFldAp.setFontSize(16);
                            entryFldAp.setFieldFontSize(16);
                        }
                        entryFldAp.setFieldTextAlign("center");
                        entryFldAp.setField((Field) item);
                        // 隐藏标题
                        entryFldAp.setShowTitle(false);
                        LocaleString width = new LocaleString();
                        LocaleString height = new LocaleString();
                      // 设置分录字段的宽高
                        switch (size) {
                            case 1:
                                if(keyDynCollections.get(fieldkey) !=null&& StringUtils.isNotEmpty(keyDynCollections.get(fieldkey).getString(FIELDPERCENT))) {
                                    width.setLocaleValue(keyDynCollections.get(fieldkey).getString(FIELDPERCENT));
                                }else {
                                    width.setLocaleValue("100%");
                                }
                                height.setLocaleValue("100%");
                                break;
                            case 2:
                            	if(keyDynCollections.get(fieldkey) !=null&& StringUtils.isNotEmpty(keyDynCollections.get(fieldkey).getString(FIELDPERCENT))) {
                                    width.setLocaleValue(keyDynCollections.get(fieldkey).getString(FIELDPERCENT));
                                }else {
                                    width.setLocaleValue("50%");
                                }
                                height.setLocaleValue("100%");
                                break;
                            case 3:
                            	if(keyDynCollections.get(fieldkey) !=null&& StringUtils.isNotEmpty(keyDynCollections.get(fieldkey).getString(FIELDPERCENT))) {
                                    width.setLocaleValue(keyDynCollections.get(fieldkey).getString(FIELDPERCENT));
                                }else {
                                    width.setLocaleValue(SETLOCALEVALUE_333);
                                }
                                height.setLocaleValue("100%");
                                break;
                            case 4:
                            	if(keyDynCollections.get(fieldkey) !=null&& StringUtils.isNotEmpty(keyDynCollections.get(fieldkey).getString(FIELDPERCENT))) {
                                    width.setLocaleValue(keyDynCollections.get(fieldkey).getString(FIELDPERCENT));
                                }else {
                                    width.setLocaleValue("50%");
                                }
                                height.setLocaleValue("50%");
                                break;
                            case 5:
                            	if(keyDynCollections.get(fieldkey) !=null&& StringUtils.isNotEmpty(keyDynCollections.get(fieldkey).getString(FIELDPERCENT))) {
                                    width.setLocaleValue(keyDynCollections.get(fieldkey).getString(FIELDPERCENT));
                                }else {
                                    width.setLocaleValue(SETLOCALEVALUE_333);
                                }
                                // With five fields the third placed field is 60% high with 12% top
                                // padding and the other four are 33% high.
                                if(fieldIndex.get(entryKey) == 3) {
                                    height.setLocaleValue("60%");
                                    Style style = new Style();
                                    Padding padding = new Padding();
                                    padding.setTop("12%");
                                    style.setPadding(padding);
                                    entryFldAp.setStyle(style);
                                }else {
                                    height.setLocaleValue("33%");
                                }
                                break;
                            case 6:
                            	if(keyDynCollections.get(fieldkey) !=null&& StringUtils.isNotEmpty(keyDynCollections.get(fieldkey).getString(FIELDPERCENT))) {
                                    width.setLocaleValue(keyDynCollections.get(fieldkey).getString(FIELDPERCENT));
                                }else {
                                    width.setLocaleValue(SETLOCALEVALUE_333);
                                }
                                height.setLocaleValue("50%");
                                break;
                            // Counts outside 1 to 6 leave width and height as empty LocaleStrings;
                            // on this path a placed field implies a count of at least one.
                            default:
                                break;
                        }
                        entryFldAp.setHeight(height);
                        entryFldAp.setWidth(width);
                    }else {
                        entryFldAp.setField((Field) item);
                        entryFldAp.setVisible("");
                    }
                    // The index advances for every placed field, including those past the sixth,
                    // so it always equals the next field's position in the entry.
                    fieldIndex.put(entryKey,  fieldIndex.get(entryKey)+1);
                    // The row lookup succeeds because the first pass created a frame for every
                    // entry in the same item list.
                    entryMap.get(entryKey).getItems().add(entryFldAp);
                }
            } else {
                //如果是头实体的可见性为false则当前字段忽略
                if(disVisbleNumbers != null && disVisbleNumbers.contains(entityItem.getKey())) {
                    continue;
                }
                FieldAp fieldAp = new FieldAp();
                fieldAp.setId(entityItem.getKey());
                fieldAp.setKey(entityItem.getKey());
                //创建基础字段 编辑
                new TextEdit();
                //配置信息中没有该实体则忽略它
                if(!keyDynCollections.containsKey(entityItem.getKey())) {
                    continue;
                 }
                // Head fields keep the entity item's name and a white background; only items that
                // are Fields get a bound field, the rest are added with key and name only.
                fieldAp.setName(entityItem.getName());
                fieldAp.setBackColor("#FFFFFF");
                if (entityItem instanceof Field) {
                    fieldAp.setField((Field) entityItem);
                 }
                uiHeadMeta.getItems().add(fieldAp);
            }
        }
    }
    /**
     * 根据移动端配置创建界面
     * @param uiHeadMeta
     * @param uiContainerMeta
     * @param showParameter
     */
    private void createMeta(FlexPanelAp uiHeadMeta, FlexPanelAp uiContainerMeta, FormShowParameter showParameter) {
        // Loads the configuration by the mobileConfigId parameter; its billtype_Id names the
        // entity whose metadata supplies the fields.
        final DynamicObject mobileConfig = BusinessDataServiceHelper.loadSingle(showParameter.getCustomParam(MOBILECONFIGID),
                BOS_MOBILEFORMCONFIG);
        String number = mobileConfig.getString(BILLTYPE_ID);
        MetadataReader reader = new MetadataReader();
        String fid = reader.loadIdByNumber(number, MetaCategory.Entity);
        EntityMetadata entityMetadata =(EntityMetadata) MetadataDao.readRuntimeMeta(fid, MetaCategory.Entity);
        List<EntityItem<?>> entities = entityMetadata.getRootEntity().getItems();
        Map<String, CardEntryRowAp> entryMap=new HashMap<String, CardEntryRowAp>();
        Map<String,Integer> fieldIndex=new HashMap<String, Integer>();
        //分录实体的字段个数，为了计算分录字段所占的百分比
        Map<String, Integer> entryFieldNumber=new HashMap<String, Integer>();
        // 创建出每个分录的基础UI模型
        for (EntityItem<?> entityItem : entities) {
            if (entityItem instanceof EntryEntity) {
                createEntry(uiContainerMeta,entityItem.getKey(),entryMap);
                //字段序号从1开始
                fieldIndex.put(entityItem.getKey(), 1);
                // Counts start at zero for each entry and are filled from the configuration rows
                // below instead of from the entity items.
                entryFieldNumber.put(entityItem.getKey(), 0);
            }
        }
        DynamicObjectCollection entries = mobileConfig.getDynamicObjectCollection(ENTRYENTITY);

        FieldAp fieldAp =null;
        //为了设置分录字段所占的百分比
        for (DynamicObject dynamicObject : entries) {
            final String entryKey=dynamicObject.getString("entrylocation");
            if (!dynamicObject.getBoolean("isheadfield")) {
                entryFieldNumber.put(entryKey, entryFieldNumber.get(entryKey)+1);
            }
        }
        // Walks the configuration rows in their stored order, so on this path head and card order
        // follow the configuration rather than the entity.
        for (DynamicObject object : entries) {
            String fieldkey = object.getString("fieldkey");
            String entryKey = object.getString("entrylocation");
            //表头字段
            if (object.getBoolean("isheadfield")) {
                // Head fields take their caption from the configuration's fieldname and are bound
                // to the root item with the same key when that item is a Field; with no match the
                // field is added unbound.
                fieldAp = new FieldAp();
                fieldAp.setId(fieldkey);
                fieldAp.setKey(fieldkey);
                fieldAp.setName(new LocaleString(object.getString("fieldname")));
                fieldAp.setBackColor("#FFFFFF");
                for (EntityItem<?> entity : entities) {
                    if (entity instanceof Field && fieldkey.equals(entity.getKey())) {
                        fieldAp.setField((Field) entity);
                    }
                }
                uiHeadMeta.getItems().add(fieldAp);
            } else {
                // Entry fields also take their caption from the configuration row; sizing below
                // uses the count and index of the entry named by entrylocation.
                final CardEntryFieldAp entryFldAp = new CardEntryFieldAp();
                entryFldAp.setId(fieldkey);
                entryFldAp.setKey(fieldkey);
                object.getString("fieldtype");
                entryFldAp.setName(new LocaleString(object.getString("fieldname")));
                entryFldAp.setFireUpdEvt(false);
                // Searches the items of every entry for one with this key, not only the entry
                // named by entrylocation; each match styles and binds the field and advances that
                // entry's index.
                for (EntityItem<?> entity : entities) {
                    if (entity instanceof EntryEntity) {
                        EntryEntity entry = (EntryEntity) entity;
                        // The count here is the number of configuration rows for the entry, capped
                        // at six, including rows whose key matches no item.
                        int size = entryFieldNumber.get(entryKey) > 6?6:entryFieldNumber.get(entryKey);
                        for (EntityItem<?> item : entry.getItems()) {
                            if (!fieldkey.equals(item.getKey()) ||(item instanceof SubEntryEntity)) {
                                continue;
                            }
                            if(fieldIndex.get(entryKey) <7) {
                                if (item instanceof DateField || item instanceof DateTimeField) {
                                    entryFldAp.setDisplayFormatString("MM-dd");
                                    entryFldAp.setFieldForeColor("#707070");
                                } else if (item instanceof AmountField) {
                                    entryFldAp.setNoDisplayScaleZero(true);
                                }
                                // isBlank treats a whitespace-only colour as unset, so it falls
                                // back to "#4c4c4c".
                                if(!StringUtils.isBlank(object.getString(FONTCOLOR))) {
                                    entryFldAp.setFieldForeColor(object.getString(FONTCOLOR));
                                }else {
                                    entryFldAp.setFieldForeColor("#4c4c4c");
                                 }
                                // Only a positive font size is used; zero or negative falls back
                                // to 16.
                                if( object.getInt(FONTSIZE) >0) {
                                    entryFldAp.setFontSize(object.getInt(FONTSIZE));
                                    entryFldAp.setFieldFontSize(object.getInt(FONTSIZE));
                                 }else {
                                    entryFldAp.setFontSize(16);
                                    entryFldAp.setFieldFontSize(16);
                                 }
                                entryFldAp.setFieldTextAlign("center");
                                entryFldAp.setField((Field) item);
                                // 隐藏标题
                                entryFldAp.setShowTitle(false);
                                LocaleString width = new LocaleString();
                                LocaleString height = new LocaleString();
                              // 设置分录字段的宽高
                                switch (size) {
                                    case 1:
                                        if(!StringUtils.isBlank(object.getString(FIELDPERCENT))) {
                                            width.setLocaleValue(object.getString(FIELDPERCENT));
                                        }else {
                                            width.setLocaleValue("100%");
                                        }
                                        height.setLocaleValue("100%");
                                        break;
                                    case 2:
                                        if(!StringUtils.isBlank(object.getString(FIELDPERCENT))) {
                                            width.setLocaleValue(object.getString(FIELDPERCENT));
                                        }else {
                                            width.setLocaleValue("50%");
                                        }
                                        height.setLocaleValue("100%");
                                        break;
                                    case 3:
                                        if(!StringUtils.isBlank(object.getString(FIELDPERCENT))) {
                                            width.setLocaleValue(object.getString(FIELDPERCENT));
                                        }else {
                                            width.setLocaleValue(SETLOCALEVALUE_333);
                                        }
                                        height.setLocaleValue("100%");
                                        break;
                                    case 4:
                                        if(!StringUtils.isBlank(object.getString(FIELDPERCENT))) {
                                            width.setLocaleValue(object.getString(FIELDPERCENT));
                                        }else {
                                            width.setLocaleValue("50%");
                                        }
                                        height.setLocaleValue("50%");
                                        break;
                                    case 5:
                                        if(!StringUtils.isBlank(object.getString(FIELDPERCENT))) {
                                            width.setLocaleValue(object.getString(FIELDPERCENT));
                                        }else {
                                            width.setLocaleValue(SETLOCALEVALUE_333);
                                        }
                                        // With five fields the third placed field in the entry is
                                        // 60% high with 12% top padding, the others 33% high.
                                        if(fieldIndex.get(entryKey) == 3) {
                                            height.setLocaleValue("60%");
                                            Style style = new Style();
                                            Padding padding = new Padding();
                                            padding.setTop("12%");
                                            style.setPadding(padding);
                                            entryFldAp.setStyle(style);
                                        }else {
                                            height.setLocaleValue("33%");
                                        }
                                        break;
                                    case 6:
                                        if(!StringUtils.isBlank(object.getString(FIELDPERCENT))) {
                                            width.setLocaleValue(object.getString(FIELDPERCENT));
                                        }else {
                                            width.setLocaleValue(SETLOCALEVALUE_333);
                                        }
                                        height.setLocaleValue("50%");
                                        break;
                                    default:
                                        break;
                                }
                                entryFldAp.setHeight(height);
                                entryFldAp.setWidth(width);
                            }else {
                                entryFldAp.setField((Field) item);
                                entryFldAp.setVisible("");
                            }
                            // Advancing the index after each match keeps sizing tied to the order
                            // of configuration rows within the entry.
                            fieldIndex.put(entryKey,  fieldIndex.get(entryKey)+1);
                        }
                    }
                }
                // The field is added to the entry's card row even if no entity item matched its
                // key, in which case it carries no bound field and no size.
                entryMap.get(entryKey).getItems().add(entryFldAp);
            }

        }
    }
    /**
     * Returns the entity type for the form's data model, chosen by the same businessNumber test as
     * the layout and data hooks.
     */
    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
    	final MobileFormShowParameter showParameter = (MobileFormShowParameter) this.getView().getFormShowParameter();
        String billId = (String)showParameter.getCustomParam(BUSINESSNUMBER);
        if(billId != null) {
            getTypeByNoConig(e, billId);
        }else {
            getType(e);
        }
    }
    /**
     * Resolves the entity name from the configuration record's billtype_Id and then prepares the
     * type the same way as getTypeByNoConig.
     */
    private void getType(GetEntityTypeEventArgs e) {
      
        final MobileFormShowParameter showParameter = (MobileFormShowParameter) this.getView().getFormShowParameter();
        final DynamicObject mobileConfig = BusinessDataServiceHelper.loadSingle(showParameter.getCustomParam(MOBILECONFIGID),
                BOS_MOBILEFORMCONFIG);
        EntityMetadataCache.getDataEntityType(mobileConfig.getString(BILLTYPE_ID));
        MainEntityType newMainType = EntityMetadataCache.getDataEntityTypeNoCache(mobileConfig.getString(BILLTYPE_ID));
        EntryType entryType = (EntryType) newMainType.getAllEntities().get(ENTRYENTITY);
        // When the entity has no entry named "entryentity", one is registered: no alias, marked
        // DB-ignored, zero default rows.
        if(null ==entryType) {
            entryType =new EntryType();
            entryType.setName(ENTRYENTITY);
            entryType.setAlias("");
            entryType.setDbIgnore(true);
            EntryProp prop =new EntryProp(ENTRYENTITY, entryType);
            prop.setDefaultRows(0);
            newMainType.registerCollectionProperty(prop);
        }
        e.setNewEntityType(newMainType);
    }
    /**
     * Same preparation as getType, but the entity is named directly by the businessNumber value
     * passed in.
     */
    private void getTypeByNoConig(GetEntityTypeEventArgs e, final String number) {
   
        final MobileFormShowParameter showParameter = (MobileFormShowParameter) this.getView().getFormShowParameter();
        EntityMetadataCache.getDataEntityType(number);
        MainEntityType newMainType = EntityMetadataCache.getDataEntityTypeNoCache(number);
        EntryType entryType = (EntryType) newMainType.getAllEntities().get(ENTRYENTITY);
        // The same "entryentity" collection is added here when absent, so both paths expose an
        // entity type with that collection.
        if(null ==entryType) {
            entryType =new EntryType();
            entryType.setName(ENTRYENTITY);
            entryType.setAlias("");
            entryType.setDbIgnore(true);
            EntryProp prop =new EntryProp(ENTRYENTITY, entryType);
            prop.setDefaultRows(0);
            newMainType.registerCollectionProperty(prop);
        }
        e.setNewEntityType(newMainType);
    
        
    }
    /**
     * 获取数据实体id
     * @param entityName
     * @return
     */
    private Object getPkId(final String entityName) {
        // Queries the whole entity without a filter and returns the "Id" of the first row; the
        // result is null when the query returns nothing, and which row comes first depends on the
        // query's order.
        ORM orm=ORM.create();
        Object pkId = null;
        final DynamicObjectCollection dynColl = orm.query(entityName, null);
        if (dynColl != null && !dynColl.isEmpty()) {
            pkId = dynColl.get(0).get("Id");
        }
        return pkId;
    } 
}
