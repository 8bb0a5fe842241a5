/*
 * Serves read-only diagnostic views of platform metadata, with every public method first calling
 * hasRight, which passes when the metadata.debug system property is true or the current user is an
 * administrator and otherwise returns a JSON error message. The designer path reads design-time
 * form metadata, picks the mobile bill or mobile list builder from the requested property and
 * returns a JSON bundle for the designer. Other methods render runtime form and entity metadata as
 * diff XML, read entries from local caches by reflection or from the distributed cache by method
 * name, report jar manifests and class locations on the class path, and compare form controls with
 * entity fields. The isDebug flag is the only mutable state, set in the constructor and refreshed
 * by a configuration listener.
 */
package kd.bos.service.metadata;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.WriteBackRuleCache;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mservice.form.ExceptionHandler;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.ExceptionUtils;

/**
 * @Description 调试元数据服务
 **/
public class DebugMetadataServiceImpl implements DebugMetadataService{

	/**
	 * Property name used for mobile bill layouts; convertDesignerMetaType maps both MobileFormAp
	 * and MobileBillFormAp to it, and getDesignerMetadata uses it to choose the two-part context
	 * and the bill builder.
	 */
	private static final String MOB_META = "MobMeta";
	private static final String FORM_META = "formmeta";
	private static final String ENTITY_META = "entitymeta";
	private static final String ITEMS = "Items";
	private static final String LANGUAGE = "language";
	private static final String VALUE = "value";
	private static final String CONTEXT = "context";
    private static final String BOS_MSERVICE_FORM = "bos-mservice-form";
	private static Log log = LogFactory.getLog(DebugMetadataServiceImpl.class);
	/**
	 * When true, hasRight admits any user; it is set from the metadata.debug system property and
	 * rewritten by the listener registered in the constructor, so it cannot be final.
	 */
	private boolean isDebug = false;
    private static String METADATADEBUG = "metadata.debug";

	public DebugMetadataServiceImpl() {
	    
		// An absent property falls back to "false", and parseBoolean yields true only for "true"
		// in any letter case.
		isDebug = Boolean.parseBoolean(System.getProperty(METADATADEBUG, "false"));
		
		ConfigurationUtil.observeChange(METADATADEBUG, new ConfigurationChangeListener() {
			@Override
			public void onChange(Object key, Object newValue) {
				// Re-reads the system property instead of using newValue; if the property is then
				// missing, parseBoolean(null) gives false and debug mode is switched off.
				isDebug = Boolean.parseBoolean(System.getProperty(METADATADEBUG));
			}
		});
	}
	
