/*
 * Holds one application's metadata: an AppElement with the app-level properties, plus lists of
 * menus and function packets. The id, name and industry id accessors read and write through to the
 * AppElement. convertFromDesignMeta loads values from a DesignAppMeta and fills in defaults, and
 * setDesignMeta copies them back out, adding creator and modifier stamps. getLocaleItems groups
 * multilingual values by property path into app, menu and function buckets. fillTermRes writes
 * translated values back through the nested AppTermItemBuilder, which addresses each value by a
 * dotted property path.
 */
package kd.bos.metadata.devportal;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.devportal.AppElement;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.service.ITimeService;
import kd.bos.service.TimeService;

public class AppMetadata extends AbstractMetadata {
   private AppElement appElement;
   private List<AppMenuElement> appMenus;
   private List<AppFunctionPacketElement> appFunctionPackets;
   /**
    * Lookup by id; the number-keyed maps below are filled in the same pass. Neither exists until
    * the first getMapMenus or getMapFuncs call.
    */
   private Map<String, AppMenuElement> mapMenus;
   private Map<String, AppFunctionPacketElement> mapFunctionPackets;
   private Map<String, AppMenuElement> mapNumberMenus;
   private Map<String, AppFunctionPacketElement> mapNumberFunctionPackets;
   /**
    * 云id
    */
   private String bizCloudID;
   /**
    * 行业id
    */
   private Long industryId;
   /**
    * 编码
    */
   private String number;
   @SimplePropertyAttribute
   public String getNumber() {
      // A blank number falls back to the AppElement's number and caches it here, so later changes
      // to the element's number are no longer picked up.
      if(StringUtils.isBlank(this.number))
         this.number=this.getAppElement().getNumber();
      return number;
   }

   public void setNumber(String number) {
      this.number = number;
   }

   @SimplePropertyAttribute
   public String getBizCloudID() {
      return bizCloudID;
   }

   public void setBizCloudID(String bizCloudID) {
      this.bizCloudID = bizCloudID;
   }


   @SimplePropertyAttribute
   public Long getIndustryId() {
      // The industryId field is not read here; the value always lives on the AppElement.
      return appElement.getIndustryId();
   }

   public void setIndustryId(Long industryId) {
      appElement.setIndustryId(industryId);
   }

   public Map<String, AppMenuElement> getMapMenus() {
      // The maps are rebuilt from the current list on every call, so list edits show up. Between
      // beginInit and endInit the rebuild is skipped and the last maps are returned, which are
      // null if none were ever built.
      setMapMenus();
      return mapMenus;
   }

   public Map<String, AppFunctionPacketElement> getMapFuncs() {
      setMapFuncs();
      return mapFunctionPackets;
   }

   public AppMetadata() {
      // The model type, the element and the empty lists are set here; the lookup maps are built
      // lazily.
      this.setModelType("AppModel");
      this.appElement = new AppElement();
      this.appMenus = new ArrayList();
      this.appFunctionPackets = new ArrayList();
   }

   @CollectionPropertyAttribute(
           collectionItemPropertyType = AppMenuElement.class
   )
   public List<AppMenuElement> getAppMenus() {
      return appMenus;
   }

   public void setAppMenus(List<AppMenuElement> appMenus) {
      this.appMenus = appMenus;
   }
   @CollectionPropertyAttribute(
           collectionItemPropertyType = AppFunctionPacketElement.class
   )
   public List<AppFunctionPacketElement> getAppFunctionPackets() {
      return this.appFunctionPackets;
   }

   public void setAppFunctionPackets(List<AppFunctionPacketElement> appFunctionPackets) {
      this.appFunctionPackets = appFunctionPackets;
   }

   private void setMapMenus() {

      if (!this._isInitialize) {
         this.mapMenus = new HashMap(16);
         this.mapNumberMenus = new HashMap(16);

         // HashMap.put overwrites, so on duplicate keys the last item wins: with two menus
         // numbered "m1", mapNumberMenus holds the second.
         for (AppMenuElement menu : this.getAppMenus()) {
            this.mapMenus.put(menu.getId(), menu);
            this.mapNumberMenus.put(menu.getNumber(), menu);
         }
      }

   }


   private void setMapFuncs() {
      if (!this._isInitialize) {
         this.mapFunctionPackets = new HashMap(16);
         this.mapNumberFunctionPackets = new HashMap(16);

         // Same pass as for menus; a duplicate id or number keeps the later function packet.
         for (AppFunctionPacketElement func : this.getAppFunctionPackets()) {
            this.mapFunctionPackets.put(func.getId(), func);
            this.mapNumberFunctionPackets.put(func.getNumber(), func);
         }
      }

   }

