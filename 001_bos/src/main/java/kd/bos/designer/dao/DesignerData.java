/*
 * Builds and saves form designer metadata. The create methods turn a request parameter map into a
 * new form model, taken from a template, an inherited parent or a default layout, bind it to its
 * entity model and return its design map. saveDesignMetadata converts a submitted design map back
 * into metadata, validates it and hands it to MetadataWriter. Validation is a chain of private
 * check methods that never throw; each records an ErrorInfo through addBuildError, where level 2
 * blocks the save and level 1 is only a warning. After a successful write, sub-form runtime caches
 * are cleared on the shared static thread pool, with the caller's RequestContext copied into the
 * worker.
 */
package kd.bos.designer.dao;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;
import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.isv.ISVService;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.balance.checker.BalanceTbChecker;
import kd.bos.metadata.dao.AlterTableUtil;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.dao.converter.IMetadataConverter;
import kd.bos.metadata.dao.converter.PrintMetadataConverter;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.GroupField;
import kd.bos.metadata.entity.businessfield.ItemClassTypeField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.commonfield.AttachmentCountField;
import kd.bos.metadata.entity.commonfield.AttachmentField;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.GeoPointField;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.MobileFormAp;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.metadata.form.cardentry.CardEntryAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.FlatFieldAp;
import kd.bos.metadata.form.mcontrol.mobtable.MobTableAp;
import kd.bos.metadata.form.mcontrol.mobtable.tablecolumn.MobTableColumnAp;
import kd.bos.metadata.list.BillListAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.metadata.list.MobileListAp;
import kd.bos.metadata.perm.PermissionDimension;
import kd.bos.metadata.report.ReportListAp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.threads.ThreadPools;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.ExceptionUtils;
import kd.bos.xdb.XDBConfig;
import kd.bos.xdb.sharding.config.ChildrenTableConfig;
import kd.bos.xdb.sharding.config.ShardingConfig;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

public class DesignerData {
	/**
	 * Locale used to wrap a plain string name into a LocaleString and to build every design map
	 * returned here. Nothing in this class changes it, so all output is built for this locale.
	 */
	private String localeId = "zh_CN";
	/**
	 * Update statement with a %s slot for the table name, filled with TABLENAME, and two bound
	 * parameters: the app id to set and the form id to match.
	 */
	private static final String UPDATE_SQL = "update %s set  fbizappid = ? where fformid = ?";
	private static final String TABLENAME = "t_meta_bizunitrelform";
	/**
	 * Prefixes handed to StringUtils.startsWithAny by startWithNumber, so a string counts as
	 * starting with a number when its first trimmed character is an ASCII digit from 0 to 9.
	 */
	private static final String[] NUMBERS = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	private static final String MODEL_TYPE = "modelType";
	private static final String BIZ_APPID = "bizappid";
	private static final String ENTITY_ID = "entityId";
	private static final String DB_ROUTE = "dbroute";
	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	/**
	 * Default text for the resource key DESIGNER_DATA_1, shown when the current data center has no
	 * registered developer id.
	 */
	private static final String MESSAGE = "当前数据中心未注册开发商，请用超级用户登录并注册开发商。";
	private static final String DESIGNER_DATA_1 = "DesignerData_1";
	private static final String FORM_META = "formmeta";
	private static final String MODEL_TYPE_1 = "ModelType";
	private static final String SUCCESS = "success";
	private static final String ERRORS = "errors";
	private static final String TABLE_NAME = "TableName";
	private static final String FIELD_KEY = "FieldKey";
	private static final String BOS_METADATA = "bos-metadata";
	private static final String BASE_FORM_MODEL = "BaseFormModel";
	private static final String FIELD_NAME = "FieldName";
	/**
	 * 多线程处理功能 线程池为cached
	 */
	protected static ExecutorService es = ThreadPools.newCachedExecutorService("DesignerData-Thread", 3, 100);

	/**
	 * The model type is chosen again on every call and must be non-null, because equals is called
	 * on it; a design map without ModelType fails here.
	 */
	private IMetadataConverter getMetadataConverter(String modeType) {
		// 打印模型使用打印元数据转换器，其余模型使用表单元数据转换器
		if (modeType.equals("PrintModel")) {
			return new PrintMetadataConverter();
		}
		return new FormMetadataConverter();
	}

	/**
	 * 根据参数创建空白模型的设计时元数据
	 * 
	 * @param parameters
	 * @return
	 */
	public Map<String, Object> createBlankModel(Map<String, Object> parameters) {
		// Reads the keys modelType, id, name, parentId, islayout, bizappid, devType and entityId.
		// The name may be a LocaleString, an OrmLocaleValue copied entry by entry into a map, or a
		// plain string wrapped under localeId.
		String modelType = (String) parameters.get(MODEL_TYPE);
		String key = (String) parameters.get("id");
		Object objName = parameters.get("name");
		LocaleString name = null;
		if (objName instanceof LocaleString) {
			name = (LocaleString) objName;
		} else if (objName instanceof OrmLocaleValue) {
			Map<String, String> localNameMap = new HashMap<String, String>(16);
			for (String loId : ((OrmLocaleValue) objName).keySet()) {
				localNameMap.put(loId, ((OrmLocaleValue) objName).get(loId));
			}
			name = LocaleString.fromMap(localNameMap);
		} else {// 增加保护逻辑
			name = new LocaleString(localeId, (String) objName);
		}
		String parentId = (String) parameters.get("parentId");
		Object layoutObj = parameters.get("islayout");
		String bizappid = (String) parameters.get(BIZ_APPID);
		String devType = (String) parameters.get("devType");
		// A blank devType defaults to "0". Only "2" counts as an extension, which reads
		// design-time metadata (readMeta) instead of runtime metadata and skips the template
		// generators further down.
		devType = StringUtils.isBlank(devType) ? "0" : devType;
		boolean isExt = "2".equals(devType);
		EntityMetadata entityMeta;
		String entityId;
		FormMetadata formMeta;
		boolean isLayout = false;
		if (layoutObj != null) {
			// islayout must be a Boolean when present; an absent key leaves isLayout false.
			isLayout = (boolean) layoutObj;
		}
		// Without a parent, a mobile list falls back to the mobile list template and is forced to
		// be a non-layout model, and a report form falls back to a fixed report template id. Any
		// other model type keeps a blank parentId and uses the bare template.
		if (StringUtils.isBlank(parentId)) {
			if ("MobileListModel".equals(modelType)) {
				// 没有模板ID时，默认用移动列表模板
				parentId = MobileListShowParameter.MobileListTemplateId;
				isLayout = false;
			} else if ("ReportFormModel".equals(modelType)) {
				parentId = "1b760aa100003bac";// 未传递parentId时使用固定的报表模板
			}
		}
		// The template's form is used only when parentId is still blank, and its entity only when
		// neither entityId nor parentId is given.
		IFormTemplate template = FormTemplateFactory.createTemplate(modelType);
		if (StringUtils.isBlank(parentId)) {
			formMeta = template.getFormMetadata();
		} else {
			if (isExt) {
				formMeta = (FormMetadata) MetadataDao.readMeta(parentId, MetaCategory.Form);
			} else {
				formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(parentId, MetaCategory.Form);
			}
			// The loaded parent form becomes the new form: it gets a freshly generated id, the
			// requested model type and parentId as its parent.
			formMeta.setId(DBServiceHelper.genStringId());
			String inheritPath = formMeta.getInheritPath();
			formMeta.setModelType(modelType);
			formMeta.setParentId(parentId);
			// When an extension is created from a form that is not itself an extension, the parent
			// becomes the master id. An extension of an extension keeps the master id it read from
			// its parent.
			if ("2".equals(devType) && !"2".equals(formMeta.getDevType())) {
				formMeta.setMasterId(parentId);
			}
			formMeta.setDevType(devType);
			// parentId is non-empty on this path, so the inheritance path always grows by one
			// entry. For example, parent path "A" with parentId "B" becomes "A,B", and a parent
			// with no path gives just "B". Every control is then flagged as inherited.
			if (!StringUtils.isEmpty(parentId)) {
				if (StringUtils.isBlank(inheritPath)) {
					inheritPath = parentId;
				} else {
					inheritPath += (',' + parentId);
				}
				formMeta.setInheritPath(inheritPath);
				setInheritFlag(formMeta.getItems());
			}
		}
		formMeta.setKey(key);
		formMeta.setName(name);

		entityId = (String) parameters.get(ENTITY_ID);
		// An explicit entityId wins. It is read as runtime metadata for layouts and for
		// non-extensions, and as design metadata only for an extension that is not a layout.
		if (StringUtils.isNotBlank(entityId)) {
			if (isLayout) {
				entityMeta = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
			} else if (!isExt) {
				entityMeta = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
			} else {
				entityMeta = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
			}
			// For a query list the root entity must be a QueryEntity for this cast; its entity
			// name comes from the entityName parameter.
			if ("QueryListModel".equals(modelType)) {
				QueryEntity queryEntity = (QueryEntity) entityMeta.getRootEntity();
				queryEntity.setEntityName((String) parameters.get("entityName"));
			}
		} else if (StringUtils.isNotBlank(parentId)) {
			// With only a parent, the parent's entity is taken over under the new form's id, so
			// form and entity share one id. That equality later makes a save write both together.
			if (isLayout) {
				entityMeta = (EntityMetadata) MetadataDao.readRuntimeMeta(formMeta.getEntityId(), MetaCategory.Entity);
			} else if (!isExt) {
				entityMeta = (EntityMetadata) MetadataDao.readRuntimeMeta(formMeta.getEntityId(), MetaCategory.Entity);
			} else {
				entityMeta = (EntityMetadata) MetadataDao.readMeta(formMeta.getEntityId(), MetaCategory.Entity);
			}
			entityMeta.setParentId(parentId);
			entityMeta.setId(formMeta.getId());
			entityMeta.setModelType(modelType);
			// The copied entity is no longer a template, and a new non-extension bill gets an
			// empty default page setting for its mobile and PC list and bill pages.
			entityMeta.getRootEntity().setTemplate(false);
			if (entityMeta.getRootEntity() instanceof BillEntity && !isExt) {
				((BillEntity) entityMeta.getRootEntity())
						.setDefaultPageSetting("{\"mblist\":\"\",\"pclist\":\"\",\"pcbill\":\"\",\"mbbill\":\"\"}");
			}

			setInheritFlag(entityMeta.getItems());
			entityId = formMeta.getId();
			// 移动列表选择实体
			String mobListEntityId = (String) parameters.get("mobListEntityId");
			// A mobile list may name the entity its list control shows. It is applied only when
			// the form contains the mobile list's list control.
			if (StringUtils.isNotBlank(mobListEntityId)) {
				BillListAp billListAp = (BillListAp) formMeta.getItem(MobileListShowParameter.MobileListBillListApId);
				if (billListAp != null) {
					billListAp.setEntityId(mobListEntityId);
				}
			}
		} else {
			// With no entity and no parent, the template's blank entity takes the form's id, so
			// form and entity again share an id.
			entityMeta = template.getEntityMetadata();
			entityId = formMeta.getId();
			entityMeta.setId(entityId);
		}
		DynamicObject bizappObj = null;
		// The app record is loaded with only its industry and dbroute fields; a blank bizappid
		// leaves bizappObj null.
		if (StringUtils.isNotBlank(bizappid)) {
			bizappObj = BusinessDataServiceHelper.loadSingle(bizappid, "bos_devportal_bizapp", "industry,dbroute");
		}
		// A layout rearranges an existing entity, so that entity keeps its own key and name. Every
		// other model renames the entity to the form key and requires an app, whose dbroute
		// becomes the root entity's database route.
		if (!isLayout) {
			entityMeta.setKey(key);
			entityMeta.setName(name);
			entityMeta.getRootEntity().setKey(key);

			if (bizappObj == null) {
				throw new KDException(BosErrorCode.bOS,
						new Object[] { String.format("Error:%s",
								ResManager.loadKDString("bizappid为空。", "DesignerData_0", BOS_DESIGNER_PLUGIN)) });
			}
			{
				String dbRoute = bizappObj.getString(DB_ROUTE);
				entityMeta.getRootEntity().setdbRoute(dbRoute);
			}
		}
		formMeta.setBizappId(bizappid);
		entityMeta.setBizappId(bizappid);

		// Both generators run, in this order, for each new model that is neither a layout nor an
		// extension, whatever its model type; the model type and parent id are passed along to
		// them.
		if (!isLayout && !isExt) {
			DynamicComponentAssemble.genNewBillTemplate(formMeta, entityMeta, modelType, parentId);
			DynamicComponentAssemble.genNewBaseTemplate(formMeta, entityMeta, modelType, parentId);
		}

		// setEntityId runs after binding and stores the resolved id: the explicit entityId, or the
		// form's own id when the entity was copied or taken from the template.
		formMeta.bindEntityMetadata(entityMeta);

		formMeta.setEntityId(entityId);

		// 绑定开发商信息
		String currentIsv = ISVService.getISVInfo().getId();
		// A blank developer id aborts creation with an exception, so no model is returned for an
		// unregistered data center.
		if (StringUtils.isBlank(currentIsv)) {
			throw new KDException(BosErrorCode.bOS,
					new Object[] { ResManager.loadKDString(MESSAGE, DESIGNER_DATA_1, BOS_DESIGNER_PLUGIN) });
		}
		formMeta.setIsv(currentIsv);

		// The result is the design map built for localeId; this method itself does not call any
		// save.
		return formMeta.buildDesignMeta(localeId);
	}