    /**
     * Maps a designer template type to the property name read from the form's root item: both
     * mobile form templates become MobMeta, MobileListFormAp becomes MobListMeta, and any other
     * value passes through unchanged. A null templateType throws NullPointerException, since a
     * switch on a null string does.
     */
    private String convertDesignerMetaType(String templateType) {

		String result = templateType;
		switch (templateType) {
		case "MobileFormAp":
		case "MobileBillFormAp":
			result = MOB_META;
			break;
		case "MobileListFormAp":
			result = "MobListMeta";
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Resolves the form number to its id, reads design-time metadata in the requested language and
	 * builds its designer map. A mobile form model requested as MobMeta is returned directly;
	 * otherwise the root form item supplies the stored layout under the property name, a builder
	 * turns it into designer data, and the designer params, property name and entity metadata are
	 * added before serializing.
	 */
	@Override
	public String getDesignerMetadata(String formId, String designerMetaType, String lang) {
		if(!hasRight())
        {
            return getUnauthorizedMsg();
        }
		String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
		String propertyName = convertDesignerMetaType(designerMetaType);
		MetadataReader reader = new MetadataReader(false, lang);
		
		AbstractMetadata metadata = reader.readMeta(id, OrmUtils.getDataEntityType(DesignFormMeta.class));
		
		Map<String, Object> content = metadata.buildDesignMeta(lang);

		// A MobileFormModel already holds the mobile layout in its designer map, so it is returned
		// without going through the bill builder.
		if (MOB_META.equals(propertyName) && "MobileFormModel".equals(content.get("modelType")))
	     {
	        return SerializationUtils.toJsonString(content);
	     }
		
		Map<String, Object> formMeta = (Map<String, Object>) content.get(FORM_META);
		Map<String, Object> entityMeta = (Map<String, Object>) content.get(ENTITY_META);
		List<Map<String, Object>> items = (List<Map<String, Object>>) formMeta.get(ITEMS);
		// The first form item is taken as the root layout, so Items must not be empty; its Id
		// becomes the designer itemId and its entry under propertyName holds the stored layout
		// map.
		Map<String, Object> formAp = items.get(0);
		String itemId = (String) formAp.get("Id");
		
		Map<String, Object> param = new HashMap<>(2);
		param.put(VALUE, formAp.get(propertyName));
		param.put(LANGUAGE, content.get(LANGUAGE));
		
		// For MobMeta the context is a two-element list of form items then entity items, which
		// loadDataMobMeta reads by index 0 and 1; every other property gets only the entity items
		// list.
		if(MOB_META.equals(propertyName))
		{
			List<Object> context = new ArrayList<>(2);
			items = (List<Map<String, Object>>) formMeta.get(ITEMS);
			context.add(items);
			context.add(entityMeta.get(ITEMS));
			param.put(CONTEXT, context);
		}
		else{
			param.put(CONTEXT, entityMeta.get(ITEMS));
		}
		
		Map<String, Object> tMap;
		// Any property other than MobMeta goes to loadDataMobListMeta, which builds a layout only
		// for MobListMeta and otherwise returns an empty map.
		if(MOB_META.equals(propertyName))
		{
			tMap = loadDataMobMeta(param.get(CONTEXT), propertyName, param.get(VALUE), param.get(LANGUAGE).toString());
		}
		else
		{
			tMap = loadDataMobListMeta(param.get(CONTEXT), propertyName, param.get(VALUE), param.get(LANGUAGE).toString());
		}
		
		Map<String, Object> params = new HashMap<>(3);

		params.put("itemId", itemId);
		params.put("metaType", FORM_META);
				
		// These entries are added after the builder returns, so they are present even when it
		// returned an empty map.
		tMap.put("designerparams", params);
		
		tMap.put("designer", propertyName);
		tMap.put(ENTITY_META, entityMeta);
		
		return SerializationUtils.toJsonString(tMap);
	}
	
	/**
	 * Expects the two-element context list; anything else yields an empty map. Entity items at
	 * index 1 are wrapped in a map typed EntityMetadata for deserialization, and the first form
	 * item supplies the id and a key with _mob appended, so key bill becomes bill_mob.
	 */
	private Map<String, Object> loadDataMobMeta(Object context,  String propertyName,  Object value,  String lang)
    {
        Map<String, Object> tMap;
        if (context instanceof List) {
            Map<String, Object> entityMeta = new HashMap<>();

            entityMeta.put(ITEMS, ((List<Object>)context).get(1));
            entityMeta.put("_Type_", "EntityMetadata");

            Map<String, Object> formmeta = null;
            // A non-map value leaves formmeta null, which createMobFormMetadataMobBill rejects
            // through Objects.requireNonNull.
            if (value instanceof Map) {
                formmeta = (Map<String, Object>)value;
            }
            Map<String, Object> item = (Map<String, Object>)((List<Object>)((List<Object>)context).get(0)).get(0);

            String id = (String)item.get("Id");
            String key = item.get("Key") + "_mob";

            tMap = createMobFormMetadataMobBill(id, key, formmeta, entityMeta, lang);
        }
        else {
            tMap = new HashMap<>();
        }
        return tMap;
    }

    /**
     * Deserializes both maps with one serializer bound to the MobileBillFormModel domain model,
     * overrides the form's id, key and language, then binds the form to the entity so the entity
     * tree and designer controls can be built from them.
     */
    private Map<String, Object> createMobFormMetadataMobBill(String id, String key, Map<String, Object> srcFormmeta, Map<String, Object> srcEntityMeta, String lang)
    {
    	DomainModelBinder binder = new DomainModelBinder(DomainModelType.getDomainModelType("MobileBillFormModel"));
        FormMetadata formMeta = null;
        Objects.requireNonNull(srcFormmeta);

        DcJsonSerializer ser = new DcJsonSerializer(binder);
        formMeta = (FormMetadata)ser.deserializeFromMap(srcFormmeta, null);
        formMeta.setId(id);
        formMeta.setKey(key);
        formMeta.getRootAp().setLanguage(lang);

        EntityMetadata entityMeta = (EntityMetadata)ser.deserializeFromMap(srcEntityMeta, null);

        // The entity metadata id and the form's entity id both come from the root entity, so
        // bindEntityMetadata joins the form to that same entity.
        entityMeta.setId(entityMeta.getRootEntity().getId());
        formMeta.setEntityId(entityMeta.getRootEntity().getId());

        formMeta.bindEntityMetadata(entityMeta);

        Map<String, Object> tMap = new HashMap<>(8);
        // entityreadonly, islayout and isPC are fixed values for this builder: read-only entity,
        // layout mode, not a PC form.
        tMap.put("entityreadonly", Boolean.valueOf(true));

        tMap.put("entitytree", entityMeta.buildDesgnerTree());
        tMap.put("id", formMeta.getId());

        // The inherit flag is switched on only after deserialization, so it applies only to the
        // serializeToMap calls that follow.
        binder.setWriteInheritFlag(true);
        tMap.put(ENTITY_META, ser.serializeToMap(entityMeta, null));
        tMap.put("ui", formMeta.builderDesgnerControls());
        tMap.put(FORM_META, ser.serializeToMap(formMeta, null));

        tMap.put("islayout", Boolean.valueOf(true));
        tMap.put("isPC", Boolean.valueOf(false));

        return tMap;
    }

    /**
     * Builds a result only when propertyName is MobListMeta. For any other property with a map
     * value it copies the Name of the first context item onto the first entry of the value's Items
     * list, changing the caller's layout map in place, yet still returns an empty map.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> loadDataMobListMeta(Object context, String propertyName, Object value, String lang)
    {
        Map<String, Object> formmeta = null;
        boolean isMob = "MobListMeta".equals(propertyName);
        Map<String, Object> tMap = new HashMap<>();
        if ((value instanceof Map)) {
            if (!isMob)
            {
                Map<String, Object> mapName = (Map<String, Object>)value;

                String billName = (String)((List<Map<String, Object>>)context).get(0).get("Name");
                ((List<Map<String, Object>>)mapName.get(ITEMS)).get(0).put("Name", billName);
                formmeta = mapName;
            }
            else {
                formmeta = (Map<String, Object>)value;
            }
        }
        // For MobListMeta a non-map value reaches createMobFormMetadataMobList as null and fails
        // its null check.
        if (isMob)
        {

            tMap = createMobFormMetadataMobList(formmeta, (List<Map<String, Object>>)context, lang);
        }

        return tMap;
    }

    /**
     * Deserializes the list layout with the MobileListModel domain model and builds the designer
     * controls; the entity tree comes straight from the context list rather than from entity
     * metadata. A null or empty context leaves name empty and entityId null.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> createMobFormMetadataMobList(Map<String, Object> srcFormmeta, List<Map<String, Object>> context, String lang)
    {
    	DomainModelBinder binder = new DomainModelBinder(DomainModelType.getDomainModelType("MobileListModel"));
        FormMetadata formMeta = null;

        String name = "";
        String entityId = null;
        if ((context != null) && (!context.isEmpty())) {
            Map<String, Object> curItem = context.get(0);
            name = (String)curItem.get("Name");
            entityId = (String)curItem.get("Id");
        }
        Objects.requireNonNull(srcFormmeta);

        DcJsonSerializer ser = new DcJsonSerializer(binder);
        formMeta = (FormMetadata)ser.deserializeFromMap(srcFormmeta, null);

        formMeta.createIndex();
        formMeta.getRootAp().setLanguage(lang);
        Map<String, Object> tMap = new HashMap<>(8);
        tMap.put("entityreadonly", Boolean.valueOf(true));
        tMap.put("entitytree", EntityMetadataUtil.getlistFieldTree(context));

        tMap.put("id", formMeta.getId());
        tMap.put("ui", formMeta.builderDesgnerControls());

        // Set after deserialization so only the following serializeToMap call writes with the
        // inherit flag.
        binder.setWriteInheritFlag(true);
        tMap.put(FORM_META, ser.serializeToMap(formMeta, null));
        tMap.put("islayout", Boolean.valueOf(true));
        tMap.put("isPC", Boolean.valueOf(false));

        return tMap;
    }
	
	/**
	 * Converts the entity number to an id, reads its runtime metadata and renders it as diff XML
	 * with a serializer for the metadata's own model type.
	 */
	@Override
	public String getEntityMetadata(String entiyId) {
		if(!hasRight())
		{
			return getUnauthorizedMsg();
		}
		String id = MetadataDao.getIdByNumber(entiyId, MetaCategory.Entity);
		
		AbstractMetadata metadata = MetadataDao.readRuntimeMeta(id, MetaCategory.Entity);

    	MetadataSerializer serializer = new MetadataSerializer(metadata.getModelType());

        return serializer.buildDiffXml(metadata, null,false);
	}
	
	/**
	 * Same steps as getEntityMetadata, but the number is resolved and read in the Form category.
	 */
	@Override
	public String getFormMetadata(String formId) {
		if(!hasRight())
		{
			return getUnauthorizedMsg();
		}
		String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
		
		AbstractMetadata metadata = MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
		
    	MetadataSerializer serializer = new MetadataSerializer(metadata.getModelType());

        return serializer.buildDiffXml(metadata, null, false);
	}

	/**
	 * A blank operKey returns all operations of the entity; otherwise only the operation named by
	 * operKey, both as JSON.
	 */
	@Override
	public String getEntityOperateFromCache(String number, String operKey){
	    if(!hasRight())
        {
            return getUnauthorizedMsg();
        }
	    if (StringUtils.isBlank(operKey)) {
	        return SerializationUtils.toJsonString(EntityMetadataCache.getDataEntityOperate(number));
	    } else {
	        return SerializationUtils.toJsonString(EntityMetadataCache.getDataEntityOperate(number, operKey));
	    }
	}
	
	/**
	 * 在类路径中查找第一个名称包含 jarname 的 jar，返回其 MANIFEST 内容和路径
	 */
	@Override
	public String getJarInfo(String jarname)  {
		if(!hasRight())
		{
			return getUnauthorizedMsg();
		}
		// Class path entries are scanned in order and the first whose path contains jarname as a
		// substring wins, so a short name can match an unintended jar listed earlier.
		String findJarname = null;
		String ret = null;
		try {
			String jars = System.getProperty("java.class.path");
			String separator = System.getProperty("path.separator");
			String[] jarArray = jars.split(separator);
			for (String jarFileName : jarArray) {
				if(jarFileName.contains(jarname)) {
					findJarname = jarFileName;
					break;
				}
				
			}
			
			// When nothing matches, ret stays null and the reply is the app name followed by
			// ":null".
			if(jarname != null && findJarname != null)
			{
				try(JarFile jarFile = new JarFile(findJarname))
				{
				Enumeration<JarEntry> jarEntrys = jarFile.entries();
				while (jarEntrys.hasMoreElements()) {
				// 目录
				JarEntry jarEntry = jarEntrys.nextElement();
				if(jarEntry.isDirectory())
				{	
				 continue;
				}
				else if(JarFile.MANIFEST_NAME.equals(jarEntry.getName()))
				{
					// Manifest lines are joined with no separator, then the jar path is appended
					// between <br> tags with each backslash replaced by **.
					InputStream in = jarFile.getInputStream(jarEntry);
					BufferedReader br = new BufferedReader(new InputStreamReader(in));
					String s = "";
					StringBuilder sb = new StringBuilder();
					while((s=br.readLine())!=null){
					   sb.append(s);
					}
					sb.append("<br>").append("p:").append(findJarname.replaceAll("\\\\","**")).append("<br>");
					ret = sb.toString();
					break;
				}
				}
				}
			}
		} catch (IOException e) {
			// An IOException from opening or reading the jar is rethrown unchecked.
			throw new RuntimeException(e);
		}
		
		return Instance.getAppName() + ":" + ret;
	}

	/**
	 * Turns the class name into a resource path, loads the class, and reports its class loader and
	 * the URL that loader resolves for the path, prefixed with the app name. Null or empty names,
	 * any Throwable (logged) and an empty result all return an empty string.
	 */
	@Override
	public String getClassUrl(String className) {
		if(!hasRight())
		{
			return getUnauthorizedMsg();
		}
		StringBuffer sb = new StringBuffer();
		try {
			if(className == null || className.length() <= 0)
			{
				return "";
			}
			
			// Dots become slashes, so a.b.C becomes a/b/C.class; a trailing /class segment is
			// turned back into the .class suffix instead of gaining a second one.
			String classPath = className.replaceAll("\\.", "/");
			if (classPath.endsWith("/class")) {
				classPath = classPath.substring(0, classPath.length() - "/class".length()) + ".class";
			} else {
				classPath += ".class";
			}
			
			ClassLoader cl = null;
			Class clazz = Class.forName(className);
			if (clazz != null) {
				cl = clazz.getClassLoader();
				// Bootstrap classes report a null loader, so the system class loader is used for
				// the resource lookup.
				if (cl == null)
					cl = ClassLoader.getSystemClassLoader();

				sb.append("Class Loader: " + cl + " <br>");
				URL url = cl.getResource(classPath);
				if (url != null) {
					// Slashes in the URL are written as ** in the output.
					sb.append("p: "+url.toString().replaceAll("/", "**") + " <br>");
				}
			}
			if (sb.length() <= 0)
				return "";
			return Instance.getAppName() + ":" + sb.toString();
		}
		catch(Throwable e)
		{
			log.error(e);
		}
		return "";
	}
	
	/**
	 * Invokes a static method by name on a local cache class through reflection; getFormConfig,
	 * getRootControl and getAllEntityRules go to FormMetadataLocalCache, all other names to
	 * EntityMetadataLocalCache. getDataEntityOperate takes two String params and returns a map
	 * sent as JSON, the two entity-type methods return a type rendered by EntityItemTypes, and any
	 * other method must take one String and return a String.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public String getMetaByLocalCache(String methodName, Object[] params)
	{
		if(!hasRight())
		{
			return getUnauthorizedMsg();
		}
		String ret = "";
		try {
			Class<?> metaLocalCache = null;
			//动态设置需要反射的类
			if(isFormMethodName(methodName)) {
				metaLocalCache = Class.forName("kd.bos.form.FormMetadataLocalCache");
			} else {
				metaLocalCache = Class.forName("kd.bos.entity.EntityMetadataLocalCache");
			}
			if("getDataEntityOperate".equals(methodName)) {
				Method method = metaLocalCache.getDeclaredMethod(methodName, String.class,String.class);
				// setAccessible lets the call reach methods that are not public; the null target
				// works because the methods are invoked as static.
				method.setAccessible(true);
				Map<String,Object> map = (Map<String, Object>) method.invoke(null,params[0], params[1]);
				ret = SerializationUtils.toJsonString(map);
			}
			else if("getDataEntityType".equals(methodName) || "getRefDataEntityType".equals(methodName)) {
				Method method = metaLocalCache.getDeclaredMethod(methodName, String.class);
				method.setAccessible(true);
				IDataEntityType type = (IDataEntityType) method.invoke(null,params[0]);
				// A null type leaves the reply as the empty string.
				if(type != null) {
					ret = EntityItemTypes.toJsonString(type);
				}
			} else {
				//动态设置需要反射的方法
				Method method = metaLocalCache.getDeclaredMethod(methodName, String.class);
				method.setAccessible(true);
				ret = (String) method.invoke(null,params[0]);
			}

		} catch (ClassNotFoundException | NoSuchMethodException | SecurityException |IllegalAccessException | InvocationTargetException e) {
			// Reflection failures, including an exception thrown inside the invoked method, are
			// rethrown as KDException carrying the full stack trace text.
			String msg = ExceptionUtils.getExceptionStackTraceMessage(e);
			throw new KDException(e, BosErrorCode.cannotLoadBeanClass, new Object[] {
					msg });
		}
		return ret;
	}

	/**
	 * Reads the raw cached string from the distributed cache; the method name picks the runtime
	 * metadata type and the second key, which is the same number as the first, a fixed key such as
	 * _formrules, CtrlType or netCtrl, null for permission items, or params[1] for
	 * getDataEntityOperate. An unknown method name returns an empty string.
	 */
	@Override
	public String getMetaByRedisCache(String method, Object[] params) {
		if(!hasRight())
		{
			return getUnauthorizedMsg();
		}
		String ret = "";
		switch (method) {
			case "getFormConfig":
				ret = MetaCacheUtils.getDistributeCache((String)params[0], (String)params[0],RuntimeMetaType.Config.getValue());
				break;
			case "getRootControl":
				ret = MetaCacheUtils.getDistributeCache((String)params[0],(String)params[0],RuntimeMetaType.Form.getValue());
				break;
			case "getAllEntityRules":
				ret = MetaCacheUtils.getDistributeCache((String)params[0],"_formrules",RuntimeMetaType.Rule.getValue());
				break;
			case "getDataEntityType":
				ret = MetaCacheUtils.getDistributeCache((String)params[0],(String)params[0], RuntimeMetaType.Entity.getValue());
				break;
			case "getRefDataEntityType":
				ret = MetaCacheUtils.getDistributeCache((String)params[0],(String)params[0],RuntimeMetaType.Entity.getValue());
				break;
			case "getPermissionControlType":
				ret = MetaCacheUtils.getDistributeCache((String)params[0],"CtrlType",RuntimeMetaType.PermissionControlType.getValue());
				break;
			case "getPermissionItems":
				ret = MetaCacheUtils.getDistributeCache((String)params[0],(String)null,RuntimeMetaType.PermissionItems.getValue());
				break;
			case "getNetCtrlOperate":
				ret = MetaCacheUtils.getDistributeCache((String)params[0],"netCtrl",RuntimeMetaType.NetCtrlOperate.getValue());
				break;
			case "getDataEntityOperate":
				ret = MetaCacheUtils.getDistributeCache((String)params[0],(String)params[1],RuntimeMetaType.Operate.getValue());
				break;
			default:
				break;
		}
		return ret;
	}

	/**
	 * Only these three names route getMetaByLocalCache to the form cache class; the list is
	 * rebuilt on each call.
	 */
	private boolean isFormMethodName(String methodName) {
		List<String> forms = new ArrayList<String>();
		forms.add("getFormConfig");
		forms.add("getRootControl");
		forms.add("getAllEntityRules");
		return forms.contains(methodName);
	}

	/**
	 * Delegates to MetadataReader for the given app numbers; any exception is turned into the
	 * error action map from ExceptionHandler and returned as JSON rather than thrown.
	 */
	@Override
	public String getCheckFormInfoList(String appnumbers) {
		if(!hasRight())
		{
			return getUnauthorizedMsg();
		}
		try {
			MetadataReader reader = new MetadataReader();
			List<Map<String, Object>> infos = reader.doReadCheckFormInfoList(appnumbers);
			return SerializationUtils.toJsonString(infos);
		} catch (Exception e) {
			Map<String, Object> action = ExceptionHandler.HandlerErr(e, "getCheckFormInfoList");
			return SerializationUtils.toJsonString(action);
		}
	}
	
	/**
	 * Compares a form with its entity in both directions: each FieldAp whose field id has no
	 * entity item, and each entity Field with no form control of the same id, adds an entry with
	 * key, id and a message. If the entity cannot be read, the list holds one entry with the
	 * entity id and the exception message and no comparison is done.
	 */
	private List<Map<String, Object>> getFormAndEntityMetadataDiff(FormMetadata formmeta) {
		List<Map<String, Object>> lstInfo = new ArrayList<>();
		EntityMetadata entitymeta = null;
		try {
			entitymeta = (EntityMetadata) MetadataDao.readRuntimeMeta(formmeta.getEntityId(), MetaCategory.Entity);
		} catch (Exception e) {
			log.error(e);
			Map<String, Object> itemInfo = new HashMap<>();
			itemInfo.put("id", formmeta.getEntityId());
			itemInfo.put("message", e.getMessage());
			lstInfo.add(itemInfo);
			return lstInfo;
		}
		List<ControlAp<?>> formItems = formmeta.getItems();
		for (ControlAp<?> formItem : formItems) {
			if (formItem instanceof FieldAp) {				
				String id =((FieldAp) formItem).getFieldId();
				String key = ((FieldAp) formItem).getKey();	
				EntityItem<?> entityitem = entitymeta.getItemById(id);
				if (entityitem == null) {
					Map<String, Object> itemInfo = new HashMap<>();
					itemInfo.put("key", key);
					itemInfo.put("id", id);
					itemInfo.put("message", String.format("%s的实体元数据中丢失了字段属性(%s),可能被写入到原单了", formmeta.getKey(),key));
					lstInfo.add(itemInfo);
				}
			}
		}
		List<EntityItem<?>> entityItems =entitymeta.getItems();
		for(EntityItem<?> entityItem :entityItems)
		{
			if(entityItem instanceof Field)
			{
				String id =((Field) entityItem).getId();
				String  key= ((Field) entityItem).getKey();
	
				ControlAp<?> formitem = formmeta.getItem(id);
				if(formitem==null)
				{
					Map<String, Object> itemInfo = new HashMap<>();
					itemInfo.put("key", key);
					itemInfo.put("id", id);
					itemInfo.put("message", String.format("%s的表单元数据中丢失了字段控件(%s)", formmeta.getKey(),key));
					lstInfo.add(itemInfo);
				}
			}
		}
		return lstInfo;
	}
		
	/**
	 * Takes forms from the comma-separated number list or, when number is blank, from
	 * MetadataDao.getAllExts for the comma-separated types (just "2" when type is blank) and the
	 * day argument. Each non-blank number is resolved, read as runtime form metadata and compared,
	 * and only forms with differences are reported, with number, master id and id.
	 */
	@Override
	public String getFormAndEntityMetadataDiff(String number, String type,String day) {
		if(!hasRight())
		{
			return getUnauthorizedMsg();
		}
		List<Map<String, Object>> ret = new ArrayList<>();
		List<String> forms = null;
		if (StringUtils.isNotBlank(number)) {
			String[] array= StringUtils.split(number, ",");
			forms =Arrays.asList(array);
		} else {
			
			List<String> types = new ArrayList<>();
			if (StringUtils.isNotBlank(type)) {
				String[] arraytype= StringUtils.split(type, ",");
				types =Arrays.asList(arraytype);
			}
			else {
				types.add("2");
			}
			forms = MetadataDao.getAllExts(types,day);
		}
		for(String form : forms)
		{
			if(StringUtils.isNotBlank(form))
			{
				Map<String, Object> mapInfo = new HashMap<>();
				String formId = MetadataDao.getIdByNumber(form, MetaCategory.Form);
				FormMetadata formmeta = (FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
				List<Map<String, Object>> lstInfo  = getFormAndEntityMetadataDiff(formmeta);
				if(!lstInfo.isEmpty())
				{
					mapInfo.put("error", lstInfo);
					mapInfo.put("number", form);
					mapInfo.put("masterid", formmeta.getMasterId());
					mapInfo.put("id", formmeta.getId());
					ret.add(mapInfo);
				}
			}
		}
		return SerializationUtils.toJsonString(ret);
	}

	/**
	 * Type cr in any letter case loads a debug convert rule, wr a write-back rule, with cacheType
	 * passed through; any other type returns a plain text message rather than JSON.
	 */
	@Override
	public String getBotpRule(String ruleId, String type, String cacheType) {
		if(!hasRight())
		{
			return getUnauthorizedMsg();

		}
		if(StringUtils.equalsIgnoreCase(type, "cr"))
		{
			return ConvertRuleCache.loadDebugRule(ruleId, cacheType);
		}
		else if(StringUtils.equalsIgnoreCase(type, "wr"))
		{
			return WriteBackRuleCache.loadDebugRule(ruleId,cacheType);
		}
		else {
			return "type only can be 'cr' or 'wr'";
		}
	}

	/**
	 * Loads the app metadata by id through the cache helper with the flag true and serializes it
	 * to JSON.
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	@Override
	public String getAppMetadataByID(String appID) {
		
		if(!hasRight()) {
			
			return getUnauthorizedMsg();
		}
		AppMetadata appMetadataById = AppMetaServiceHelper.loadAppMetadataFromCacheById(appID, true);
		return AppMetaServiceHelper.serializeToJSONString(appMetadataById,null);
	}
	
	/**
	 * Access is granted when debug mode is on or the current user is an administrator. The admin
	 * lookup runs even in debug mode, so the request context must hold a numeric user id or
	 * Long.parseLong throws.
	 */
	private boolean hasRight() {
		boolean isAdmin = PermissionServiceHelper.isAdminUser(Long.parseLong(RequestContext.get().getUserId()));
            if (!isDebug && !isAdmin) {
                return false;
        }
        return true;
	}
	
	/**
	 * The key is literally "error:" with its trailing colon, so clients must match that exact key;
	 * the text is localized through ResManager.
	 */
	private String getUnauthorizedMsg() {
		Map<String, Object> map = new HashMap<>();
		map.put("error:", ResManager.loadKDString("未经授权的访问。 ", "DebugMetadataServiceImpl_1", BOS_MSERVICE_FORM, new Object[0]));
		return SerializationUtils.toJsonString(map);
	}
	
}