   @Override
   @SimplePropertyAttribute(
           isPrimaryKey = true
   )
   public String getId() {
      // The primary key is read from the AppElement, not from the base class, so setId has to
      // update both.
      return appElement.getId();
   }
   @Override
   public void setId(String id) {
      // Both the base-class id and the element id are written so that they stay equal.
      super.setId(id);
      this.appElement.setId(id);
   }
   public LocaleString getName() {
      return this.appElement.getName();
   }

   public void setName(LocaleString name) {
      this.appElement.setName(name);
   }
   @Override
   @SimplePropertyAttribute
   @DefaultValueAttribute("AppModel")
   public String getModelType() {
      return super.getModelType();
   }

   @Override
   public String getBizappId() {
      // An application is its own business app, so its app id is its own id.
      return this.getId();
   }

   @ComplexPropertyAttribute
   public AppElement getAppElement() {
      return this.appElement;
   }

   public void setAppElement(AppElement appElement) {
      this.appElement = appElement;
   }

   @Override
   public void beginInit() {
      // Marks initialization as running; while it is set, the lookup maps are not rebuilt.
      this._isInitialize = true;
   }

   @Override
   public void endInit() {
      this._isInitialize = false;
   }

   @Override
   public boolean isInitialized() {
      return this._isInitialize;
   }

   private boolean _isInitialize;

   @Override
   public IDataEntityType getDesingerMetaType() {
      return OrmUtils.getDataEntityType(DesignAppMeta.class);
   }

   @Override
   public IDataEntityType getDesingerMetaLType() {
      return OrmUtils.getDataEntityType(DesignAppMetaL.class);
   }

   public Object getLocaleItems() {
      // The binder comes from the domain model for this metadata's model type, "AppModel" by
      // default.
      DomainModelType domainModel = DomainModelType.getDomainModelType(this.getModelType(), false);
      AppLangItemBuilder builder = new AppLangItemBuilder(new DomainModelBinder(domainModel));
      Map<String, Object> ret = new HashMap<String, Object>();

      // The builder runs with no base entity and collects one map per locale-item group.
      builder.builderResouces(this, null);
      List<Map<String, ILocaleValue<?>>> localVaules = builder.getLocaleItemValues();
      Map<String, ILocaleValue<?>> appMap = new HashMap<>();
      Map<String, ILocaleValue<?>> appMenuMap = new HashMap<>();
      Map<String, ILocaleValue<?>> appFuncMap = new HashMap<>();

      // A group is copied whole into the first bucket that matches any of its keys. A group that
      // mixes prefixes lands in every bucket it matches, and groups with no matching key are
      // dropped.
      for (Map<String, ILocaleValue<?>> localVal : localVaules) {
         for (String key : localVal.keySet()) {
            if (key.startsWith("AppMetadata.AppElement.")) {
               appMap.putAll(localVal);
            } else if (key.startsWith("AppMetadata.AppMenus.")) {
               appMenuMap.putAll(localVal);
            } else if (key.startsWith("AppMetadata.AppFunctionPackets.")) {
               appFuncMap.putAll(localVal);
            }
         }
      }
      ret.put("app", appMap);
      ret.put("appmenus", appMenuMap);
      ret.put("appfuncs", appFuncMap);
      return ret;
   }

   @Override
   public void convertFromDesignMeta(DesignMeta designMeta) {

      // The base conversion runs first; the steps after it read the AppElement and adjust what it
      // holds.
      super.convertFromDesignMeta(designMeta);
      DesignAppMeta designAppMeta = (DesignAppMeta) designMeta;
      this.setBizCloudID(designAppMeta.getBizCloudID());
      // An industry id of 0 means none and becomes null; setDesignMeta reverses this by writing 0
      // for null.
      if(this.getAppElement().getIndustryId() != null && this.getAppElement().getIndustryId() == 0l){
         this.setIndustryId(null);
      }
      this.setNumber(designAppMeta.getNumber());
      String formId = this.getAppElement().getMainFormID();
      // The main form number is looked up by form id only when it is missing and an id exists; a
      // blank lookup result leaves it unchanged.
      if (StringUtils.isBlank(this.getAppElement().getMainFormNumber()) && StringUtils.isNotBlank(formId)) {
         String key = MetadataDao.getNumberById(formId);
         if (StringUtils.isNotBlank(key)) {
            this.getAppElement().setMainFormNumber(key);
         }
      }
      String mainFormType = this.getAppElement().getMainFormType();
      if (StringUtils.isBlank(mainFormType)) {
         // A blank main form type defaults to "0".
         this.getAppElement().setMainFormType("0");
      }
      String homeURL = this.getAppElement().getHomeURL();
      if (StringUtils.isBlank(homeURL)) {
         // A blank home URL, null included, is normalized to an empty string.
         this.getAppElement().setHomeURL("");
      }
      //描述
      if(StringUtils.isBlank(this.getAppElement().getDescription())
              &&(StringUtils.isNotBlank(designAppMeta.getDescription()))) {
         // Only the zh_CN entry is filled, from the design meta's plain description, and only
         // while the element's description is blank.
         this.getAppElement().getDescription().put("zh_CN", designAppMeta.getDescription());
      }



   }