	/**
	 * Handles parameters like createBlankModel, but forms come from stored default layouts instead
	 * of runtime metadata, and no template generators run. isPc tracks whether the model is a PC
	 * one, because only a PC layout may reuse the entity's default layout.
	 */
	public Map<String, Object> createOriginalLayout(Map<String, Object> parameters) {
		// 查找默认布局,如果存在直接拿过来使用
		String modelType = (String) parameters.get(MODEL_TYPE);
		String key = (String) parameters.get("id");
		Object objName = parameters.get("name");
		LocaleString name = null;
		if (objName instanceof LocaleString) {
			name = (LocaleString) objName;
		} else if (objName instanceof OrmLocaleValue) {
			Map<String, String> localNameMap = new HashMap<String, String>(16);
			for (String loId : ((OrmLocaleValue) objName).keySet()) {
				localNameMap.put(loId, ((OrmLocaleValue) objName).get(loId));
			}
			name = LocaleString.fromMap(localNameMap);
		} else {// 增加保护逻辑
			name = new LocaleString(localeId, (String) objName);
		}
		String parentId = (String) parameters.get("parentId");
		Object layoutObj = parameters.get("islayout");
		String bizappid = (String) parameters.get(BIZ_APPID);
		String devType = (String) parameters.get("devType");
		devType = StringUtils.isBlank(devType) ? "0" : devType;

		EntityMetadata entityMeta;
		boolean isLayout = false;
		boolean isPc = true;
		if (layoutObj != null) {
			isLayout = (boolean) layoutObj;
		}
		// Mobile form and mobile bill models are marked non-PC only when no parent is given. A
		// mobile list also gets the mobile list template and loses its layout flag.
		if (StringUtils.isBlank(parentId)) {
			if ("MobileListModel".equals(modelType)) {
				// 没有模板ID时，默认用移动列表模板
				parentId = MobileListShowParameter.MobileListTemplateId;
				isLayout = false;
				isPc = false;
			} else if ("ReportFormModel".equals(modelType)) {
				parentId = "1b760aa100003bac";// 未传递parentId时使用固定的报表模板
			} else if ("MobileFormModel".equals(modelType) || "MobileBillFormModel".equals(modelType)) {
				isPc = false;
			}
		}
		String entityId = (String) parameters.get(ENTITY_ID);
		IFormTemplate template = FormTemplateFactory.createTemplate(modelType);
		FormMetadata formMeta = null;
		// For a PC layout with no parent, the entity's default layout is looked up first. If
		// found, it becomes the parent of the new layout: its id is appended to its own
		// inheritance path (path "A" and id "B" give "A,B") before it receives a fresh id. Without
		// a default layout, the template form is used.
		if (StringUtils.isBlank(parentId)) {
			if (isLayout && isPc) { // 查找默认布局,如果存在直接拿过来使用
				formMeta = (FormMetadata) MetadataDao.readDefaultLayout(entityId);
			}
			if (formMeta == null) {
				formMeta = template.getFormMetadata();
			} else {
				String id = DBServiceHelper.genStringId();
				formMeta.setParentId(formMeta.getId());// 需要处理继承相关的内容
				formMeta.setInheritPath(StringUtils.isBlank(formMeta.getInheritPath()) ? formMeta.getId()
						: formMeta.getInheritPath() + "," + formMeta.getId());
				formMeta.setId(id);
				formMeta.setModelType(modelType);
				formMeta.setDevType(devType);
			}
		} else {
			// With a parent, the parent's default layout is loaded and inherited the same way
			// createBlankModel inherits a parent form, including the master id rule for
			// extensions.
			formMeta = (FormMetadata) MetadataDao.readDefaultLayout(parentId);
			formMeta.setId(DBServiceHelper.genStringId());
			String inheritPath = formMeta.getInheritPath();
			formMeta.setModelType(modelType);
			formMeta.setParentId(parentId);
			if ("2".equals(devType) && !"2".equals(formMeta.getDevType())) {
				formMeta.setMasterId(parentId);
			}
			formMeta.setDevType(devType);
			if (!StringUtils.isEmpty(parentId)) {
				if (StringUtils.isBlank(inheritPath)) {
					inheritPath = parentId;
				} else {
					inheritPath += (',' + parentId);
				}
				formMeta.setInheritPath(inheritPath);
				setInheritFlag(formMeta.getItems());
			}
		}
		formMeta.setKey(key);
		formMeta.setName(name);
		// Here the entity is read as runtime metadata only for layouts. Every non-layout model
		// reads design metadata, whether it is an extension or not.
		if (StringUtils.isNotBlank(entityId)) {
			entityMeta = isLayout ? (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity)
					: (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
		} else {
			if (StringUtils.isNotBlank(parentId)) {
				entityMeta = isLayout
						? (EntityMetadata) MetadataDao.readRuntimeMeta(formMeta.getEntityId(), MetaCategory.Entity)
						: (EntityMetadata) MetadataDao.readMeta(formMeta.getEntityId(), MetaCategory.Entity);
				entityMeta.setParentId(parentId);
				entityMeta.setId(formMeta.getId());
				entityMeta.setModelType(modelType);
				entityMeta.getRootEntity().setTemplate(false);
				// 标识为继承项
				setInheritFlag(entityMeta.getItems());
				entityId = formMeta.getId();

				// 移动列表选择实体
				String mobListEntityId = (String) parameters.get("mobListEntityId");
				if (StringUtils.isNotBlank(mobListEntityId)) {
					BillListAp billListAp = (BillListAp) formMeta
							.getItem(MobileListShowParameter.MobileListBillListApId);
					if (billListAp != null) {
						billListAp.setEntityId(mobListEntityId);
					}
				}
			} else {
				entityMeta = template.getEntityMetadata();
				entityId = formMeta.getId();
				entityMeta.setId(entityId);
			}
		}

		// Non-layout models require bizappid and take the app's dbroute. The app is loaded only
		// when the id is not blank; otherwise the same bizappid error as in createBlankModel is
		// thrown.
		if (!isLayout) {
			entityMeta.setKey(key);
			entityMeta.setName(name);
			entityMeta.getRootEntity().setKey(key);

			if (StringUtils.isNotBlank(bizappid)) {
				DynamicObject bizapp = BusinessDataServiceHelper.loadSingle(bizappid, "bos_devportal_bizapp", "dbroute");
				String dbRoute = bizapp.getString(DB_ROUTE);
				entityMeta.getRootEntity().setdbRoute(dbRoute);
			} else {
				throw new KDException(BosErrorCode.bOS,
						new Object[] { String.format("Error:%s",
								ResManager.loadKDString("bizappid为空。", "DesignerData_0", BOS_DESIGNER_PLUGIN)) });
			}

		}
		formMeta.setBizappId(bizappid);
		entityMeta.setBizappId(bizappid);

		formMeta.bindEntityMetadata(entityMeta);

		formMeta.setEntityId(entityId);

		// 绑定开发商信息
		String currentIsv = ISVService.getISVInfo().getId();
		if (StringUtils.isBlank(currentIsv)) {
			throw new KDException(BosErrorCode.bOS,
					new Object[] { ResManager.loadKDString(MESSAGE, DESIGNER_DATA_1, BOS_DESIGNER_PLUGIN) });
		}
		formMeta.setIsv(currentIsv);
		return formMeta.buildDesignMeta(localeId);
	}

	/**
	 * Builds a new print model from the print template. modelType must map to a PrintFormTemplate,
	 * or the cast fails.
	 */
	public Map<String, Object> createPrintModel(Map<String, Object> parameters) {
		Map<String, Object> tMap = new HashMap<String, Object>();
		String modelType = (String) parameters.get(MODEL_TYPE);
		String key = (String) parameters.get("id");
		String bizappid = (String) parameters.get(BIZ_APPID);
		Integer subSystemId = (Integer) parameters.get("subSystem");
		Object objName = parameters.get("name");
		LocaleString name = null;
		if (objName instanceof LocaleString) {
			name = (LocaleString) objName;
		} else if (objName instanceof OrmLocaleValue) {
			Map<String, String> localNameMap = new HashMap<String, String>(16);
			for (String loId : ((OrmLocaleValue) objName).keySet()) {
				localNameMap.put(loId, ((OrmLocaleValue) objName).get(loId));
			}
			name = LocaleString.fromMap(localNameMap);
		} else {// 增加保护逻辑
			name = new LocaleString(localeId, (String) objName);
		}

		EntityMetadata entityMeta;
		String entityId;
		PrintMetadata formMeta;

		IFormTemplate template = FormTemplateFactory.createTemplate(modelType);

		// The print form takes the developer id without the blank check the other create methods
		// apply.
		formMeta = ((PrintFormTemplate) template).getPrintMetadata();
		// 绑定开发商信息
		formMeta.setIsv(ISVService.getISVInfo().getId());
		formMeta.setKey(key);
		formMeta.setName(name);

		entityId = (String) parameters.get(ENTITY_ID);
		// A given entityId is read as runtime metadata; otherwise the template's entity is given
		// the print form's id. The entity is not bound to the print metadata; only the id is
		// stored on it.
		if (StringUtils.isNotBlank(entityId)) {
			entityMeta = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
		} else {
			entityMeta = template.getEntityMetadata();
			entityId = formMeta.getId();
			entityMeta.setId(entityId);
		}

		formMeta.setEntityId(entityId);

		// The design map is extended with modelType, bizappid (an empty string when absent) and
		// subSystem (1 when absent).
		tMap = formMeta.buildDesignMeta(localeId);
		tMap.put(MODEL_TYPE, modelType);
		tMap.put(BIZ_APPID, bizappid == null ? "" : bizappid);
		tMap.put("subSystem", subSystemId == null ? 1 : subSystemId);

		return tMap;
	}

	/**
	 * Flags every element of the list as inherited; an empty list changes nothing.
	 */
	private void setInheritFlag(List<? extends AbstractElement> els) {
		for (AbstractElement el : els) {
			el.setInherit(true);// 标识为继承项
		}
	}

	/**
	 * 检查表单标识是否已存在
	 * 
	 * @param number
	 * @return
	 */
	public boolean checkNumber(String number) {
		return MetadataDao.checkNumber(number);
	}

	public static String getMasterId(String id) {
		return MetadataDao.getMasterId(id);
	}

	/**
	 * 根据id查询number
	 * 
	 * @param id
	 * @return
	 */
	public static String getNumberById(String id) {
		return MetadataDao.getNumberById(id);
	}

	/**
	 * 根据id查询实体number
	 * 
	 * @param id
	 * @return
	 */
	public static String getEntityNumberById(String id) {
		return MetadataDao.getEntityNumberById(id);
	}

	/**
	 * 检查名称的合法性
	 * 
	 * @param name
	 * @return
	 */
	public boolean checkName(String name) {
		return MetadataDao.checkName(name);
	}

	/**
	 * 保存包含子单据的元数据
	 * 
	 * @param content
	 * @return
	 */
	public Map<String, Object> save(Map<String, Object> content) {
		// Saves a final, non-draft version without old content, so checks that compare against the
		// previous version compare the metadata with itself.
		return saveDesignMetadata(content, false);
	}

	/**
	 * 保存包含子单据的元数据
	 * 
	 * @param content
	 * @return
	 */
	public Map<String, Object> save(Map<String, Object> content, Map<String, Object> oldContent) {
		// Passes the previous design map, so the encryption and sharding checks can compare old
		// and new field definitions.
		return saveDesignMetadata(content, oldContent, false);
	}

	public Map<String, Object> save(Map<String, Object> content, boolean isDraft) {
		return saveDesignMetadata(content, isDraft);
	}

	public List<AbstractDesignMeta> getDesignerMeatadata(Map<String, Object> content) {
		// ModelType under formmeta selects the converter; the converted metadata is then turned
		// into design rows by a writer for its own model type.
		Map<String, Object> formMeta = (Map<String, Object>) content.get(FORM_META);
		String modelType = (String) formMeta.get(MODEL_TYPE_1);
		AbstractMetadata metadata = convertTo(content, modelType);
		MetadataWriter writer = new MetadataWriter(metadata.getModelType());
		if (metadata instanceof FormMetadata) {
			EntityMetadata entityMetadata = ((FormMetadata) metadata).getEntityMetadata();
			// A form whose id differs from its entity id does not own its entity, so only the form
			// is converted; otherwise the entity is converted together with it.
			if (!((FormMetadata) metadata).getId().equals(((FormMetadata) metadata).getEntityId())) {
				return writer.convertToDesignMeta(metadata);
			}
			return writer.convertToDesignMeta(metadata, entityMetadata);
		} else {
			return writer.convertToDesignMeta(metadata);
		}
	}

	/**
	 * Round-trips the design map through metadata and rebuilds it for the given language.
	 */
	public Map<String, Object> getMeatadata(Map<String, Object> content, String lang) {
		Map<String, Object> formMeta = (Map<String, Object>) content.get(FORM_META);
		String modelType = (String) formMeta.get(MODEL_TYPE_1);
		AbstractMetadata metadata = convertTo(content, modelType);
		return metadata.buildDesignMeta(lang);
	}

	static final Interner<String> METALOCK = Interners.newWeakInterner();

	/**
	 * 保存设计器元数据的入口
	 * 
	 * @param content
	 * @param isDraft
	 * @return
	 */
	public Map<String, Object> saveDesignMetadata(Map<String, Object> content, boolean isDraft) {
		return saveDesignMetadata(content, null, isDraft);
	}

	/**
	 * 保存设计器元数据的入口
	 * 
	 * @param content
	 * @param oldContent
	 * @param isDraft
	 * @return
	 */
	private Map<String, Object> saveDesignMetadata(Map<String, Object> content, Map<String, Object> oldContent,
			boolean isDraft) {
		// content must hold a formmeta map with ModelType. The old content goes through the same
		// converter, and without old content oldMetadata is the new metadata itself.
		Map<String, Object> formMeta = (Map<String, Object>) content.get(FORM_META);
		String modelType = (String) formMeta.get(MODEL_TYPE_1);
		AbstractMetadata metadata = convertTo(content, modelType);
		AbstractMetadata oldMetadata = metadata;
		if (oldContent != null) {
			oldMetadata = convertTo(oldContent, modelType);
		}
		MetadataWriter writer = new MetadataWriter(modelType);
		Map<String, Object> result = null;
		List<String> warnInfo = new ArrayList<String>();

		// Guards run in order: a registered developer, filling in the developer, the developer
		// sign, then ownership. Only when all pass do the form or print checks and the write run.
		String currentIsv = ISVService.getISVInfo().getId();// 当前开发商
		// 检查开发商
		if (StringUtils.isBlank(currentIsv)) {
			result = new HashMap<String, Object>();
			result.put(SUCCESS, false);
			List<ErrorInfo> errors = new ArrayList<>();
			ErrorInfo errInfo = new ErrorInfo();
			errInfo.setError(
					ResManager.loadKDString("当前数据中心未注册开发商，请用超级用户登录并注册开发商。", "DesignerData_1", BOS_DESIGNER_PLUGIN));
			errors.add(errInfo);
			result.put(ERRORS, errors);
			return result;
		}

		// Metadata with a blank developer adopts the current one only when the current developer
		// id equals this literal, ignoring case. Any other developer leaves it blank, which fails
		// the ownership test below unless isDeveloper is set.
		String metadataIsv = metadata.getIsv();
		// 元数据未设置开发商时，使用当前开发商
		if ("kingdee".equalsIgnoreCase(currentIsv)) {
			if (StringUtils.isBlank(metadataIsv)) {
				metadata.setIsv(currentIsv);
			}
		}

		// Forms that are not extensions (devType "2") get a developer sign computed from their
		// key; the entity copies this sign further down.
		if (metadata instanceof FormMetadata) {
			if (!"2".equals(metadata.getDevType())) {
				metadata.setIsvSign(ISVService.getIsvSign(((FormMetadata) metadata).getKey()));
			}
		}
		// Saving is allowed when the content carries isDeveloper true, or when the metadata
		// belongs to the current developer, ignoring case. isDeveloper must be a Boolean when
		// present.
		if ((content.get("isDeveloper") != null && (boolean) content.get("isDeveloper"))
				|| currentIsv.equalsIgnoreCase(metadata.getIsv())) {

			// For forms, the _mob suffix check runs first, even for drafts, and returns at once
			// with the form's errors before any other check.
			if (metadata instanceof FormMetadata) {
				// 表单元数据
				// 检查表单标识
				if (!checkNumber((FormMetadata) metadata)) {
					result = new HashMap<String, Object>();
					result.put(SUCCESS, false);
					result.put(ERRORS, metadata.getBuildErrors());
					return result;
				}
				EntityMetadata entityMetadata = ((FormMetadata) metadata).getEntityMetadata();

				// This cast requires the old content to convert to a FormMetadata as well.
				EntityMetadata oldentityMetadata = ((FormMetadata) oldMetadata).getEntityMetadata();
				if (entityMetadata != null) {
					entityMetadata.setIsvSign(metadata.getIsvSign());
					// Drafts skip every structural check; only errors already recorded on the
					// entity are evaluated below.
					if (!isDraft) {
						checkFormName((FormMetadata) metadata);
						checkEntityId(metadata);
						checkFieldKey(metadata);
						// Empty field mappings are checked on the form and, for bills, also on the
						// list form attached to the bill's root control.
						checkEmptyFieldId(metadata, entityMetadata, new ArrayList<>());

						FormAp rootAp = ((FormMetadata) metadata).getRootAp();
						if (rootAp instanceof BillFormAp) {
							FormMetadata listMeta = ((BillFormAp) rootAp).getListMeta();
							checkEmptyFieldId(listMeta, entityMetadata, new ArrayList<>());
						}

						checkFieldName(entityMetadata, modelType);
						checkForm(entityMetadata, modelType);
						checkEncryptField(entityMetadata, oldentityMetadata);
						checkInShardingOrIndicesField(entityMetadata, oldentityMetadata, modelType);
						checkItemClassType(entityMetadata);
						checkGroupField(entityMetadata);
						checkRepeatFieldName(entityMetadata);
						checkNumberConstraint((FormMetadata) metadata, entityMetadata,
								ResManager.getLocaleString("表单", "MetaIsvCheck_0", BOS_DESIGNER_PLUGIN));
						checkControlStrategyConstraint(entityMetadata);
						if ("BalanceModel".equals(modelType)) {
							BalanceTbChecker balanceTbChecker = new BalanceTbChecker(entityMetadata);
							balanceTbChecker.checkMetadata();
						}
						// checkDataDimension runs last and records no errors; it aligns the
						// permission dimension with the main organization field before the write.
						checkDataDimension(entityMetadata);

					}
					// Errors are split by level. If every recorded error is level 1, they become
					// warnings and the save goes on. If any is not level 1, the save stops and
					// only level-2 errors are returned: one level-1 and one level-2 error return
					// just the level-2 one.
					if (!entityMetadata.getBuildErrors().isEmpty()) {
						if (!entityMetadata.getBuildErrors().stream().allMatch(error -> error.getLevel() == 1)) {
							List<ErrorInfo> errors = entityMetadata.getBuildErrors().stream()
									.filter(error -> error.getLevel() == 2).collect(Collectors.toList());
							result = new HashMap<String, Object>();
							result.put(SUCCESS, false);
							result.put(ERRORS, errors);
							return result;
						} else {
							entityMetadata.getBuildErrors().stream().forEach(e -> warnInfo.add(e.getError()));
						}
					}
				}

				// A form that shares its id with its entity writes both; any other form writes
				// only itself.
				if (!((FormMetadata) metadata).getId().equals(((FormMetadata) metadata).getEntityId())) {
					result = writer.save(isDraft, metadata);
				} else {
					result = writer.save(isDraft, metadata, entityMetadata);
				}

			} else if (metadata instanceof PrintMetadata) {
				// Print models check their Key against other metadata, excluding their own id, and
				// stop with a level-2 error on the form when the key is taken.
				String key = (String) formMeta.get("Key");
				// 检查表单标识，是否重复并告知
				boolean isExistNumber = MetadataDao.checkNumber(key, metadata.getId());
				if (isExistNumber) {
					ErrorInfo info = new ErrorInfo();
					info.setItemId(metadata.getId());
					info.setPropertyName("Key");
					info.setType("formmeta");
					info.setLevel(2);
					info.setError(
							ResManager.loadKDString("表单标识已存在。", "DesignerData_4", BOS_DESIGNER_PLUGIN));
					metadata.addError(info);
					result = new HashMap<String, Object>();
					result.put(SUCCESS, false);
					result.put(ERRORS, metadata.getBuildErrors());
					return result;

				}
				// A print model without an app takes the app of the form its entity id points to.
				// The relation table row for this print form is updated to that app inside a
				// required transaction before the write.
				if (StringUtils.isBlank(metadata.getBizappId())) {
					String entityId = ((PrintMetadata) metadata).getEntityId();
					DynamicObject appInfo = BizAppServiceHelp.getBizAppByFormID(entityId);
					String appId = (String) appInfo.getPkValue();
					metadata.setBizappId(appId);
					String formId = metadata.getId();
					String sql = String.format(UPDATE_SQL, TABLENAME);
					SqlParameter[] params = new SqlParameter[2];
					params[0] = new SqlParameter("fbizappid", Types.VARCHAR, appId);
					params[1] = new SqlParameter("fformid", Types.VARCHAR, formId);
					try (TXHandle h = TX.required()) {
						DB.execute(DBRoute.meta, sql, params);
					} catch (Exception ex) {
						// KDException and OrmException propagate unchanged; any other failure is
						// wrapped in a KDException with the SQL error code and the original
						// message.
						if (ex instanceof KDException) {
							throw (KDException) ex;
						}
						if (ex instanceof OrmException) {
							throw (OrmException) ex;
						}
						// 其他异常包装为KDException抛出
						throw new KDException(ex, BosErrorCode.sQL,
								new Object[] { String.format("Error:%s.", ex.getMessage()) });
					}
				}

				result = writer.save(isDraft, metadata);
			} else {
				result = writer.save(isDraft, metadata);
			}
		} else {
			// Metadata owned by another developer is refused with one error. The text differs for
			// print models, which are told to copy the template, and other models, which are told
			// to extend the metadata.
			result = new HashMap<String, Object>();
			result.put(SUCCESS, false);
			List<ErrorInfo> errors = new ArrayList<>();
			ErrorInfo errInfo = new ErrorInfo();
			String message = "";
			if (metadata.getModelType().equals("PrintModel")) {
				message = String.format(ResManager.loadKDString(
						"您修改的打印模板不属于当前开发商%s，不能保存. 可复制该元数据后再进行修改、保存.", "DesignerData_2",
						BOS_DESIGNER_PLUGIN), currentIsv);
			} else {
				message = String.format(ResManager.loadKDString(
						"您修改的元数据不属于当前开发商%s，不能保存。如需修改请扩展该元数据再进行修改。", "DesignerData_3",
						BOS_DESIGNER_PLUGIN), currentIsv);
			}
			errInfo.setError(message);
			errors.add(errInfo);
			result.put(ERRORS, errors);
			return result;
		}

		// 保存成功后清除子单据的运行时缓存
		clearSubRuntimeMeta(metadata);
		// Cache clearing is queued on the thread pool only after a successful write, and the
		// result returns without waiting for it. Warnings (level-1 errors) are joined with spaces,
		// appended to the writer's message, and the result gets the id and a warning flag.
		if (!warnInfo.isEmpty()) {
			result.put("id", metadata.getId());
			result.put("warning", true);
			result.put("message", result.get("message") + String.join(" ", warnInfo));
		}
		return result;
	}

	/**
	 * A missing name, or one that is blank in the current locale, is a blocking error recorded on
	 * the entity.
	 */
	private void checkFormName(FormMetadata metadata) {
		LocaleString name = metadata.getName();
		if (null == name || StringUtils.isBlank(name.getLocaleValue())) {
			addBuildError(2, "Name", "页面名称不能为空", metadata.getEntityMetadata());
		}
	}

	/**
	 * Blocks saves that would break sharding: a field used as a sharding field or as a sharding
	 * index name may not be removed, re-keyed or given a different database name.
	 */
	private void checkInShardingOrIndicesField(EntityMetadata entityMetadata, EntityMetadata oldEntityMetadata,
			String modelType) {
		// The table of the first BillEntity stands for the whole entity. With no such table, or no
		// enabled sharding config for it, there is nothing to check.
		String mainTableName = "";
		List<Entity<?, ?>> entitys = entityMetadata.getEntitys();
		for (Entity entity : entitys) {
			if (entity instanceof BillEntity) {
				mainTableName = entity.getTableName();
				break;
			}
		}
		if (StringUtils.isEmpty(mainTableName)) {
			return;
		}
		ShardingConfig config = XDBConfig.getShardingConfigProvider().getConfig(mainTableName);
		if (config == null || config.isEnabled() == false) {
			return;
		}

		// Child table configs are walked up to the root config, whose sharding fields and index
		// names are the ones that apply.
		while (config instanceof ChildrenTableConfig) {
			config = ((ChildrenTableConfig) config).getParent();
		}

		Set<String> shardingSet = new HashSet<>(6);
		shardingSet.addAll(Arrays.asList(config.getShardingFields()));
		shardingSet.addAll(config.getOptions().getIndexNameSet());
		Set<String> keySet = new HashSet<>(shardingSet.size());

		// Keys are collected from the old metadata by matching database field names. For example,
		// with sharding field "forgid", an old field keyed "org" with that field name adds "org".
		List<EntityItem<?>> items = oldEntityMetadata.getItems();
		items.forEach((item) -> {
			if (item instanceof Field) {
				String fieldName = ((Field) item).getFieldName();
				if (shardingSet.contains(fieldName)) {// 按FieldName添加Key
					keySet.add(item.getKey());
				}
			}
		});

		// First pass: each collected key must still exist in the new metadata. The first missing
		// key records an error and ends the check.
		Iterator<String> it = keySet.iterator();
		while (it.hasNext()) { // 检查是否误删了或者是临时性改key
			String key = it.next();
			Field fieldByKey = entityMetadata.getFieldByKey(key);
			if (fieldByKey == null) {
				addBuildError(2, "FieldKey", ResManager.loadKDString("{0}做为分片属性或分片快速索引，标识不能修改和删除。",
						"DesignerData_56", BOS_DESIGNER_PLUGIN, key), entityMetadata);
				return;
			}
		}

		// Second pass: the old field's id must still map to an item with the same key, and that
		// field's database name must be unchanged. Checking stops at the first violation.
		Iterator<String> it1 = keySet.iterator();
		while (it1.hasNext()) { // 检查是否误修改字段Name
			String key = it1.next();
			Field oldFieldByKey = oldEntityMetadata.getFieldByKey(key);
			String oldId = oldFieldByKey.getId();
			String fieldName = oldFieldByKey.getFieldName();
			EntityItem itemById = entityMetadata.getItemById(oldId);
			String newFieldKey = itemById == null ? null : itemById.getKey();
			if (!key.equals(newFieldKey)) {
				addBuildError(2, "FieldKey", ResManager.loadKDString("{0}做为分片属性或分片快速索引，标识不能修改。",
						"DesignerData_57", BOS_DESIGNER_PLUGIN, key), entityMetadata);
				return;
			}

			Field fieldByKey = entityMetadata.getFieldByKey(newFieldKey);
			if (!fieldName.equals(fieldByKey.getFieldName())) {
				addBuildError(2, "FieldKey", ResManager.loadKDString("{0}做为分片属性或分片快速索引，字段名不能修改。",
						"DesignerData_58", BOS_DESIGNER_PLUGIN, key), entityMetadata);
				return;
			}
		}

	}

	/** 校验管控策略的约束, 表名不能以_u结尾 */
	private void checkControlStrategyConstraint(EntityMetadata entityMetadata) {
		// Records a blocking error for each multi basedata field or entity whose trimmed table
		// name ends in _u in any case, such as "t_demo_U". Other fields yield no table name here
		// and are skipped.
		List<EntityItem<?>> entityItems = entityMetadata.getItems();
		for (EntityItem<?> item : entityItems) {
			String tableName = null;

			if (item instanceof Field) {
				if (item instanceof MulBasedataField) {
					tableName = ((MulBasedataField) item).getTableName();
				}
			} else if (item instanceof Entity) {
				tableName = ((Entity) item).getTableName();
			}

			if (null != tableName && StringUtils.isNotBlank(tableName)
					&& StringUtils.endsWithIgnoreCase(tableName.trim(), "_u")) {
				String msg = ResManager.loadKDString("由于管控策略限制表名 %s 不能以 _u 结尾", "DesignerData_46",
						BOS_DESIGNER_PLUGIN);
				msg = String.format(msg, tableName);
				addBuildError(2, "TableName", msg, entityMetadata);
			}
		}
	}

	/** 检查控件标识、字段名和表名是否以数字开头 */
	private void checkNumberConstraint(FormMetadata formMeta, EntityMetadata entityMeta, LocaleString type) {
		// Flags identifiers that begin with a digit, each message prefixed with the given type
		// label. Null form metadata records nothing, and a null entity skips the entity pass.
		if (null == formMeta) {
			return;
		}
		String isv = ISVService.getISVInfo().getId();
		List<ControlAp<?>> controlAps = formMeta.getItems();
		BillFormAp billFormAp = null;
		// Root form and list controls are skipped. Any other control key starting with a digit is
		// an error, except when the developer id itself starts with a digit and the key starts
		// with that id: then only a warning is recorded, e.g. developer "9x" and key "9x_amount".
		for (ControlAp<?> controlAp : controlAps) {
			if (controlAp instanceof BillFormAp) {
				billFormAp = (BillFormAp) controlAp;
			}
			String fieldKey = controlAp.getKey();
			if (judgeControlApType(controlAp) || !startWithNumber(fieldKey)) {
				continue;
			}
			if (startWithNumber(isv) && StringUtils.startsWithIgnoreCase(fieldKey, isv)) {
				// 以数字开头的开发商标识作为前缀时只给出警告
				String tpl = ResManager.loadKDString("控件:%s 的标识:%s 以[0-9]数字开头可能会造成 oql，algo 取数异常，请留意",
						"DesignerData_47", BOS_DESIGNER_PLUGIN);
				String msg = type.getLocaleValue() + String.format(tpl, controlAp.getName(), controlAp.getKey(), fieldKey);
				addBuildError(1, FIELD_KEY, msg, entityMeta);
			} else {
				String tpl = ResManager.loadKDString("控件:%s 标识:%s 的标识:%s 不能以[0-9]数字开头", "DesignerData_42",
						BOS_DESIGNER_PLUGIN);
				String msg = type.getLocaleValue()
						+ String.format(tpl, controlAp.getName(), controlAp.getKey(), fieldKey);
				addBuildError(2, FIELD_KEY, msg, entityMeta);
			}

		}

		if (null == entityMeta) {
			return;
		}

		// Entity pass: for each item, every digit-leading field name, range start or end key or
		// name, multi basedata table name or entity table name goes into one message, so each item
		// yields at most one blocking error.
		List<EntityItem<?>> entityItems = entityMeta.getItems();
		for (EntityItem<?> item : entityItems) {
			StringBuilder msgList = new StringBuilder();
			if (item instanceof Field) {
				String field = ((Field) item).getFieldName();
				if (startWithNumber(field)) {
					String tpl = ResManager.loadKDString("实体:%s 标识:%s 的字段名:%s 不能以[0-9]数字开头",
							"DesignerData_43", BOS_DESIGNER_PLUGIN);
					LocaleString nameLocale = item.getName();
					String name = (nameLocale == null) ? "" : nameLocale.getLocaleValue();
					String msg = type.getLocaleValue() + String.format(tpl, name, item.getKey(), field);
					msgList.append(msg).append("，");
				}

				if (item instanceof DateRangeField) {
					DateRangeField rangeField = (DateRangeField) item;
					LocaleString nameLocale = item.getName();
					String name = (nameLocale == null) ? "" : nameLocale.getLocaleValue();
					if (startWithNumber(rangeField.getStartDateFieldKey())) {
						String msg = type.getLocaleValue()
								+ String.format(ResManager.loadKDString("“日期范围”:“%s”的“开始标识”:%s不能以[0-9]数字开头",
										"DesignerData_48", BOS_METADATA), name, rangeField.getStartDateFieldKey());
						msgList.append(msg).append("，");
					}
					if (startWithNumber(rangeField.getStartDateFieldName())) {
						String msg = type.getLocaleValue()
								+ String.format(ResManager.loadKDString("“日期范围”:“%s”的“开始字段名”:%s不能以[0-9]数字开头",
										"DesignerData_49", BOS_METADATA), name, rangeField.getStartDateFieldName());
						msgList.append(msg).append("，");
					}

					if (startWithNumber(rangeField.getEndDateFieldKey())) {
						String msg = type.getLocaleValue()
								+ String.format(ResManager.loadKDString("“日期范围”:“%s”的“结束标识”:%s不能以[0-9]数字开头",
										"DesignerData_50", BOS_METADATA), name, rangeField.getEndDateFieldKey());
						msgList.append(msg).append("，");
					}
					if (startWithNumber(rangeField.getEndDateFieldName())) {
						String msg = type.getLocaleValue()
								+ String.format(ResManager.loadKDString("“日期范围”:“%s”的“结束字段名”:%s不能以[0-9]数字开头",
										"DesignerData_51", BOS_METADATA), name, rangeField.getEndDateFieldName());
						msgList.append(msg).append("，");
					}

				}
				if (item instanceof TimeRangeField) {
					TimeRangeField rangeField = (TimeRangeField) item;
					LocaleString nameLocale = item.getName();
					String name = (nameLocale == null) ? "" : nameLocale.getLocaleValue();
					if (startWithNumber(rangeField.getStartDateFieldKey())) {
						String msg = type.getLocaleValue()
								+ String.format(ResManager.loadKDString("”时间范围“:”%s“的”开始标识“:%s不能以[0-9]数字开头",
										"DesignerData_52", BOS_METADATA), name, rangeField.getStartDateFieldKey());
						msgList.append(msg).append("，");
					}
					if (startWithNumber(rangeField.getStartDateFieldName())) {
						String msg = type.getLocaleValue()
								+ String.format(ResManager.loadKDString("”时间范围“:”%s“的”开始字段名“:%s不能以[0-9]数字开头",
										"DesignerData_53", BOS_METADATA), name, rangeField.getStartDateFieldName());
						msgList.append(msg).append("，");
					}
					if (startWithNumber(rangeField.getEndDateFieldKey())) {
						String msg = type.getLocaleValue()
								+ String.format(ResManager.loadKDString("”时间范围“:”%s“的”结束标识“:%s不能以[0-9]数字开头",
										"DesignerData_54", BOS_METADATA), name, rangeField.getEndDateFieldKey());
						msgList.append(msg).append("，");
					}
					if (startWithNumber(rangeField.getEndDateFieldName())) {
						String msg = type.getLocaleValue()
								+ String.format(ResManager.loadKDString("”时间范围“:”%s“的”结束字段名“:%s不能以[0-9]数字开头",
										"DesignerData_55", BOS_METADATA), name, rangeField.getEndDateFieldName());
						msgList.append(msg).append("，");
					}
				}

				if (item instanceof MulBasedataField) {
					String tableName = ((MulBasedataField) item).getTableName();
					if (startWithNumber(tableName)) {
						String tpl = ResManager.loadKDString("“多选基础资料”:“%s”标识:%s的表名:%s 不能以[0-9]数字开头",
								"DesignerData_44", BOS_DESIGNER_PLUGIN);
						LocaleString nameLocale = item.getName();
						String name = (nameLocale == null) ? "" : nameLocale.getLocaleValue();
						String msg = type.getLocaleValue() + String.format(tpl, name, item.getKey(), tableName);
						msgList.append(msg).append("，");
					}
				}

			}

			if (item instanceof Entity) {
				String tableName = ((Entity) item).getTableName();
				if (startWithNumber(tableName)) {
					String tpl = ResManager.loadKDString("实体:%s 标识:%s 的表名:%s 不能以[0-9]数字开头", "DesignerData_45",
							BOS_DESIGNER_PLUGIN);
					LocaleString nameLocale = item.getName();
					String name = (nameLocale == null) ? "" : nameLocale.getLocaleValue();
					String msg = type.getLocaleValue() + String.format(tpl, name, item.getKey(), tableName);
					msgList.append(msg).append("，");
				}
			}

			if (msgList == null || msgList.length() == 0) {
				continue;
			}
			// The trailing full-width comma is replaced with a full-width full stop before the
			// message is recorded.
			if (msgList.charAt(msgList.length() - 1) == '，') {
				msgList.setCharAt(msgList.length() - 1, '。');
			}
			addBuildError(2, FIELD_KEY, msgList.toString(), entityMeta);

		}
	}

	/**
	 * Root form and list controls, whose keys are exempt from the digit check.
	 */
	private boolean judgeControlApType(ControlAp<?> controlAp) {
		return controlAp instanceof FormAp || controlAp instanceof BillFormAp || controlAp instanceof BillListAp
				|| controlAp instanceof MobileFormAp || controlAp instanceof MobileListAp;
	}

	/**
	 * System property that turns off the _mob suffix check when true. It is read at class load and
	 * re-read on each configuration change notification for that key; any value other than "true"
	 * (ignoring case) keeps the check on.
	 */
	private static String checkNumber = "designer.save.ignorechecknumber";
	private static boolean ignoreCheckNumber = false;
	static {
		ignoreCheckNumber = Boolean.parseBoolean(System.getProperty(checkNumber));
		ConfigurationUtil.observeChange(checkNumber, new ConfigurationChangeListener() {
			@Override
			public void onChange(Object key, Object newValue) {
				ignoreCheckNumber = Boolean.parseBoolean(System.getProperty(checkNumber));
			}

		});
	}

	/**
	 * 配置开关，放开表单标识符合规则(开发商+_mob) 默认不配置不允许
	 * 
	 * @return
	 */
	private boolean isCheckNumber() {
		return !ignoreCheckNumber;
	}

	/**
	 * 检查标识是否符合规则，表单标识不能以_mob结尾
	 * 
	 * @param metadata
	 * @return
	 */
	private boolean checkNumber(FormMetadata metadata) {
		// Only the root control's key is tested. On failure the error is added to the form
		// metadata itself with type formmeta, not to the entity.
		if (metadata.getRootAp().getKey().endsWith("_mob") && isCheckNumber()) {
			ErrorInfo info = new ErrorInfo();
			info.setItemId(metadata.getId());
			info.setPropertyName("Key");
			info.setType("formmeta");
			info.setLevel(2);
			info.setError(ResManager.loadKDString("表单标识不能用'_mob'做为后缀。", "DesignerData_39", BOS_DESIGNER_PLUGIN));
			metadata.addError(info);
			return false;
		}
		return true;
	}

	/**
	 * 清理子单据的缓存
	 * 
	 * @param formMeta
	 */
	private void clearSubRuntimeMeta(AbstractMetadata formMeta) {
		// For an extension, the master form's sub-form caches are the ones cleared, and the
		// extension's own cache is cleared at once; for any other form, its own id is used.
		List<String> formIds = new ArrayList<>();

		if ("2".equals(formMeta.getDevType())) {
			formIds.add(formMeta.getMasterId());
			if (StringUtils.isNotBlank(formMeta.getId())) {
				MetadataDao.clearExtendCache(Collections.singletonList(formMeta.getId()));
			}
		} else {
			formIds.add(formMeta.getId());
		}
		// The request context is captured now because the pool thread runs later, outside this
		// request's thread.
		es.execute(new ClearSubRuntimeMetaRunnable(RequestContext.get(), formIds));
	}

	/**
	 * 异步清除子单据的运行时缓存并重建
	 */
	public class ClearSubRuntimeMetaRunnable implements Runnable {
		private final Log logger = LogFactory.getLog(ClearSubRuntimeMetaRunnable.class);
		/**
		 * Form ids whose sub-form runtime caches are cleared; clearSubRuntimeMeta always passes a
		 * one-element list.
		 */
		private List<String> formIds;
		private RequestContext ctx;

		public ClearSubRuntimeMetaRunnable(RequestContext ctx, List<String> formIds) {
			this.formIds = formIds;
			this.ctx = ctx;
		}

		@Override
		public void run() {
			logger.info("保存元数据完成，开始清除子单据的运行时缓存，并重建");
			// The captured context is installed on the worker thread before any metadata access.
			// Failures are only logged, because the save itself has already succeeded.
			RequestContext.copyAndSet(ctx);
			try {
				MetadataDao.clearSubRuntimeMeta(formIds);
			} catch (Exception ex) {
				String stack = ExceptionUtils.getExceptionStackTraceMessage(ex);
				logger.warn("保存元数据已成功，但是重建子单据运行时出现了一些异常，ERR:" + stack);
			}
		}
	}

	/**
	 * Picks the print or form converter by model type and converts the design map into metadata.
	 */
	public AbstractMetadata convertTo(Map<String, Object> content, String modelType) {
		return getMetadataConverter(modelType).convertTo(content);
	}

	/**
	 * 检查实体字段是否存在与单据体，对应字段是否绑定正常
	 * 
	 * @param metadata
	 */
	private void checkEntityId(AbstractMetadata metadata) {
		// Each field control and entry control must match an entity item, by control id or by its
		// bound field or entry id. Report list, flat field and all other controls are skipped. The
		// first unmatched control records an error and ends the scan.
		if (metadata instanceof FormMetadata) {
			EntityMetadata entityMetadata = ((FormMetadata) metadata).getEntityMetadata();
			List<EntityItem<?>> entityItems = entityMetadata.getItems();
			List<ControlAp<?>> aps = ((FormMetadata) metadata).getItems();
			for (ControlAp<?> ap : aps) {
				boolean entityExist = false;
				if ((!(ap instanceof ReportListAp)) && (!(ap instanceof FlatFieldAp))) {
					if (!(ap instanceof FieldAp)) {
						if (ap instanceof EntryAp) {
							for (EntityItem<?> item : entityItems) {
								if (item.getId().equals(ap.getId())
										|| item.getId().equals(((EntryAp) ap).getEntryId())) {
									entityExist = true;
									break;
								}
							}
						} else {
							continue;
						}
					} else {
						for (EntityItem<?> item : entityItems) {
							if (item.getId().equals(ap.getId())
									|| item.getId().equals(((FieldAp) ap).getFieldId())) {
								entityExist = true;
								break;
							}
						}
					}
					if (!entityExist) {
						addBuildError(2, "FieldKey",
								ResManager.loadKDString("实体名为 ", "DesignerData_6", BOS_DESIGNER_PLUGIN)
										+ ap.getName().toString() + ResManager.loadKDString(" 对应的ID：", "DesignerData_7",
												BOS_DESIGNER_PLUGIN) + ap.getId() + ResManager.loadKDString("不存在",
														"DesignerData_8", BOS_DESIGNER_PLUGIN),
								entityMetadata);
						break;
					}
				}
			}

		}

	}

	/**
	 * The check is on unless the system property idecheck.encryptfieldchange is exactly "false".
	 * Entities with neither a database route key nor a root table name are skipped, and every
	 * entity of the metadata is checked separately.
	 */
	private void checkEncryptField(EntityMetadata entityMetadata, EntityMetadata oldEntityMetadata) {
		// 特性关闭直接跳过检查
		if (StringUtils.equals("false", System.getProperty("idecheck.encryptfieldchange", "true"))) {
			return;
		}
		if (entityMetadata == null) {
			return;
		}
		if (StringUtils.isBlank(entityMetadata.getDBRouteKey())
				&& StringUtils.isBlank(entityMetadata.getRootEntity().getTableName())) {
			return;
		}
		for (Entity<?, ?> entity : entityMetadata.getEntitys()) {
			checkEncryptFieldInEntry(entity, entityMetadata, oldEntityMetadata);
		}
	}

	private void checkEncryptFieldInEntry(Entity<?, ?> entity, EntityMetadata entityMetadata,
			EntityMetadata oldEntityMetadata) {
		String dbrouteKey = entityMetadata.getDBRouteKey();
		List<TextField> cols = new ArrayList<>(16);
		// Only text fields whose encrypt flag differs from the old version are collected; with no
		// old metadata nothing counts as changed.
		for (EntityItem ap : entity.getItems()) {
			if (ap instanceof TextField && isFieldEncryptChanged((Field) ap, oldEntityMetadata)) {
				cols.add((TextField) ap);
			}
		}
		if (cols.isEmpty()) {
			return;
		}

		// 判断实体下是否有数据
		DbMetadataTable table = AlterTableUtil.getTableSchema(dbrouteKey, entity.getTableName(), false);
		// A missing table, or one without columns, holds no stored data, so encryption changes are
		// allowed.
		if (table == null || table.getColumns().isEmpty()) {
			return;// 库不存在或者实体表不存在
		}

		// Probes for any row by selecting the first column with top 1; the handler returns true as
		// soon as one row exists.
		String sql = String.format("select top 1 %s from %s ;", table.getColumns().get(0).getName(),
				entity.getTableName());

		boolean existData = DB.query(new DBRoute(dbrouteKey), sql, null, new ResultSetHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return true;
				}
				return false;
			}
		});
		if (!existData) {
			return;// 表不存在数据
		}

		// A changed field whose column does not exist in the table yet is skipped; every other
		// changed field gets its own blocking error.
		for (TextField ap : cols) {
			DbMetadataColumn value = null;
			// 判断字段是否已经存在，如果不存在则不检查
			boolean existedColumn = table.getColumns().TryGetValue(ap.getFieldName(), new RefObject(value));
			if (!existedColumn) {
				continue;
			}

			addBuildError(2, "FieldKey",
					entity.getTableName()
							+ ResManager.loadKDString("表中已有数据，", "DesignerData_9", BOS_DESIGNER_PLUGIN)
							+ ap.getKey() + ResManager.loadKDString(" 不允许修改加密属性。", "DesignerData_10",
									BOS_DESIGNER_PLUGIN),
					entityMetadata);
		}
	}

	/**
	 * 加密属性是否修改
	 * 
	 * @param currentField
	 * @param oldEntityMetadata
	 * @return
	 */
	private boolean isFieldEncryptChanged(Field<?> currentField, EntityMetadata oldEntityMetadata) {

		// Fields that are neither text nor telephone never count. The form !old == new is true
		// exactly when the old and new encrypt flags differ: old false and new true gives true. A
		// field missing from the old metadata matches neither type, so the result is false.
		if (!(currentField instanceof TextField) && !(currentField instanceof TelephoneField)) {
			return false;
		}

		if (oldEntityMetadata == null) {
			return false;
		}

		Field<?> oldfield = oldEntityMetadata.getFieldByKey(currentField.getKey());

		if (oldfield instanceof TextField && currentField instanceof TextField) {
			return !((TextField) oldfield).isEncrypt() == ((TextField) currentField).isEncrypt();
		} else if (oldfield instanceof TelephoneField && currentField instanceof TelephoneField) {
			return !((TelephoneField) oldfield).isEncrypt() == ((TelephoneField) currentField).isEncrypt();
		}

		return false;
	}

	private void checkFieldKey(AbstractMetadata metadata) {
		if (metadata instanceof FormMetadata) {
			FormMetadata formMetadata = (FormMetadata) metadata;
			List<ControlAp<?>> controlAps = formMetadata.getItems();
			// Keys of all controls except form roots and list columns must be unique; each repeat
			// is a blocking error. The first occurrence of a key ending in _id, in any case, is a
			// warning.
			Set<String> fieldKeys = new HashSet<>();
			for (ControlAp<?> ap : controlAps) {
				if ((ap instanceof FormAp) || (ap instanceof ListColumnAp)) {
					continue;
				}
				String fieldKey = ap.getKey();
				if (fieldKeys.contains(fieldKey)) {
					addBuildError(2, "FieldKey",
							ap.getKey() + ResManager.loadKDString(" 标识重复。", "DesignerData_11", BOS_DESIGNER_PLUGIN),
							formMetadata.getEntityMetadata());
				} else {
					if (StringUtils.endsWithIgnoreCase(ap.getKey(), "_id")) {
						addBuildError(1, "FieldKey",
								String.format(ResManager.loadKDString("请注意 %s 以特殊字符“_id”结尾", "DesignerData_40",
										BOS_DESIGNER_PLUGIN), ap.getKey()),
								formMetadata.getEntityMetadata());
					}
					fieldKeys.add(ap.getKey());
				}
			}
		}
	}

	private boolean startWithNumber(String str) {
		// Blank or null strings never count as starting with a digit. Leading spaces are trimmed
		// first, so " 9a" counts.
		if (StringUtils.isBlank(str)) {
			return false;
		}
		return StringUtils.startsWithAny(str.trim(), NUMBERS);
	}

	/**
	 * bos基础、单据实体数据类型的字段名校验是否符合数据库命名规则分基础类型、单据类型
	 * 
	 * @param entityMetadata
	 * @param modelType
	 */
	private void checkFieldName(EntityMetadata entityMetadata, String modelType) {
		// Only bill and base data models are checked. Blank field names are warnings, plus a
		// blocking error when the field is the main business organization. Names ending in _pr are
		// warnings. All remaining names must match the pattern after lowercasing.
		if ("BillFormModel".equals(modelType) || BASE_FORM_MODEL.equals(modelType)) {
			MainEntity mainEntity = entityMetadata.getRootEntity();
			String mainOrgId = mainEntity.getMainOrg();
			List<EntityItem<?>> entityList = entityMetadata.getItems();
			// A name must start with one or more f followed by at least one letter, digit or
			// underscore: "fname" and "FName" pass, "name" and "f" fail.
			Pattern pt = Pattern.compile("^[f]+[a-z0-9_]+$");
			List<String> fieldNames = new ArrayList<>();
			for (EntityItem<?> entity : entityList) {
				if (judgeEntityItemType(entity)) {
					String fieldName = ((Field) entity).getFieldName();
					if (StringUtils.isBlank(fieldName)) {
						if (entity instanceof OrgField && entity.getId().equals(mainOrgId)) {
							addBuildError(2, FIELD_NAME,
									ResManager.loadKDString("实体", "DesignerData_12", BOS_DESIGNER_PLUGIN)
											+ mainEntity.getName().getLocaleValue()
											+ ResManager.loadKDString("绑定的主业务组织字段：", "DesignerData_13",
													BOS_DESIGNER_PLUGIN)
											+ entity.getName().getLocaleValue()
											+ ResManager.loadKDString("的字段名不能为空。", "DesignerData_14",
													BOS_DESIGNER_PLUGIN),
									entityMetadata);
						}
						addBuildError(1, FIELD_NAME,
								entity.getName().getLocaleValue()
										+ ResManager.loadKDString("字段名为空。", "DesignerData_15", BOS_DESIGNER_PLUGIN),
								entityMetadata);
						continue;
					} else if (fieldName.endsWith("_pr")) {
						addBuildError(1, FIELD_NAME,
								entity.getName().getLocaleValue()
										+ ResManager.loadKDString("_pr为隐私字段保留后缀", "DesignerData_56",
												BOS_DESIGNER_PLUGIN),
								entityMetadata);
						continue;
					}
					if (!pt.matcher(fieldName.toLowerCase()).matches()) {
						// 将不符合条件的字段名抽取出来
						fieldNames.add(entity.getName().getLocaleValue());
					}
				}
			}

			// All failing field names are reported together in one warning, joined with commas.
			if (!fieldNames.isEmpty()) {
				addBuildError(1, FIELD_NAME,
						String.join(",", fieldNames) + ResManager.loadKDString(
								"字段名必须以 f 开头且由字母、数字或下划线组成", "DesignerData_16", BOS_DESIGNER_PLUGIN),
						entityMetadata);
			}
		}

	}

	private void checkRepeatFieldName(EntityMetadata entityMetadata) {
		// Entities with neither a route key nor a root table are skipped. Names are compared
		// within each entity, not across entities.
		if (StringUtils.isBlank(entityMetadata.getDBRouteKey())
				&& StringUtils.isBlank(entityMetadata.getRootEntity().getTableName())) {
			return;
		}
		for (Entity<?, ?> entity : entityMetadata.getEntitys()) {
			Map<String, Object> map = new HashMap<>(16);
			// The map holds each database name seen in this entity. The first repeat records a
			// blocking error and stops checking that entity.
			for (EntityItem<?> item : entity.getItems()) {
				if (item instanceof Field) {
					String key = ((Field<?>) item).getFieldName();
					if (StringUtils.isNotBlank(key) && map.containsKey(key)) {
						Field<?> field = (Field<?>) map.get(key);
						String msg = String.format(ResManager.loadKDString("重复的字段名：（%s）%s(%s)，%s(%s).",
								"DesignerData_67", BOS_DESIGNER_PLUGIN), entity.getName().toString(),
								item.getName().toString(), item.getKey(), field.getName().toString(), field.getKey());
						addBuildError(2, item.getKey(), msg, entityMetadata);
						break;
					}
					map.put(key, item);

					// A range field may not use the same start and end name, compared ignoring
					// case; this error does not stop the loop.
					if (item instanceof DateRangeField) {
						DateRangeField rangeField = (DateRangeField) item;
						if (StringUtils.isNotBlank(rangeField.getStartDateFieldName())
								&& StringUtils.isNotBlank(rangeField.getEndDateFieldName())
								&& StringUtils.equalsIgnoreCase(rangeField.getStartDateFieldName(),
										rangeField.getEndDateFieldName())) {
							String msg = String.format(ResManager.loadKDString("日期范围:%s 的开始字段名和结束字段名重复。",
									"DesignerData_68", BOS_DESIGNER_PLUGIN), item.getKey());
							addBuildError(2, item.getKey(), msg, entityMetadata);
						}
					}
					if (item instanceof TimeRangeField) {
						TimeRangeField rangeField = (TimeRangeField) item;
						if (StringUtils.isNotBlank(rangeField.getStartDateFieldName())
								&& StringUtils.isNotBlank(rangeField.getEndDateFieldName())
								&& StringUtils.equalsIgnoreCase(rangeField.getStartDateFieldName(),
										rangeField.getEndDateFieldName())) {
							String msg = String.format(ResManager.loadKDString("时间范围:%s 的开始字段名和结束字段名重复。",
									"DesignerData_69", BOS_DESIGNER_PLUGIN), item.getKey());
							addBuildError(2, item.getKey(), msg, entityMetadata);
						}
					}
					// A geo point's longitude, latitude and address names share the same map, so
					// each may clash with another field or with each other. The first clash stops
					// checking the entity.
					if (item instanceof GeoPointField) {
						GeoPointField geoPointField = (GeoPointField) item;
						String fieldKey = geoPointField.getLongitudeFieldName();
						if (StringUtils.isNotBlank(fieldKey) && map.containsKey(fieldKey)) {
							addGeoRepeatFieldNameErrMsg(entityMetadata, entity, item, fieldKey, "经度字段名", map);
							break;
						}
						map.put(fieldKey, item);
						fieldKey = geoPointField.getLatitudeFieldName();
						if (StringUtils.isNotBlank(fieldKey) && map.containsKey(fieldKey)) {
							addGeoRepeatFieldNameErrMsg(entityMetadata, entity, item, fieldKey, "纬度字段名", map);
							break;
						}
						map.put(fieldKey, item);
						fieldKey = geoPointField.getAddressFieldName();
						if (StringUtils.isNotBlank(fieldKey) && map.containsKey(fieldKey)) {
							addGeoRepeatFieldNameErrMsg(entityMetadata, entity, item, fieldKey, "详细地址字段名", map);
							break;
						}
						map.put(fieldKey, item);
					}

				}
			}
		}
	}

	private void addGeoRepeatFieldNameErrMsg(EntityMetadata entityMetadata, Entity<?, ?> entity, EntityItem<?> item,
			String fieldKey, String fieldName, Map<String, Object> map) {
		// Labels the earlier holder of the name. When that holder is a geo point and the clash is
		// on one of its sub names other than the role being checked, the label names that sub
		// name; e.g. a longitude clashing with an earlier geo point's latitude is labelled as that
		// point's latitude name.
		Field<?> existField = (Field<?>) map.get(fieldKey);
		String existFieldName = existField.getName().toString();
		if (existField instanceof GeoPointField) {
			GeoPointField geoPointField = (GeoPointField) existField;
			if (fieldKey.equals(geoPointField.getLongitudeFieldName()) && !"经度字段名".equals(fieldName)) {
				existFieldName = String.format("%s.%s", geoPointField.getName(), "经度字段名");
			}
			if (fieldKey.equals(geoPointField.getLatitudeFieldName()) && !"纬度字段名".equals(fieldName)) {
				existFieldName = String.format("%s.%s", geoPointField.getName(), "纬度字段名");
			}
			if (fieldKey.equals(geoPointField.getAddressFieldName()) && !"详细地址字段名".equals(fieldName)) {
				existFieldName = String.format("%s.%s", geoPointField.getName(), "详细地址字段名");
			}
		}
		String errorMsg = String.format(ResManager.loadKDString("重复的字段名：（%s）%s(%s)，%s(%s)。",
				"DesignerData_67", BOS_DESIGNER_PLUGIN), entity.getName().toString(),
				String.format("%s.%s", item.getName().toString(),fieldName), item.getKey(), existFieldName, existField.getKey());
		addBuildError(2, item.getKey(), errorMsg, entityMetadata);
	}

	/**
	 * 字段小数精度不能大于整体精度
	 * @param field
	 * @param entityMetadata
	 */
	private void checkDecimalScale(DecimalField field, EntityMetadata entityMetadata) {
		// A scale above the precision is a blocking error, e.g. precision 10 with scale 12; equal
		// values pass.
		if (field.getScale() > field.getPrecision()) {
			addBuildError(2, "FieldName",
					"\"" + field.getName().getLocaleValue() + "\""
							+ ResManager.loadKDString("字段的小数精度大于整体精度。",
							"DesignerData_59", BOS_DESIGNER_PLUGIN), entityMetadata);
		}
	}

	private boolean judgeEntityItemType(EntityItem<?> entity) {
		// Fields whose database name checkFieldName validates; range, radio, basedata property and
		// multi basedata fields are left out.
		return entity instanceof Field && !(entity instanceof DateRangeField) && !(entity instanceof TimeRangeField)
				&& !(entity instanceof RadioField) && !(entity instanceof BasedataPropField)
				&& !(entity instanceof MulBasedataField);
	}

	/**
	 * 基础资料单据类型字段校验是否关联基础资料
	 *
	 * @param entityMetadata
	 */
	private void checkItemClassType(EntityMetadata entityMetadata) {
		// Each item class type field with an empty item type list is a blocking error.
		List<EntityItem<?>> entityList = entityMetadata.getItems();
		for (EntityItem<?> entity : entityList) {
			if (entity instanceof ItemClassTypeField) {
				ItemClassTypeField itemClassTypeField = (ItemClassTypeField) entity;
				if (itemClassTypeField.getItemTypes().isEmpty()) {
					addBuildError(2, "BaseEntityId",
							String.format(
									ResManager.loadKDString("%s没有关联任何基础资料", "ItemClassTypeField_1", BOS_METADATA),
									itemClassTypeField.getName()),
							entityMetadata);

				}
			}
		}
	}

	private void checkGroupField(EntityMetadata entityMetadata) {
		List<EntityItem<?>> entityList = entityMetadata.getItems();
		// isTemplate holds the template flag of the latest main entity met before a group field in
		// item order. A group field linked to the entity numbered bos_group on a non-template
		// needs a group table name.
		boolean isTemplate = false;
		for (EntityItem<?> entity : entityList) {
			if (entity instanceof MainEntity) {
				isTemplate = ((MainEntity) entity).isTemplate();
			} else if (entity instanceof GroupField) {
				GroupField groupField = (GroupField) entity;
				// 分组字段关联bos_group时，非模板必须设置分组表名
				if ("bos_group".equalsIgnoreCase(getEntityNumberById(groupField.getBaseEntityId()))
						&& (!isTemplate) && StringUtils.isBlank(groupField.getGroupTableName())) {
					addBuildError(2, "GroupTableName",
							String.format(ResManager.loadKDString("请选择分组", "GroupField_0", BOS_METADATA)),
							entityMetadata);

				}
			}
		}
	}

	private void checkForm(EntityMetadata entityMetadata, String modelType) {
		List<EntityItem<?>> entityList = entityMetadata.getItems();
		List<String> emptyEntryTables = new ArrayList<>();
		// 校验主实体或子实体是否具备表名,表达式校验，以及其他非空校验
		boolean isNeedCheckTable = isNeedCheckTable(entityMetadata, true, modelType);
		// Entry table checks apply only to non-template bill and base data models. Table names are
		// compared ignoring case across all entities, so "T_A" and "t_a" clash.
		Map<String, String> map = new CaseInsensitiveMap<>();
		for (EntityItem<?> entity : entityList) {
			if (entity instanceof BillEntity) {
				String number = getEntityNumberById(entity.getId());
				String pkFieldName = ((BillEntity) entity).getPkFieldName();
				String tableName = ((BillEntity) entity).getTableName();
				String key = entity.getKey();
				// A root key that differs from the number stored for this entity id and already
				// exists elsewhere is reported as a duplicate; an unchanged key is not looked up.
				if (key != null && !key.equals(number) && checkNumber(key)) {
					addBuildError(2, "Key",
							ResManager.loadKDString("表单标识已存在。", "DesignerData_4", BOS_DESIGNER_PLUGIN),
							entityMetadata);
				}
				// 基础资料名称字段不能为空
				if (BASE_FORM_MODEL.equals(modelType)) {
					// Base data also need a name field (a warning when missing) and a number field
					// (a blocking error when missing); the cast expects the root entity to be a
					// BaseEntity in this model.
					BaseEntity baseEntity = (BaseEntity) entity;
					if (StringUtils.isEmpty(baseEntity.getNameFieldId())) {
						addBuildError(1, "NameFieldId",
								ResManager.loadKDString("基础资料名称字段不能为空。", "DesignerData_17", BOS_DESIGNER_PLUGIN),
								entityMetadata);
					}
					// 基础资料编码字段不能为空
					if (StringUtils.isEmpty(baseEntity.getNumberFieldId())) {
						addBuildError(2, "numberFieldId",
								ResManager.loadKDString("基础资料编码字段不能为空。", "DesignerData_18", BOS_DESIGNER_PLUGIN),
								entityMetadata);
					}
				}

				checkRepeatTable(map, tableName, entity, entityMetadata);
				// 校验页面相关三个信息，合法性以及非空
				checkFormResult(pkFieldName, tableName, key, true, entityMetadata);
			} else if (entity instanceof SubEntryEntity) {
				// 子单据体必须绑定父单据体
				if (entityMetadata.getEntryById(((SubEntryEntity) entity).getParentId()) == null) {
					// Sub-entries are tested ahead of the entry branch. This error is recorded
					// when a sub-entry's parent id matches no entry.
					addBuildError(2, entity.getName().getLocaleValue(),
							ResManager.loadKDString("子单据体的父单据体不能为空。", "DesignerData_19", BOS_DESIGNER_PLUGIN),
							entityMetadata);
				}

				String tableName = ((EntryEntity) entity).getTableName();
				if (isNeedCheckTable) {
					checkRepeatTable(map, tableName, entity, entityMetadata);
					if (StringUtils.isBlank(tableName)) {
						emptyEntryTables.add(((EntryEntity) entity).getName().getLocaleValue());
					}
				}
			} else if (entity instanceof EntryEntity) {
				// 此处为单据体
				String pkFieldName = ((EntryEntity) entity).getEntryPkFieldName();
				String tableName = ((EntryEntity) entity).getTableName();
				if (isNeedCheckTable) {
					checkRepeatTable(map, tableName, entity, entityMetadata);
					if (StringUtils.isBlank(tableName)) {
						emptyEntryTables.add(((EntryEntity) entity).getName().getLocaleValue());
					}
				}
				// Entries pass a fixed valid key, so only their table name and primary key name
				// are validated. A blank entry table is not reported inside checkFormResult,
				// because checkEmpty is false.
				String key = "entrykey";
				checkFormResult(pkFieldName, tableName, key, false, entityMetadata);

			} else if (entity instanceof AttachmentCountField) {
				// 附件数的字段名不能为空
				if (StringUtils.isBlank(((AttachmentCountField) entity).getFieldName())) {
					addBuildError(2, entity.getName().getLocaleValue(),
							ResManager.loadKDString("附件数的字段名不能为空。", "DesignerData_20", BOS_DESIGNER_PLUGIN),
							entityMetadata);
				}

			} else if (entity instanceof DecimalField) {
				// 金额缺省值混合校验
				checkDecimalDefValueAndScope((DecimalField) entity, entityMetadata);
				checkDecimalScale((DecimalField) entity, entityMetadata);

			} else if (entity instanceof TextField) {
				checkTextDefValueLengthAndMaxMin((TextField) entity, entityMetadata);

			} else if (entity instanceof BasedataField) {
				checkPermissionDimension((BasedataField) entity, entityMetadata);
			} else if (entity instanceof MulBasedataField) {
				MulBasedataField mulBasedataField = (MulBasedataField) entity;
				// Table names are not required for attachment fields on mobile or dynamic forms,
				// nor on application or public parameter forms. Elsewhere, a blank table name on a
				// multi basedata field is a warning.
				boolean isNeedCheckTableName = true;
				// 移动端附件字段不校验数据库名称
				if (entity instanceof AttachmentField) {
					if ("MobileFormModel".equalsIgnoreCase(modelType)
							|| "DynamicFormModel".equalsIgnoreCase(modelType)) {
						isNeedCheckTableName = false;
					}
				}
				if ("ParameterFormModel_application".equals(modelType)
						|| "ParameterFormModel_public".equals(modelType)) {// 多选基础资料下拉框隐藏表名属性的控件不需要校验表名
					isNeedCheckTableName = false;
				}
				if (isNeedCheckTableName && StringUtils.isBlank(mulBasedataField.getTableName())) {
					// 多选基础资料字段需配置表名
					addBuildError(1, "TableName",
							ResManager.loadKDString("请注意", "DesignerData_31", BOS_DESIGNER_PLUGIN)
									+ mulBasedataField.getName().getLocaleValue()
									+ ResManager.loadKDString("表名为空。", "DesignerData_32", BOS_DESIGNER_PLUGIN),
							entityMetadata);
				}
			}

		}
		// Blank entry tables are reported together in one warning, their names joined.
		if (!emptyEntryTables.isEmpty()) {
			addBuildError(1, null,
					ResManager.loadKDString("请注意：", "DesignerData_21", BOS_DESIGNER_PLUGIN)
							+ String.join("、", emptyEntryTables)
							+ ResManager.loadKDString("表名为空。", "DesignerData_22", BOS_DESIGNER_PLUGIN),
					entityMetadata);
		}
	}

	private void checkRepeatTable(Map<String, String> tables, String tableName, EntityItem<?> entity,
			EntityMetadata entityMetadata) {
		// Blank names are ignored. The first entity with a name claims it, and a later entity with
		// the same name gets a blocking error naming both.
		if (StringUtils.isBlank(tableName)) {
			return;
		}
		if (tables.containsKey(tableName)) {
			addBuildError(2, "Table", tables.get(tableName)
					+ ResManager.loadKDString("和", "DesignerData_23", BOS_DESIGNER_PLUGIN) + entity.getName().getLocaleValue()
					+ ResManager.loadKDString("表名不能相同。", "DesignerData_24", BOS_DESIGNER_PLUGIN), entityMetadata);
		} else {
			// value为实体名称
			tables.put(tableName, entity.getName().getLocaleValue());
		}
	}

	private void checkPermissionDimension(BasedataField basedataField, EntityMetadata entityMetadata) {
		// For a basedata field that is not an org field and whose key is the permission data
		// dimension field, its base entity must equal the dimension's entity id. Nothing is
		// checked without a permission dimension or when any of the three values is null.
		if (entityMetadata.getRootEntity().getPermissionDimension() != null
				&& !(basedataField instanceof OrgField)) {
			String fieldData = entityMetadata.getRootEntity().getPermissionDimension().getDataDimension();
			String fieldName = entityMetadata.getRootEntity().getPermissionDimension().getDataDimensionField();
			if (fieldData != null && fieldName != null && basedataField.getBaseEntityId() != null
					&& basedataField.getKey().equals(fieldName)
					&& !basedataField.getBaseEntityId().equals(fieldData)) {
				addBuildError(2, fieldName,
						fieldName + ResManager.loadKDString("与权限控制中的权限控制主字段关联不符",
								"DesignerData_25", BOS_DESIGNER_PLUGIN),
						entityMetadata);
			}
		}
	}

	private void checkTextDefValueLengthAndMaxMin(TextField entity, EntityMetadata entityMetadata) {
		String defVal = entity.getDefValue();
		int minLen = entity.getMinLength();
		int maxLen = entity.getMaxLength();
		// A non-empty default must have a length within [minLength, maxLength]: min 2, max 5 and
		// default "abcdef" (6 chars) fails. Separately, a minimum above the maximum is an error
		// even without a default.
		if (defVal != null && !"".equals(defVal)) {
			int len = defVal.length();
			if (minLen > len || len > maxLen) {
				addBuildError(2, entity.getName().getLocaleValue(),
						entity.getName() + entity.getKey()
								+ ResManager.loadKDString("缺省值长度必须大于最小长度小于最大长度。",
										"DesignerData_26", BOS_DESIGNER_PLUGIN),
						entityMetadata);
			}
		}
		if (minLen > maxLen) {
			addBuildError(2, "FieldName",
					"\"" + entity.getName().getLocaleValue() + "\"" + ResManager.loadKDString(
							"字段的“最大长度”小于“最小长度”。", "DesignerData_72", BOS_DESIGNER_PLUGIN),
					entityMetadata);
		}
	}
	
	private void checkDecimalDefValueAndScope(DecimalField decimalfield, EntityMetadata entityMetadata) {
		BigDecimal defVal = decimalfield.getDefValue();
		// A blank default leaves nothing to compare. With no range bounds, integer fields compare
		// integer digits: default 12345.6 has 5 (precision 6 minus scale 1), while a field with
		// precision 4 and scale 0 allows 4, so it fails.
		if (StringUtils.isBlank(defVal)) {
			return;
		}
		// The bound marks decide inclusion: "(" makes the minimum exclusive and ")" makes the
		// maximum exclusive; any other mark means inclusive.
		String min = decimalfield.getMinDataScope();
		String max = decimalfield.getMaxDataScope();
		// 是否是左右开区间
		boolean isMinExclude = "(".equals(decimalfield.getMinDataScopeMark());
		boolean isMaxExclude = ")".equals(decimalfield.getMaxDataScopeMark());
		boolean isBlankMin = StringUtils.isBlank(min);
		boolean isBlankMax = StringUtils.isBlank(max);
		if (isBlankMin && isBlankMax) {
			// 最大最小值都为空
			if (decimalfield instanceof IntegerField) {
				if (defVal.precision() - defVal.scale() > decimalfield.getPrecision() - decimalfield.getScale()) {
					addBuildError(2, decimalfield.getName().getLocaleValue(),
							"\"" + decimalfield.getName().getLocaleValue() + "\""
									+ ResManager.loadKDString("字段缺省值超出数值范围。", "DesignerData_60",
											BOS_DESIGNER_PLUGIN),
							entityMetadata);
				}
			}
			return;
		}
		boolean validScope = true;
		// The minimum must first fit the field's integer type. Then it must not exceed the
		// maximum, and the default must be at or above it, or strictly above with "(": min 0 with
		// "(" rejects default 0.
		if (!isBlankMin) {
			// 验证最小值
			BigDecimal minVal = new BigDecimal(min);
			validScope = validScope(decimalfield, minVal, entityMetadata);
			if (validScope) {
				if (!isBlankMax && minVal.compareTo(new BigDecimal(max)) > 0) {
					// 最小值不能大于最大值
					addBuildError(2, decimalfield.getName().getLocaleValue(),
							ResManager.loadKDString("”数值范围“的最小值大于最大值。", "DesignerData_27",
									BOS_DESIGNER_PLUGIN),
							entityMetadata);
				} else {
					if (isMinExclude ? defVal.compareTo(minVal) <= 0 : defVal.compareTo(minVal) < 0) {
						// 缺省值需要大于等于最小值
						// 开区间情况下，缺省值需要大于最小值
						addBuildError(2, decimalfield.getName().getLocaleValue(),
								"“" + decimalfield.getName() + "”" + ResManager.loadKDString("“缺省值”小于“数值范围”的最小值。", "DesignerData_28", BOS_DESIGNER_PLUGIN),
								entityMetadata);
					}
				}
			}
		}
		// The maximum is checked only when the minimum passed its type-range test or is absent.
		// The default must be at or below it, or strictly below with ")".
		if (!isBlankMax) {
			// 验证最大值
			BigDecimal maxVal = new BigDecimal(max);
			// 最小值校验通过时才校验最大值
			if (validScope && validScope(decimalfield, maxVal, entityMetadata)) {
				if (isMaxExclude ? defVal.compareTo(maxVal) >= 0 : defVal.compareTo(maxVal) > 0) {
					// 缺省值需要小于等于最大值
					// 开区间情况下，缺省值需要小于最大值
					addBuildError(2, decimalfield.getName().getLocaleValue(),
							"“" + decimalfield.getName() + "”" + ResManager.loadKDString("“缺省值”大于“数值范围”的最大值。", "DesignerData_29", BOS_DESIGNER_PLUGIN),
							entityMetadata);
				}
			}
		}

	}

	/**
	 * 校验最大最小值范围是否正确
	 * 
	 * @param decimalfield
	 *            字段
	 * @param val
	 *            最大/最小值
	 * @param entityMetadata
	 * @return
	 */
	private boolean validScope(DecimalField decimalfield, BigDecimal val, EntityMetadata entityMetadata) {
		// Limits come from Java types: the long range for big int fields, which are tested first,
		// and the int range for integer fields; every other decimal field passes. For an integer
		// field, bound 3000000000 exceeds 2147483647 and records an error showing both limits.
		BigDecimal[] scope = new BigDecimal[2];
		DecimalFormat df = new DecimalFormat("#");
		if (decimalfield instanceof BigIntField) {
			scope[0] = new BigDecimal(Long.MIN_VALUE);
			scope[1] = new BigDecimal(Long.MAX_VALUE);
		} else if (decimalfield instanceof IntegerField) {
			scope[0] = new BigDecimal(Integer.MIN_VALUE);
			scope[1] = new BigDecimal(Integer.MAX_VALUE);
		} else {
			// 目前只处理整数，小数不校验
			return true;
		}
		boolean valid = scope[0].compareTo(val) <= 0 && scope[1].compareTo(val) >= 0;
		if (!valid) {
			addBuildError(2, decimalfield.getName().getLocaleValue(),
					String.format(
							ResManager.loadKDString("%s数值范围必须位于%s ~ %s之间。", "DesignerData_30",
									BOS_DESIGNER_PLUGIN),
							decimalfield.getName().getLocaleValue(), df.format(scope[0]), df.format(scope[1])),
					entityMetadata);
		}
		return valid;
	}

	/**
	 * Every check error is added to the entity metadata with type entity and that metadata's id as
	 * item id. Level 1 is a warning and level 2 blocks the save.
	 */
	private void addBuildError(int level, String propertyName, String error, EntityMetadata entityMetadata) {
		ErrorInfo info = new ErrorInfo();
		info.setItemId(entityMetadata.getId());
		info.setPropertyName(propertyName);
		info.setType("entity");
		info.setLevel(level);
		info.setError(error);
		entityMetadata.addError(info);
	}

	/**
	 * Only non-template bill and base data models need entry table checks.
	 */
	private boolean isNeedCheckTable(EntityMetadata entityMetadata, boolean isEntry, String modelType) {
		// 基础资料，单据需要校验表名
		if ("BillFormModel".equals(modelType) || BASE_FORM_MODEL.equals(modelType)) {
			// 模板不用校验了
			if (entityMetadata.getRootEntity().isTemplate()) {
				return false;
			}
			return true;
		}
		return false;
	}

	private void checkFormResult(String pkFieldName, String tableName, String key, boolean checkEmpty,
			EntityMetadata entityMetadata) {
		// Names must consist only of ASCII letters, digits and underscores. A table name over 25
		// chars or with other characters is a blocking error; a blank table is a warning, and only
		// when checkEmpty is set. A primary key name over 25 chars is a blocking error, bad
		// characters only a warning. The key must be present and valid.
		String regex = "[a-z0-9A-Z_]+";
		if (StringUtils.isBlank(tableName)) {
			if (checkEmpty) {
				addBuildError(1, TABLE_NAME,
						ResManager.loadKDString("请注意", "DesignerData_31", BOS_DESIGNER_PLUGIN)
								+ entityMetadata.getRootEntity().getName().getLocaleValue()
								+ ResManager.loadKDString("表名为空。", "DesignerData_32", BOS_DESIGNER_PLUGIN),
						entityMetadata);
			}
		} else {
			if (tableName.length() > 25) {
				addBuildError(2, TABLE_NAME, ResManager.loadKDString("表名长度不能大于25。",
						"DesignerData_33", BOS_DESIGNER_PLUGIN), entityMetadata);
			}
			if (!Pattern.matches(regex, tableName)) {
				addBuildError(2, TABLE_NAME, ResManager.loadKDString("表名必须由字母、数字或下划线组成。",
						"DesignerData_34", BOS_DESIGNER_PLUGIN), entityMetadata);
			}
		}

		if (StringUtils.isNotBlank(pkFieldName)) {
			if (pkFieldName.length() > 25) {
				addBuildError(2, "PkFieldName", ResManager.loadKDString("主键长度不能大于25。",
						"DesignerData_35", BOS_DESIGNER_PLUGIN), entityMetadata);
			}
			if (!Pattern.matches(regex, pkFieldName)) {
				addBuildError(1, "PkFieldName", ResManager.loadKDString("主键必须由字母、数字或下划线组成。",
						"DesignerData_36", BOS_DESIGNER_PLUGIN), entityMetadata);
			}
		}

		if (StringUtils.isEmpty(key)) {
			addBuildError(2, "Key", ResManager.loadKDString("标示不能为空。", "DesignerData_37", BOS_DESIGNER_PLUGIN),
					entityMetadata);
		} else if (!Pattern.matches(regex, key)) {
			addBuildError(2, "Key", ResManager.loadKDString("标识必须由字母、数字或下划线组成。",
					"DesignerData_38", BOS_DESIGNER_PLUGIN), entityMetadata);
		}

	}

	/**
	 * 检查控件是否设置了字段映射及移动表格数据源
	 * 
	 * @param metadata
	 * @param entityMetadata
	 * @param cardEntryApList
	 */
	private void checkEmptyFieldId(AbstractMetadata metadata, EntityMetadata entityMetadata,
			List<CardEntryAp> cardEntryApList) {
		// Only form metadata is checked, so a null or non-form list or mobile meta passes. Card
		// entries found here are added to the shared list before nested forms are checked, so
		// nested mobile tables see them too.
		if (metadata instanceof FormMetadata) {
			FormMetadata formMetadata = (FormMetadata) metadata;
			List<ControlAp<?>> controlAps = formMetadata.getItems();
			List<MobTableAp> dataSourceMobTableList = new ArrayList<>();
			List<MobTableColumnAp> mobTableColumnApList = new ArrayList<>();
			// 组装卡片分录数据
			for (ControlAp<?> ap : controlAps) {
				if (ap instanceof CardEntryAp) {
					cardEntryApList.add((CardEntryAp) ap);
				}
			}
			for (ControlAp<?> ap : controlAps) {
				// 支持移动端列表和移动端表单的校验逻辑
				if (ap instanceof BillFormAp) {
					// 移动端列表
					checkEmptyFieldId(((BillFormAp) ap).getMobListMeta(), entityMetadata, cardEntryApList);
					// 移动端表单
					checkEmptyFieldId(((BillFormAp) ap).getMobMeta(), entityMetadata, cardEntryApList);
				}
				// List columns and field controls without a field mapping are blocking errors.
				if (ap instanceof ListColumnAp && StringUtils.isBlank(((ListColumnAp) ap).getListFieldId())) {
					addBuildError(2, "ListFieldId",
							String.format(ResManager.loadKDString("请设置 %s %s 的字段映射", "DesignerData_41",
									BOS_DESIGNER_PLUGIN), ap.getKey(), ap.getName()),
							entityMetadata);
				}
				if (ap instanceof FieldAp && StringUtils.isBlank(((FieldAp) ap).getFieldId())) {
					addBuildError(2, "FieldId", String.format(
							ResManager.loadKDString("请设置 %s %s 的字段映射", "DesignerData_41", BOS_DESIGNER_PLUGIN),
							ap.getKey(), ap.getName()), entityMetadata);
				}
				if (ap instanceof MobTableAp) {
					dataSourceMobTableList.add((MobTableAp) ap);
				}
				if (ap instanceof MobTableColumnAp) {
					mobTableColumnApList.add((MobTableColumnAp) ap);
				}
			}
			// A detail-type mobile table needs a data source. A data source pointing at a card
			// entry's key is not supported. Otherwise each column of that table, matched by parent
			// id, needs a mapped field.
			for (MobTableAp mobTableAp : dataSourceMobTableList) {
				Map<String, Object> mobTableDataSource = mobTableAp.getMobTableDataSource();
				// 明细表数据源为空
				if (StringUtils.equals("entryTable", mobTableAp.getMobTableType()) && mobTableDataSource == null) {
					addBuildError(2, "MobTableField", String.format(
							ResManager.loadKDString("请设置%s(%s)数据源。", "MobTableDesignerData_2", BOS_DESIGNER_PLUGIN),
							mobTableAp.getName(), mobTableAp.getKey()), entityMetadata);
					continue;
				}
				if (mobTableDataSource != null) {
					boolean isNotCardEntryMapping = true;
					for (CardEntryAp cardEntryAp : cardEntryApList) {
						if (cardEntryAp.getKey().equals(mobTableAp.getMobTableDataSource().get("Key"))) {
							addBuildError(2, "MobTableField",
									String.format(ResManager.loadKDString("%s(%s)暂不支持映射卡片分录。",
											"MobTableDesignerData_1", BOS_DESIGNER_PLUGIN), mobTableAp.getName(),
											mobTableAp.getKey()),
									entityMetadata);
							isNotCardEntryMapping = false;
						}
					}
					for (MobTableColumnAp ap : mobTableColumnApList) {
						// 数据源为卡片分录时，不校验表格列字段映射
						if (isNotCardEntryMapping && StringUtils.equals(mobTableAp.getId(), ap.getParentId())
								&& StringUtils.isBlank(ap.getMobTableField())) {
							addBuildError(2, "MobTableField",
									String.format(ResManager.loadKDString("请设置 %s %s 的字段映射。",
											"DesignerData_41", BOS_DESIGNER_PLUGIN), ap.getKey(), ap.getName()),
									entityMetadata);
						}
					}
				}

			}
		}
	}

	private void checkDataDimension(EntityMetadata entityMetadata) {
		// Records no errors. When the permission dimension is by organization (DIM_ORG, ignoring
		// case) and its data dimension is not the main org id, it is rewritten to the main org id
		// and that field's key. Nothing changes without a main org, a matching item or a
		// permission dimension.
		if (null == entityMetadata || null == entityMetadata.getRootEntity()) {
			return;
		}

		String mainOrgId = entityMetadata.getRootEntity().getMainOrg();
		if (StringUtils.isBlank(mainOrgId)) {
			return;
		}

		EntityItem<?> item = entityMetadata.getItemById(mainOrgId);
		PermissionDimension permissionDimension = entityMetadata.getRootEntity().getPermissionDimension();
		if (null == item || null == permissionDimension) {
			return;
		}

		String controllType = permissionDimension.getDimension();
		if (StringUtils.isNotBlank(controllType) && "DIM_ORG".equalsIgnoreCase(controllType)) {
			String dataDimension = permissionDimension.getDataDimension();
			String manOrgField = item.getKey();

			if (!mainOrgId.equals(dataDimension)) {
				permissionDimension.setDataDimension(mainOrgId);
				permissionDimension.setDataDimensionField(manOrgField);
				entityMetadata.getRootEntity().setPermissionDimension(permissionDimension);
			}
		}
	}
}
