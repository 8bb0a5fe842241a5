/*
 * Supplies form runtime metadata: form and list configs, the root control tree, single controls,
 * entity rules, operations, list, toolbar and filter definitions, and header field lists. Most
 * getters follow one path: look in FormMetadataLocalCache, on a miss ask MetadataService,
 * deserialize, store the result and return it. In the list-style getters a blank service answer
 * becomes an empty map, an empty list or null, and that answer is not stored. getFormConfig also
 * blocks guest users and reloads once when the config version is stale. Operations are built
 * through FormOperateTypes or by creating the named web API class.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.operate.IOperate;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.EntityBR;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.list.QingView;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;

class FormMetadataProvide implements IFormMetadataProvide {

	private static final String CONFIG = "Config";
	private static final String FILTER = "Filter";
    private static final String QINGVIEW2 = "qingview";
	private static final String TOOL_BAR = "ToolBar";
    private static final String LIST = "List";
    /**
     * Shared by every method; each local-cache miss, and every call to the uncached methods, goes
     * to this service.
     */
    private MetadataService metadataService = ServiceFactory.getService(MetadataService.class);

    private static final String BOSFORMCORE = "bos-form-core";
    
    @Override
    public FormConfig getFormConfig(String formId) {
        // The local cache holds raw JSON text and null means not cached yet. Whatever the service
        // returns, even an empty string, is passed to putFormConfig before the emptiness check.
        String strConfig = FormMetadataLocalCache.getFormConfig(formId);
        if (strConfig == null) {
            strConfig = metadataService.loadFormConfig(formId);
            FormMetadataLocalCache.putFormConfig(formId, strConfig);
        }
        // This check sits outside the try, so a missing config surfaces as metaNotFound with just
        // the form id and the localized text, not the wrapped format used below.
        if (StringUtils.isEmpty(strConfig)) {
            throw new KDException(BosErrorCode.metaNotFound, new Object[]{formId + ResManager.loadKDString("运行期元数据不存在", "FormMetadataProvide_0", BOSFORMCORE, new Object[0])});
        }
        try {
            FormConfig formConfig = toFormConfig(strConfig);
            //guest用户处理
            if ("-1".equals(RequestContext.get().getUserId())) {
				
	            PermissionControlType permControlType = EntityMetadataCache.getPermissionControlType(formConfig.getEntityTypeId());

				if(permControlType==null || !permControlType.isAnonymousUserControl()) {
		            throw new KDException(BosErrorCode.oAuthSecurity, 
		            		new Object[]{ResManager.loadKDString("guest用户没有访问权限", "FormMetadataProvide_2", BOSFORMCORE, new Object[0])});
	            }
            }
            
            //元数据不一致时，尝试刷新一次
            String version = metadataService.getRuntimeMetadataVersion(formId);
			// When the service's runtime version differs from the one inside the parsed config,
			// the service cache for the form is dropped and the config is loaded and parsed again.
			// There is no second comparison, so the reloaded config is returned whatever version
			// it carries.
			if(!version.equals(formConfig.getVersion())) {
				metadataService.removeCache(formId);
				strConfig = metadataService.loadFormConfig(formId);
				formConfig = toFormConfig(strConfig);
			}
            
            return formConfig;
        } catch (Exception e) {
            String msg = String.format("error:%s,formid:%s,formconfig:%s", e.getMessage(), formId,  strConfig);
            throw new KDException(BosErrorCode.metaNotFound, new Object[]{msg});
        }
    }

    @SuppressWarnings("deprecation")
	public FormConfig toFormConfig(String strConfig){
        FormConfig formConfig;
        try {
            formConfig = ControlTypes.fromJsonStringToObj(strConfig);
        }catch (Exception e){
            formConfig = SerializationUtils.fromJsonString(strConfig, FormConfig.class );
        }
        return formConfig;
    }
    
    @Override
    public FormRoot getRootControl(String formId) {
        String formMetaStr = FormMetadataLocalCache.getRootControl(formId);
        if (formMetaStr == null) {
            formMetaStr = metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.Form.getValue(), formId);
            if (StringUtils.isBlank(formMetaStr)) {
                throw new KDException(BosErrorCode.metaNotFound, new Object[]{formId + ResManager.loadKDString("运行期元数据不存在", "FormMetadataProvide_0", BOSFORMCORE, new Object[0])});
            } else {
                FormMetadataLocalCache.putRootControl(formId, formMetaStr);
            }
        } else if (StringUtils.isBlank(formMetaStr)) {
            // Only non-blank service text is ever stored above, so a blank cache entry is reported
            // as a damaged cache rather than missing metadata.
            throw new KDException(BosErrorCode.metaNotFound, new Object[]{formId + ResManager.loadKDString("运行期元数据缓存被破坏", "FormMetadataProvide_1", BOSFORMCORE, new Object[0])});
        }
        return (FormRoot) ControlTypes.fromJsonString(formMetaStr);
    }

    @Override
    public <T extends Control> T getControl(String formId, String key) {
        // Single controls bypass the local cache and are fetched by control key on each call. The
        // cast to T is unchecked, so a wrong T fails only where the caller uses the result.
        String formMetaStr = metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.Control.getValue(), key);
        return (T) ControlTypes.fromJsonString(formMetaStr);
    }


    @SuppressWarnings({"rawtypes","deprecation"})
	@Override
    public Map<String, List<AbstractRule>> getAllEntityRules(String formId) {
        String formRulesStr = FormMetadataLocalCache.getAllEntityRules(formId);
        if (formRulesStr == null) {
            // Rules for the whole form come from the fixed key "_formrules" of the Rule meta type.
            formRulesStr = metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.Rule.getValue(), "_formrules");
            if (formRulesStr == null) {
                // Storing "" instead of null marks the form as checked, so a form without rules is
                // not requested from the service again while the entry stays cached.
                formRulesStr = "";
            }
            FormMetadataLocalCache.putAllEntityRules(formId, formRulesStr);
        }

        // The map is rebuilt from the cached JSON on every call, keyed by each EntityBR key with a
        // new list of its rules. When two entries share a key, the later one replaces the earlier.
        Map<String, List<AbstractRule>> mapRules = new HashMap<>();
        if (StringUtils.isNotBlank(formRulesStr)) {
            List<EntityBR> list = SerializationUtils.fromJsonStringToList(formRulesStr, EntityBR.class);
            for (EntityBR ebr : list) {
                List<AbstractRule> rules = new ArrayList<>();
                rules.addAll(ebr.getRules());
                mapRules.put(ebr.getKey(), rules);
            }
        }

        return mapRules;
    }

    @Override
    public String getFormPluginScripts(String formId, String key) {
        return metadataService.loadFormPluginScriptMeta(formId, key);
    }

    @Override
    public FormOperate getFormOperation(String entityId, String operationKey) {
        String operateStr = metadataService.loadEntityOperationMeta(entityId, operationKey);
        Map<String, Object> op;
        if (!StringUtils.isEmpty(operateStr)) {
            op = SerializationUtils.fromJsonString(operateStr, Map.class);
        } else {
            //默认实现
            op = new HashMap(16);
            op.put("type", operationKey.toLowerCase());
            op.put("key", operationKey.toLowerCase());
            Map<String, Object> name = new HashMap(16);
            name.put(Locale.getDefault().toString(), operationKey.toLowerCase());
            op.put("name", name);
        }
        return (FormOperate) FormOperateTypes.createFormOperate(op);
    }

    @Override
    public AbstractOperateWebApi getFormOperationApi(String entityId, String operationKey) {
        String operateStr = metadataService.loadEntityOperationMeta(entityId, operationKey);
        Map<String, Object> op;
        if (!StringUtils.isEmpty(operateStr)) {
            op = SerializationUtils.fromJsonString(operateStr, Map.class);
        } else {
            //默认实现
            op = new HashMap(16);
        }
        String api = (String) op.get("webapi");
        // Metadata without a "webapi" entry, stored or missing, falls back to DefaultOperate.
        if (api == null) {
            api = "kd.bos.entity.operate.webapi.DefaultOperate";
        }
        AbstractOperateWebApi operate = (AbstractOperateWebApi) TypesContainer.createInstance(api);
        operate.setOperationNumber(operationKey);
        return operate;
    }

    /**
     * Builds each stored operation of the entity without caching. Entries that deserialize to an
     * empty map are skipped, and unlike getFormOperation no default operation is made up.
     */
    public List<IOperate> getFormAllOperation(String entityId) {
        List<IOperate> formOperateList = new ArrayList<>();
        List<String> operateStrList = metadataService.loadEntityAllOperationMeta(entityId);
        for (String operateStr : operateStrList) {
            Map op = SerializationUtils.fromJsonString(operateStr, Map.class);
            if (!op.isEmpty()) {
                IOperate operate = FormOperateTypes.createFormOperate(op);
                formOperateList.add(operate);
            }
        }
        return formOperateList;
    }

    @SuppressWarnings("unchecked")
	@Override
    public Map<String, Object> getListMeta(String formId) {
        // The deserialized map is cached under the List meta type and the "List" key. A blank
        // service answer returns a new empty map that is not cached, so such forms reach the
        // service on every call.
        Map<String,Object> runtimeMetaTypeMeta = FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.List, LIST);
        if (null != runtimeMetaTypeMeta) {
            return runtimeMetaTypeMeta;
        }

        String str = metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.List.getValue(), LIST);
        if (StringUtils.isBlank(str)) {
            return new HashMap<>(16);
        }
        runtimeMetaTypeMeta = (Map<String, Object>) SerializationUtils.fromJsonString(str, Map.class);
        FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.List, LIST, runtimeMetaTypeMeta);
        return runtimeMetaTypeMeta;
    }

    @SuppressWarnings("unchecked")
	@Override
    public Map<String, Object> getMobListMeta(String formId) {
        // Same flow as getListMeta but under the MobList meta type, so mobile and desktop list
        // definitions are cached apart.
        Map<String,Object> runtimeMetaTypeMeta = FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.MobList, LIST);
        if (null != runtimeMetaTypeMeta) {
            return runtimeMetaTypeMeta;
        }

        String str = metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.MobList.getValue(), LIST);
        if (StringUtils.isBlank(str)) {
            return new HashMap<>(16);
        }
        runtimeMetaTypeMeta = (Map<String, Object>) SerializationUtils.fromJsonString(str, Map.class);
        FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.MobList, LIST, runtimeMetaTypeMeta);
        return runtimeMetaTypeMeta;
    }

    @SuppressWarnings("unchecked")
	@Override
    public Map<String, Object> getListToolBar(String formId) {
        // Same flow as getListMeta, with the toolbar under the "ToolBar" key of the List meta
        // type.
        Map<String,Object> runtimeMetaTypeMeta = FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.List, TOOL_BAR);
        if (null != runtimeMetaTypeMeta) {
				return runtimeMetaTypeMeta;
        }

        String str = metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.List.getValue(), TOOL_BAR);
        if (StringUtils.isBlank(str)) {
            return new HashMap<>(16);
        }
        runtimeMetaTypeMeta = (Map<String, Object>) SerializationUtils.fromJsonString(str, Map.class);
        FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.List, TOOL_BAR, runtimeMetaTypeMeta);
        return runtimeMetaTypeMeta;
    }

    /**
     * 获取列表所使用的系统参数-表单元数据中的QingView
     */
    @Override
    public QingView getListQingView(String billFormId) {
        // Returns null, not an empty object, when nothing is stored, so callers must check for
        // null. The text is parsed with ControlTypes, as controls are.
        QingView qingView = FormMetadataLocalCache.getRuntimeMetaTypeMeta(billFormId, RuntimeMetaType.List, QINGVIEW2);
        if (null != qingView) {
            return qingView;
        }

        String str = metadataService.loadFormRuntimeMeta(billFormId, RuntimeMetaType.List.getValue(), QINGVIEW2);
        if (StringUtils.isBlank(str)) {
            return null;
        }
		qingView = ControlTypes.fromJsonString(str);
        FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(billFormId, RuntimeMetaType.List, QINGVIEW2, qingView);
        return qingView;
    }

    @SuppressWarnings("unchecked")
	@Override
    public Map<String, Object> getFilterMeta(String formId) {
        // Desktop filter definitions share the List meta type with list meta and toolbar and
        // differ only by the "Filter" key.
        Map<String,Object> runtimeMetaTypeMeta = FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId,RuntimeMetaType.List, FILTER );
        if (null != runtimeMetaTypeMeta) {
            return runtimeMetaTypeMeta;
        }

        String str = metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.List.getValue(), FILTER);
        if (StringUtils.isBlank(str)) {
            return new HashMap<>(16);
        }
        runtimeMetaTypeMeta = (Map<String, Object>) SerializationUtils.fromJsonString(str, Map.class);
        FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.List, FILTER, runtimeMetaTypeMeta);
        return runtimeMetaTypeMeta;
    }

	@SuppressWarnings("deprecation")
	@Override
	public FormConfig getListFormConfig(String formId) {
		// Parsed through toFormConfig, so the control-type reader is tried before the generic one.
		// When no list config exists, it returns null and caches nothing.
		FormConfig formConfig = (FormConfig)FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.List, CONFIG);
		if (formConfig != null) {
			return formConfig;
		}
		String str = metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.List.getValue(), CONFIG);
		if (StringUtils.isBlank(str)) {
			return null;
		}
		formConfig = toFormConfig(str);
        FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.List, CONFIG, formConfig);
        return formConfig;
	}

	@Override
	public FormConfig getMobListFormConfig(String formId) {
		// Unlike getListFormConfig, the mobile list config goes straight to the generic
		// SerializationUtils reader without the control-type attempt.
		FormConfig formConfig = (FormConfig) FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.MobList, CONFIG);
		if (formConfig != null) {
			return formConfig;
		}
		String str = metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.MobList.getValue(), CONFIG);
		if (StringUtils.isBlank(str)) {
			return null;
		}
		formConfig = SerializationUtils.fromJsonString(str, FormConfig.class);
        FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.MobList, CONFIG, formConfig);
		return formConfig;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public List<String> getHeadDecimalFields(String formId) {
		// Uses the cache overload without a sub-key and queries the service with formId itself as
		// the key. Blank text gives a new empty list that is not cached.
		List<String> list = (List)FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.DecimalFields);
		if (list != null) {
			return list;
		}
		String formMetaStr = metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.DecimalFields.getValue(), formId);
		if (StringUtils.isBlank(formMetaStr)) {
			return new ArrayList<>(0);
		}
		list = SerializationUtils.fromJsonStringToList(formMetaStr, String.class);
        FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.DecimalFields, list);
		return list;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public List<String> getHeadDateTimeFields(String formId) {
		// Same flow as getHeadDecimalFields, for the DateTimeFields meta type.
		List<String> list = (List)FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.DateTimeFields);
		if (list != null) {
			return list;
		}
		String formMetaStr = metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.DateTimeFields.getValue(), formId);
		if (StringUtils.isBlank(formMetaStr)) {
			return new ArrayList<>(0);
		}
		list = SerializationUtils.fromJsonStringToList(formMetaStr, String.class);
        FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.DateTimeFields, list);
		return list;
	}

    @SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
    public Map<String, Object> getMobFilterMeta(String formId) {
        // Mobile counterpart of getFilterMeta, stored under the MobList meta type with the
        // "Filter" key.
        Map<String,Object> runtimeMetaTypeMeta = FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.MobList, FILTER);
        if (runtimeMetaTypeMeta != null) {
            return runtimeMetaTypeMeta;
        }
        String str = metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.MobList.getValue(), FILTER);
        if (StringUtils.isBlank(str)) {
            return new HashMap<>(16);
        }
        runtimeMetaTypeMeta = SerializationUtils.fromJsonString(str, Map.class);
        FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.MobList, FILTER, runtimeMetaTypeMeta);
        return runtimeMetaTypeMeta;
    }
}