   protected void setDesignMeta(DesignMeta designMeta) {
      super.setDesignMeta(designMeta);
      AppElement appElement = this.getAppElement();
      DesignAppMeta designAppMeta = (DesignAppMeta)designMeta;
      // getNumber is used so a blank number falls back to the AppElement's number.
      designAppMeta.setNumber(this.getNumber());
      designAppMeta.setAllUserApp(appElement.getAllUserApp());
      designAppMeta.setBackImage(appElement.getBackImage());
      designAppMeta.setBizCloudID(this.getBizCloudID());
      designAppMeta.setDbRoute(appElement.getDbRoute());
      designAppMeta.setDependency(appElement.getDependency());
      designAppMeta.setDependencyID(appElement.getDependencyID());
      // A null industry id is stored as 0, and the referenced app id is copied only when an
      // industry is set.
      if(this.getIndustryId() != null){
         designAppMeta.setIndustryId(this.getIndustryId());
         designAppMeta.setRefAppId(appElement.getRefAppId());
      }else{
         designAppMeta.setIndustryId(0l);
      }
      designAppMeta.setDeployStatus(appElement.getDeployStatus());
      designAppMeta.setHelpURL(appElement.getHelpURL());
      designAppMeta.setImage(appElement.getImage());
      designAppMeta.setLabel(appElement.getLabel());
      designAppMeta.setMainFormID(appElement.getMainFormID());
      designAppMeta.setMainFormName(appElement.getMainFormName());
      designAppMeta.setOpenType(appElement.getOpenType());
      designAppMeta.setSeq(appElement.getSeq());
      designAppMeta.setSimpleNumber(appElement.getSimpleNumber());
      designAppMeta.setUserType(appElement.getUserType());
      designAppMeta.setOrgFunc(appElement.getOrgFunc());
      designAppMeta.setVisible(appElement.getVisible());
      designAppMeta.setMainFormType(appElement.getMainFormType());
      designAppMeta.setHomeURL(appElement.getHomeURL());
      DesignAppMeta designDbMeta = null;
      // When no stored record exists the metadata is saved as newly created; a failed read is
      // raised to the caller.
      try{
         IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignAppMeta.class);
         // The stored record is read to tell an update from a first save; any read failure is
         // wrapped in a RuntimeException.
         designDbMeta= (DesignAppMeta) BusinessDataReader.read(designMeta.getId(), designerMetaType,false);
      }catch (Exception e){
         throw new RuntimeException(e);
      }
      ITimeService timeService = new TimeService();
      Date curTime = timeService.getCurrentSystemTime();
      // The modifier is always the current user. parseLong throws NumberFormatException if the
      // context user id is not numeric.
      long curUserId = Long.parseLong(RequestContext.get().getUserId());
      designAppMeta.setModifier(curUserId);
      // An existing record keeps its creator and create date, and only the modify date becomes
      // now. A new record gets now as its create date, the current user as creator, and no modify
      // date here.
      if(designDbMeta != null){
         designAppMeta.setModifyDate(curTime);
         designAppMeta.setCreateDate(designDbMeta.getCreateDate());
         designAppMeta.setCreater(designDbMeta.getCreater());
      }else{
         designAppMeta.setCreateDate(curTime);
         designAppMeta.setCreater(curUserId);
      }

      designAppMeta.setAppVersion(appElement.getVersion());
   }

   /**
    * Writes the name and description for one locale into the locale-specific design row.
    */
   protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
      super.setDesignMetaL(localeId, designMetaL);
      DesignAppMetaL designAppMetaL = (DesignAppMetaL)designMetaL;
      designAppMetaL.setName(this.getName().getItem(localeId));
      designAppMetaL.setDescription(this.getAppElement().getDescription().getItem(localeId));
   }

   protected void fillTermRes() {
      // No extra behavior; it only delegates to the base class.
      super.fillTermRes();
   }

   public void fillTermRes(Map<String, Map<String, Object>> map) {
      // A null or empty map does nothing. Otherwise the entries are copied into a Map<String,
      // Object> to fit the builder's signature, and the values are not copied.
      if (map != null && !map.isEmpty()) {
         Map<String, Object> res = new HashMap<>(map.size());
         for (Map.Entry<String, Map<String, Object>> item : map.entrySet()) {
            res.put(item.getKey(), item.getValue());
         }
         DomainModelType domainModel = DomainModelType.getDomainModelType(this.getModelType(), false);
         AppTermItemBuilder builder = new AppTermItemBuilder(new DomainModelBinder(domainModel));
         builder.rebuilderResouces(this, null,res);
      }

   }

   /**
    * Term builder for applications; it keeps its own reference to the binder so it can resolve the
    * entity type of each nested object.
    */
   static class AppTermItemBuilder extends AppLangItemBuilder {
      private DcBinder binder;
      public AppTermItemBuilder(DcBinder binder) {
         super(binder);
         this.binder = binder;
      }

      @Override
      public  void rebuildRes(Object currentEntity, String parentId, IDataEntityType currentEntityType, Map<String, Object> localeItems){
         if (currentEntityType == null) {
            return;
         }else {
            for (IDataEntityProperty p : currentEntityType.getProperties()) {
               String Id = parentId + "." + p.getName();
               Object val = p.getValue(currentEntity);
               if (p instanceof ISimpleProperty) {
                  if (val instanceof ILocaleValue && ((ILocaleValue) val).size() > 0) {
                     Map<String, String> value = (Map<String, String>) localeItems.get(Id);
                     Map<String, String> oldLocale = (Map<String, String>) val;
                     if (localeItems.get(Id) != null) {
                        oldLocale.putAll(value);
                        p.setValue(currentEntity, LocaleString.fromMap(oldLocale));
                     }

                  }

               } else if (p instanceof IComplexProperty) {
                  // Nested objects recurse with their own path and no base entity.
                  rebuilderResouces(val, Id, null,localeItems);
               } else {
                  // Any property that is neither simple nor complex is treated as a list; a null
                  // list is skipped.
                  List<?> listValue = (List<?>) val;
                  if (listValue == null) {
                     continue;
                  }
                  // objId is set only for AppFunctionPackets and AppMenus items, so items of any
                  // other collection keep a null id and are skipped.
                  String objId = null;
                  for (Object objVal : listValue) {
                     if ("AppFunctionPackets".equals(p.getName())) {
                        AppFunctionPacketElement func = (AppFunctionPacketElement) objVal;
                        objId = func.getId();
                     } else if ("AppMenus".equals(p.getName())) {
                        AppMenuElement menu = (AppMenuElement) objVal;
                        objId = menu.getId();
                     }
                     if (StringUtils.isNotBlank(objId) && objVal != null) {
                        // Each item's path includes its id, for example
                        // "AppMetadata.AppMenus.<menuId>.Name", so translations target one
                        // specific menu or packet.
                        rebuilderResouces(objVal, parentId + "." + p.getName() + "." + objId,null,localeItems);
                     }
                  }
               }
            }
         }
      }
      @Override
      protected void rebuilderResouces(Object currentEntity, String parentId, Object baseEntity, Map<String, Object> localeItems) {
         // A null entity ends the recursion. Otherwise shouldCompare picks either the base-aware
         // overload or the plain walk above.
         if (currentEntity == null) {
            return;
         } else {
            IDataEntityType currentEntityType = this.binder.getDataEntityType(currentEntity);
            if (this.shouldCompare(currentEntityType, baseEntity)) {
               this.rebuildRes(currentEntity, parentId, baseEntity, currentEntityType,localeItems);
            } else {
               this.rebuildRes(currentEntity, parentId, currentEntityType,localeItems);
            }
         }
      }


      @Override
      public void rebuilderResouces(Object currentEntity, Object baseEntity, Map<String, Object> localeItems) {
         if (currentEntity != null) {
            // The root path is the simple class name, which yields the "AppMetadata." prefix that
            // getLocaleItems matches.
            String parentId = currentEntity.getClass().getSimpleName();
            this.rebuilderResouces(currentEntity, parentId, baseEntity,localeItems);
         }
      }
   }


}
