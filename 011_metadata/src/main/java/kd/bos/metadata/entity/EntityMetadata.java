/*
 * Holds a form's designer items and turns them into runtime metadata. The flat items list is the
 * stored state; createIndex rebuilds id and key maps from it and attaches each child item to its
 * parent entity under the root MainEntity, which is always the first item. Most read and build
 * methods call createIndex first, so each needs a non-empty items list. buildRuntimeMetadata runs
 * a fixed sequence of builders, and each one appends typed RuntimeEntityMeta records.
 * buildDataEntityType stores the built MainEntityType in dt, which buildObjectTypeRefs and
 * buildSQLLoadIdByTime read later. Between beginInit and endInit, the id, key and name setters
 * skip re-indexing.
 */
package kd.bos.metadata.entity;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.AppInfo;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ObjectTypeRef;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.RefPropType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.ca.CertRule;
import kd.bos.entity.ca.SignOperate;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.operate.OperationType;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.property.UserProp;
import kd.bos.entity.property.org.OrgRelationConfig;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.PermissionMeta;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.PublishAppMeta;
import kd.bos.metadata.RuntimeMetaCollection;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.businessfield.AbstractBasedataField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.FlexField;
import kd.bos.metadata.entity.businessfield.GroupField;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.businessfield.MasterIdField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.operation.NetCtrlOperation;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.lang.LangWriter;
import kd.bos.metadata.perm.PermissionItem;
import kd.bos.service.ServiceFactory;

/**
 * Design-time metadata for one entity form, persisted as a flat list of EntityItem objects with
 * the root MainEntity at index 0.
 */
public class EntityMetadata extends AbstractMetadata {

	/**
	 * Serialized, ordered item list; the first element is cast to MainEntity by createIndex, so it
	 * must be the root entity.
	 */
	private List<EntityItem<?>> items = new ArrayList<EntityItem<?>>();

	/**
	 * Item lookup by id, built by createIndex; null until the first index build.
	 */
	private Map<String, EntityItem<?>> mapItems;
	/**
	 * Item lookup by key; when two items share a key, the later item in the list replaces the
	 * earlier one.
	 */
	private Map<String, EntityItem<?>> mapKeyItems;
	/**
	 * Filled only by buildFormOperations; getOperation returns a new empty list while this is
	 * null.
	 */
	private List<Operation> operations;
	private MainEntity rootEntity;
	private LocaleString name;
	/**
	 * Previous key, held only so callers can read it back; nothing in this class reads it.
	 */
	private String oldKey;
	/**
	 * True between beginInit and endInit, so that setters don't rebuild the index while items are
	 * still being filled in, when createIndex would throw on an empty list.
	 */
	private boolean _isInitialize;
	/**
	 * Cache for getEntitys, filled on the first call and never cleared afterwards.
	 */
	private List<kd.bos.metadata.entity.Entity<?, ?>> entities;

	/**
	 * Last type built by buildDataEntityType; buildObjectTypeRef and buildSQLLoadIdByTime read
	 * names and aliases from it.
	 */
	MainEntityType dt;

	@Override
	public void setId(String id) {
		// Once initialization is over, the root entity's id is kept equal to the metadata id. A
		// changed id forces a re-index because mapItems is keyed by item id.
		super.setId(id);
		if (!this._isInitialize) {
			this.createIndex();
			if ((this.rootEntity != null) && (!id.equals(this.rootEntity.getId()))) {
				this.rootEntity.setId(id);
				this.createIndex(true);
			}
		}
	}

	public String getKey() {

		// Reads the field directly without indexing, so rootEntity must already be set by an
		// earlier createIndex call.
		return this.rootEntity.getKey();
	}

	public void setKey(String key) {
		// The key lives only on the root entity; during initialization the call is ignored and
		// nothing is stored.
		if (!this._isInitialize) {
			this.createIndex();
			if (this.rootEntity != null) {
				this.rootEntity.setKey(key);
			}
		}
	}

	public String getOldKey() {
		return this.oldKey;
	}

	public void setOldKey(String oldKey) {
		this.oldKey = oldKey;
	}

	/**
	 * Returns a new empty list rather than null while buildFormOperations has not run, so items
	 * added to it are not kept.
	 */
	public List<Operation> getOperation() {
		if (this.operations == null) {
			return new ArrayList<Operation>();
		}
		return this.operations;
	}

	@SimplePropertyAttribute
	public LocaleString getName() {
		if (this.name != null) {
			return this.name;
		}
		// With no explicit name, falls back to the first item's name, which is the root entity's.
		if (this.items.size() > 0) {
			return this.items.get(0).getName();
		}
		return null;
	}

	/**
	 * The name is always stored here; it is copied to the root entity only outside initialization.
	 */
	public void setName(LocaleString name) {
		this.name = name;
		if (!this._isInitialize) {
			this.createIndex();
			if (this.rootEntity != null) {
				this.rootEntity.setName(name);
			}
		}
	}

	/**
	 * Cached route key; getDBRouteKey fills it on first use.
	 */
	private String dbRouteKey;

	private boolean enabled = true;

	public boolean isEnabled() {

		return this.enabled;
	}

	public void setEnabled(boolean enabled) {

		this.enabled = enabled;
	}

	/**
	 * Exposes the live list; changes to it only show in the maps after a forced createIndex(true).
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = EntityItem.class)
	public List<EntityItem<?>> getItems() {
		return this.items;
	}

	/**
	 * Builds the index first, so the root is set from items.get(0) on first access.
	 */
	public MainEntity getRootEntity() {
		this.createIndex();
		return this.rootEntity;

	}

	public List<kd.bos.metadata.entity.Entity<?, ?>> getEntitys() {

		// Computed once; entities added to items after the first call are not included in the
		// cached list.
		if (this.entities != null) {
			return this.entities;
		}

		this.entities = new ArrayList<kd.bos.metadata.entity.Entity<?, ?>>();
		this.createIndex();
		for (EntityItem<?> o : this.items) {
			if (o instanceof kd.bos.metadata.entity.Entity) {
				this.entities.add((kd.bos.metadata.entity.Entity<?, ?>) o);
			}
		}

		return entities;
	}

	/**
	 * 创建索引
	 */
	public void createIndex() {
		this.createIndex(false);
	}

	/**
	 * Rebuilds both maps and the parent/child tree when no index exists yet, or when forece is
	 * true. Otherwise it keeps the existing index.
	 */
	public void createIndex(boolean forece) {

		// Every index operation needs the root at index 0, so an empty items list is rejected with
		// a localized error.
		if (this.items.size() == 0) {
			throw new RuntimeException(ResManager.loadKDString("表单上不存在任何元素","EntityMetadata_0", "bos-metadata", new Object[0]));
		}

		// A rebuild is needed after a root id change, because mapItems is keyed by id.
		if ((this.mapItems == null) || (this.rootEntity == null) || forece) {
			this.mapItems = new HashMap<String, EntityItem<?>>(16);
			this.mapKeyItems = new HashMap<String, EntityItem<?>>(16);
			// The cast fails if the first item is not a MainEntity.
			this.rootEntity = (MainEntity) this.items.get(0);
			for (EntityItem<?> entityItem : this.items) {
				this.mapItems.put(entityItem.getId(), entityItem);
				this.mapKeyItems.put(entityItem.getKey(), entityItem);
				entityItem.setEntityMetadata(this);
				// Clears each entity's child list before the second pass, so repeated rebuilds
				// don't add the same children twice.
				if (entityItem instanceof kd.bos.metadata.entity.Entity) {
					((kd.bos.metadata.entity.Entity<?, ?>) entityItem).getItems().clear();
				}
			}
			// Second pass, run after all ids are mapped, so a child can find its parent wherever
			// the parent sits in the list.
			for (EntityItem<?> item : this.items) {
				if (!(item instanceof IChildElement)) {
					continue;
				}
				// The parent id must name an Entity item, or the cast fails. An id with no match
				// returns null, and the child then goes under the root.
				kd.bos.metadata.entity.Entity<?, ?> entity = (kd.bos.metadata.entity.Entity<?, ?>) this.mapItems.get(((IChildElement) item).getParentId());
				if (entity == null) {
					entity = this.rootEntity;
				}
				entity.getItems().add(item);
			}

		}
	}

	/**
	 * Delegates to the root entity, which builds the nested designer tree from the children
	 * attached by createIndex.
	 */
	public Map<String, Object> buildDesgnerTree() {

		this.createIndex();
		return this.rootEntity.createTreeNode();
	}

	/**
	 * Runs the builders in a fixed order into one RuntimeMetaCollection. The entity type builder
	 * also refreshes dt and the cached route key.
	 */
	public List<RuntimeEntityMeta> buildRuntimeMetadata(String runtimeVersion) {

		this.createIndex();
		// Each builder appends records tagged with a RuntimeMetaType; the id and number come from
		// createRuntimeEntityMeta.
		List<RuntimeEntityMeta> metas = new RuntimeMetaCollection<RuntimeEntityMeta>();
		this.buildBusinessControl(metas);
		// Builds and serializes the MainEntityType, stamping it with the given runtime version and
		// the BOS runtime version.
		this.buildDataEntityType(metas, runtimeVersion);
		this.buildEntityOperations(metas);
		this.buildEntityNetCtrlOperation(metas);
		this.buildBaseDadaFieldFilter(metas);
		this.buildListSet(metas);
		this.buildSubRuntimeMetadata(metas, runtimeVersion);
		this.buildBillParameter(metas);
		this.buildPermissionControlType(metas);
		this.buildEncryptedField(metas);

		return metas;
	}

	private void buildPrincipalRelation(List<RuntimeEntityMeta> metas) {
		if (this.getRootEntity() instanceof BillEntity) {
			BillEntity billEntity = (BillEntity) this.getRootEntity();
			List<OrgRelationConfig> lstRelation = billEntity.getOrgRelationConfigList();
			if (lstRelation != null && lstRelation.size() > 0) {
				RuntimeEntityMeta meta = createRuntimeEntityMeta();
				meta.setKey(this.getKey());
				meta.setType(RuntimeMetaType.PrincipalRelation.getValue());
				meta.setData(SerializationUtils.toJsonString(lstRelation));
				metas.add(meta);
			}
		}
	}

	/**
	 * Collects the keys of text and telephone fields marked for encryption into a key-to-key map.
	 */
	private void buildEncryptedField(List<RuntimeEntityMeta> metas) {
		Map<String, Object> map = new HashMap<String, Object>();
		this.getItems().forEach(e -> {
			if (e instanceof TextField) {
				if(((TextField) e).isEncrypt()) {
					map.put(e.getKey(), e.getKey());
				}
			} else if (e instanceof TelephoneField) {
				if(((TelephoneField) e).isEncrypt()) {
					map.put(e.getKey(), e.getKey());
				}
			}
		});
		
		// One record is added even when no field is encrypted; it then carries an empty JSON map.
		RuntimeEntityMeta meta = this.createRuntimeEntityMeta();
		meta.setKey(this.getKey());
		meta.setType(RuntimeMetaType.EncryptedField.getValue());
		meta.setData(SerializationUtils.toJsonString(map));
		metas.add(meta);
	}

	/**
	 * Only bill entities carry a bill parameter, and its data is stored as returned without JSON
	 * conversion.
	 */
	private void buildBillParameter(List<RuntimeEntityMeta> metas) {
		if (this.getRootEntity() instanceof BillEntity) {
			BillEntity billEntity = (BillEntity) this.getRootEntity();
			RuntimeEntityMeta meta = this.createRuntimeEntityMeta();
			meta.setKey(this.getKey());
			meta.setType(RuntimeMetaType.BillParameter.getValue());
			meta.setData(billEntity.getBillParameter());
			metas.add(meta);
		}
	}

	private void buildSubRuntimeMetadata(List<RuntimeEntityMeta> metas, String runtimeVersion) {

		this.rootEntity.buildSubRuntimeMetadata(metas, runtimeVersion);
	}

	/**
	 * Serializes the root entity's business control settings under the form key.
	 */
	private void buildBusinessControl(List<RuntimeEntityMeta> metas) {

		RuntimeEntityMeta meta = this.createRuntimeEntityMeta();
		meta.setKey(this.getKey());
		meta.setType(RuntimeMetaType.BusinessControl.getValue());
		meta.setData(SerializationUtils.toJsonString(this.rootEntity.getBusinessControl()));

		metas.add(meta);
	}

	/**
	 * Shared record factory: the id is the metadata id and the number is the form key. Callers set
	 * the key, type and data.
	 */
	public RuntimeEntityMeta createRuntimeEntityMeta() {
		RuntimeEntityMeta meta = new RuntimeEntityMeta();
		meta.setId(this.getId());
		meta.setNumber(this.getKey());
		return meta;
	}

	/**
	 * Uses the public buildDataEntityType, which also updates the dt field.
	 */
	private void buildDataEntityType(List<RuntimeEntityMeta> metas, String runtimeVersion) {
		MainEntityType dt = this.buildDataEntityType();

		dt.setVersion(runtimeVersion);
		dt.setBOSVer(BOSRuntime.getVersion());

		RuntimeEntityMeta meta = this.createRuntimeEntityMeta();
		meta.setKey(this.getKey());
		meta.setType(RuntimeMetaType.Entity.getValue());
		meta.setData(EntityItemTypes.toJsonString(dt));

		metas.add(meta);
	}

	/**
	 * Resolution order: tables whose name starts with t_meta in any case get "sys.meta"; next
	 * comes a non-blank cached key, then the root entity's own route, then a lookup of the owning
	 * app's route by form id.
	 */
	public String getDBRouteKey() {
		if (rootEntity.getTableName() != null && rootEntity.getTableName().toLowerCase().startsWith("t_meta")) {
			return "sys.meta";
		} else if (!StringUtils.isBlank(this.dbRouteKey)) {
			return this.dbRouteKey;
		} else if (StringUtils.isBlank(this.dbRouteKey)) {
			// The root entity's route wins over the app lookup; the query runs only when the root
			// entity has none.
			this.dbRouteKey = rootEntity.getdbRoute();
			if (StringUtils.isBlank(this.dbRouteKey)) {
				// Joins the app table to the form relation table on the app id and filters by the
				// root entity id. The handler returns the first row's route, or an empty string
				// when no row matches.
				String sql = "select fdbroute from T_Meta_BizApp a inner join T_Meta_BizUnitRelForm b on a.fid = b.fbizappid where b.fformid = ?";
				this.dbRouteKey = DB.query(DBRoute.meta, sql, new Object[] { rootEntity.getId() }, new ResultSetHandler<String>() {

					@Override
					public String handle(ResultSet rs) throws Exception {
						String id = "";
						if (rs.next()) {
							id = rs.getString(1);
						}
						return id;
					}

				});
			}
		}
		return this.dbRouteKey;
	}

	/**
	 * Builds the runtime type from the root entity, then adds the route key, the app number and
	 * the referenced base data property lists.
	 */
	public MainEntityType buildDataEntityType() {
		this.createIndex();

		dt = this.rootEntity.buildDataEntityType();
		this.dbRouteKey = this.getDBRouteKey();
		dt.setDBRouteKey(this.dbRouteKey);

		dt.setAppId(this.getBizappNumber());
		// Appends to the type's existing list; getRefPropTypes gives one entry per referenced base
		// data entity.
		dt.getRefPropTypes().addAll(this.getRefPropTypes());
		return dt;
	}

	/**
	 * Returns null when no app info is found. The app numbered basedata keeps its number even when
	 * it belongs to the BOS cloud, while other BOS cloud apps map to "bos".
	 */
	public String getBizappNumber() {
		AppInfo appInfo = MetadataDao.getMasterAppInfo(this.getBizappId());
		if (appInfo == null) {
			return null;
		} else if ("basedata".equals(appInfo.getNumber())) {
			return appInfo.getNumber();
		} else if (BOSRuntime.isBOSCloud(appInfo.getCloudId())) {
			return "bos";
		} else {
			return appInfo.getNumber();
		}
	}

	/**
	 * Emits one Operate record per root operation, then one Operations record that names the first
	 * operation key found for each standard operation type.
	 */
	private void buildEntityOperations(List<RuntimeEntityMeta> metas) {
		RuntimeEntityMeta meta;

		Map<String, String> ops = new HashMap<String, String>();
		for (Operation op : this.rootEntity.getOperations()) {

			// Only the first operation of each type is kept. With two "save" operations, the
			// Operations record names the earlier one.
			if (!ops.containsKey(op.getOperationType())) {
				ops.put(op.getOperationType(), op.getKey());
			}

			// The operation map must hold "key" and "type"; both are read below to set the record
			// key and to look up the web API class.
			Map<String, Object> oper = op.createEntityOperate(this);

			// The permission item id is resolved through the root entity, and only a found item's
			// id is stored under "permission".
			if (op.getPermissionItemId() != null) {
				PermissionItem item = this.getRootEntity().getPermissionItem(op.getPermissionItemId());
				if (item != null) {
					oper.put("permission", item.getItemId());
				}
			}
			// 签名
			if (this.getRootEntity() instanceof BillEntity) {
				MainEntity entity = this.getRootEntity();
				List<CertRule> certRule = ((BillEntity) entity).getSignField();
				// Only the first certificate rule is checked; operations whose key matches one of
				// its sign or verify op codes are flagged "sign" or "verifySign".
				if (certRule.size() > 0) {
					List<SignOperate> signOperates = certRule.get(0).getSignoperate();
					for (SignOperate operate : signOperates) {
						if (op.getKey().equals(operate.getOpCode())) {
							oper.put("sign", true);
							break;
						}
					}
					List<SignOperate> verifyOperates = certRule.get(0).getVerifyoperate();
					for (SignOperate operate : verifyOperates) {
						if (op.getKey().equals(operate.getOpCode())) {
							oper.put("verifySign", true);
							break;
						}
					}
				}
			}

			// If the operation type defines a web API class, it is copied under "webapi".
			OperationType opTypeDefiner = OperationTypeCache.LoadSingle((String) oper.get("type"));
			if ((opTypeDefiner != null) && (StringUtils.isNotBlank(opTypeDefiner.getWebApiClass()))) {
				oper.put("webapi", opTypeDefiner.getWebApiClass());
			}

			meta = this.createRuntimeEntityMeta();
			meta.setKey((String) oper.get("key"));
			meta.setType(RuntimeMetaType.Operate.getValue());
			meta.setData(SerializationUtils.toJsonString(oper));
			metas.add(meta);
		}

		// Operation types not present on the form leave their slot as null from ops.get.
		Operations operations = new Operations();
		operations.setSave(ops.get("save"));
		operations.setSubmit(ops.get("submit"));
		operations.setUnSubmit(ops.get("unsubmit"));
		operations.setAudit(ops.get("audit"));
		operations.setUnAudit(ops.get("unaudit"));
		operations.setStatusConvert(ops.get("statusconvert"));
		operations.setDelete(ops.get("delete"));

		meta = this.createRuntimeEntityMeta();
		meta.setKey(this.getKey());
		meta.setType(RuntimeMetaType.Operations.getValue());
		meta.setData(SerializationUtils.toJsonString(operations));
		metas.add(meta);
	}

	/**
	 * Network control operations become NetCtrlOperate records, keyed by the "key" entry of each
	 * built operation map.
	 */
	private void buildEntityNetCtrlOperation(List<RuntimeEntityMeta> metas) {
		RuntimeEntityMeta meta;

		for (NetCtrlOperation op : this.rootEntity.getNetworkControl()) {
			Map<String, Object> oper = op.createEntityOperate(this);

			meta = this.createRuntimeEntityMeta();
			meta.setKey((String) oper.get("key"));
			meta.setType(RuntimeMetaType.NetCtrlOperate.getValue());
			meta.setData(SerializationUtils.toJsonString(oper));
			metas.add(meta);
		}
	}

	/**
	 * Always emits one record keyed "CtrlType"; missing control or dimension settings leave the
	 * PermissionControlType defaults in place.
	 */
	private void buildPermissionControlType(List<RuntimeEntityMeta> metas) {
		PermissionControlType permissionControlType = new PermissionControlType();
		if (this.rootEntity.getPermissionControl() != null) {
			permissionControlType.setControlFunction(this.rootEntity.getPermissionControl().isControlFunction());
			permissionControlType
					.setAnonymousUserControl(this.rootEntity.getPermissionControl().isAnonymousUserControl());
		}
		if (this.rootEntity.getPermissionDimension() != null) {
			permissionControlType.setDimension(this.rootEntity.getPermissionDimension().getDimension());
			permissionControlType.setDataDimension(this.rootEntity.getPermissionDimension().getDataDimension());
			permissionControlType
					.setDataDimensionField(this.rootEntity.getPermissionDimension().getDataDimensionField());
			permissionControlType
					.setDataAssistDimension(this.rootEntity.getPermissionDimension().getDataAssistDimension());
			permissionControlType
					.setDataAssistDimensionField(this.rootEntity.getPermissionDimension().getDataAssistDimensionField());
			String publishApps = this.rootEntity.getPermissionDimension().getPublishApps();
			// publishApps is a JSON array string; it is parsed into a list only when it is not
			// blank.
			if (StringUtils.isNotBlank(publishApps)) {
				List<String> publishAppArr = (List<String>) SerializationUtils.fromJsonString(publishApps, List.class);
				permissionControlType.setPublishApps(publishAppArr);
			}
		}
		RuntimeEntityMeta meta = this.createRuntimeEntityMeta();
		meta.setKey("CtrlType");
		meta.setType(RuntimeMetaType.PermissionControlType.getValue());
		meta.setData(SerializationUtils.toJsonString(permissionControlType));
		metas.add(meta);
	}

	/**
	 * Each base data field appends its own filter records; other items are skipped.
	 */
	private void buildBaseDadaFieldFilter(List<RuntimeEntityMeta> metas) {

		for (EntityItem<?> item : this.items) {
			if (!(item instanceof IBasedataField)) {
				continue;
			}

			((IBasedataField) item).buildBaseDadaFieldFilter(metas);

		}
	}

	/**
	 * Builds form-side operation maps for every root operation and adds each operation to the
	 * operations list returned by getOperation.
	 */
	public List<Map<String, Object>> buildFormOperations() {
		this.createIndex();
		if (this.operations == null) {
			this.operations = new ArrayList<Operation>(10);
		}

		List<Map<String, Object>> ops = new ArrayList<Map<String, Object>>(10);

		// Each call appends to this.operations without clearing it first.
		for (Operation op : this.rootEntity.getOperations()) {
			ops.add(op.createFormOperate());
			this.operations.add(op);

		}

		return ops;
	}

	/**
	 * Bill entities only; the record key is the form key.
	 */
	private void buildListSet(List<RuntimeEntityMeta> metas) {
		if (this.rootEntity instanceof BillEntity) {

			LinkSet linkSet = ((BillEntity) this.rootEntity).getLinkSet();
			LinkSetElement linkSetElement = null;
			// A bill without a link set still gets a record, holding an empty LinkSetElement.
			if (linkSet == null) {
				linkSetElement = new LinkSetElement();
			} else {
				linkSetElement = ((BillEntity) this.rootEntity).getLinkSet().buildRuntimeListSet(this);
			}

			RuntimeEntityMeta meta = this.createRuntimeEntityMeta();
			meta.setKey(this.getKey());
			meta.setType(RuntimeMetaType.LinkSet.getValue());
			meta.setData(SerializationUtils.toJsonString(linkSetElement));
			metas.add(meta);
		}
	}

	public List<PermissionMeta> buildPermissionMetas() {
		this.createIndex();
		return this.rootEntity.buildPermissionMetas();
	}

	public List<PublishAppMeta> buildPublishAppMetas() {
		this.createIndex();
		return this.rootEntity.buildPublishAppMetas();
	}

	/**
	 * Builds dt first if it is missing, then gives each reference a global id from one batch and
	 * the same incremental-load SQL.
	 */
	public List<ObjectTypeRef> buildObjectTypeRefs() {

		// dt built earlier is reused as is, so a changed design only shows after
		// buildDataEntityType runs again.
		if (dt == null) {
			this.buildDataEntityType();
		}
		List<ObjectTypeRef> list = this.buildObjectTypeRefs(dt);
		if (!list.isEmpty()) {
			// One id per reference, assigned in list order: ids[0] goes to the first reference,
			// and so on.
			long[] ids = DB.genGlobalLongIds(list.size());
			String sqlLoadIdByTime = buildSQLLoadIdByTime();
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setId(ids[i]);
				list.get(i).setSqlLoadIdByTime(sqlLoadIdByTime);
			}
		}
		return list;
	}

	/**
	 * Walks the type's properties, recursing into collection item types, and records one reference
	 * per stored base data, item class or flex property.
	 */
	private List<ObjectTypeRef> buildObjectTypeRefs(IDataEntityType entityType) {
		List<ObjectTypeRef> list = new ArrayList<ObjectTypeRef>();
		Map<String, EntityItem<?>> designFields = new HashMap<String, EntityItem<?>>(16);
		for (EntityItem<?> item : this.items) {
			designFields.put(item.getKey(), item);
		}
		// A blank alias becomes an empty table name, and references then get an empty table group.
		String tableName = StringUtils.isBlank(entityType.getAlias()) ? "" : entityType.getAlias();
		for (IDataEntityProperty property : entityType.getProperties()) {
			if (property instanceof ICollectionProperty) {// 子单据体
				// Nested entry types are handled by the same method; their references use the
				// nested type's alias as the table name.
				list.addAll(this.buildObjectTypeRefs(((ICollectionProperty) property).getItemType()));
				continue;
			}
			// Properties with no column alias have no stored value and produce no reference.
			if (StringUtils.isBlank(property.getAlias())) {
				continue;
			}
			EntityItem<?> designField = designFields.get(property.getName());
			String tableGroup = "";
			// The table group is the alias plus an underscore and the property's group. For
			// example, alias t_a with group 1 gives t_a_1, and with no group gives t_a.
			if (StringUtils.isNotBlank(tableName)) {
				tableGroup = String.format("%s%s", tableName, StringUtils.isBlank(property.getTableGroup()) ? "" : "_" + property.getTableGroup());
			}
			// Parent node properties are never recorded.
			if (property instanceof ParentBasedataProp) {// 父节点不记录到AOT表中
				continue;
			} else if (property instanceof ItemClassProp) {
				// The type property is looked up on dt, the main type, even while a nested entry
				// type is being walked. Each base entity id it lists gives one reference.
				ItemClassTypeProp typeProp = (ItemClassTypeProp) dt.findProperty(((ItemClassProp) property).getTypePropName());
				if (typeProp != null) {
					Map<String, String> baseEntities = typeProp.getBaseEntities();
					for (String refEntityNumber : typeProp.getBaseEntityIds()) {
						// The entity id comes from the base entities map when that map has a
						// non-blank value for the number; otherwise it is empty.
						String refEntityId = baseEntities != null && StringUtils.isNotBlank(baseEntities.get(refEntityNumber)) ? baseEntities.get(refEntityNumber) : "";
						ObjectTypeRef ref = this.buildObjectTypeRef(refEntityId, refEntityNumber, tableGroup, property.getAlias());
						list.add(ref);
					}
				}
				continue;
			} else if (property instanceof FlexProp) {
				FlexType ft = FlexEntityMetaUtils.getFlexType(((FlexProp) property).getFlexTypeId());
				String refEntityId = "";
				// Takes the id from the designer field with the same key, found through
				// designFields, which maps item keys to items.
				if (designField instanceof FlexField) {
					refEntityId = ((FlexField) designField).getRefBaseFieldId();
				}
				ObjectTypeRef ref = this.buildObjectTypeRef(refEntityId, ft.getFormNumber(), tableGroup, property.getAlias());
				list.add(ref);
				continue;
			} else if (property instanceof BasedataProp && StringUtils.isNotBlank(((BasedataProp) property).getBaseEntityId()) && isRecordObjectTypeRef((BasedataProp) property)) {
				String refEntityId = "";
				if (designField instanceof BasedataField) {
					refEntityId = ((BasedataField) designField).getBaseEntityId();
				} else if (designField instanceof AbstractBasedataField) {
					refEntityId = ((AbstractBasedataField) designField).getBaseEntityId();
				}
				ObjectTypeRef ref = this.buildObjectTypeRef(refEntityId, ((BasedataProp) property).getBaseEntityId(), tableGroup, property.getAlias());
				// Assistant properties also record their assistant type id.
				if (property instanceof AssistantProp) {// 核算维度
					ref.setAsstTypeId(((AssistantProp) property).getAsstTypeId());
				}
				list.add(ref);
			}
		}
		return list;
	}

	/**
	 * The source entity id is the metadata id, and the object type id is dt's name, so dt must be
	 * built before this is called.
	 */
	private ObjectTypeRef buildObjectTypeRef(String refEntityId, String refObjectType, String tableName, String fieldName) {
		ObjectTypeRef ref = new ObjectTypeRef();
		ref.setEntityId(this.getId());
		ref.setObjectTypeId(this.dt.getName());
		ref.setRefEntityId(refEntityId);
		ref.setRefObjectTypeId(refObjectType);
		ref.setTableName(tableName);
		ref.setFieldName(fieldName);
		return ref;
	}

	/**
	 * Returns null when there is no dt, no aliased primary key, or no aliased modify date
	 * property. Only the first ModifyDateProp found among the top-level properties is used.
	 */
	private String buildSQLLoadIdByTime() {
		if (this.dt == null) {
			return null;
		}
		IDataEntityProperty pkProp = this.dt.getPrimaryKey();
		// Without a primary key column there is nothing to select, so no SQL is built.
		if (pkProp == null || StringUtils.isBlank(pkProp.getAlias())) {
			return null;
		}
		IDataEntityProperty modifyTimeProp = null;
		for (IDataEntityProperty prop : dt.getProperties()) {
			if (prop instanceof ModifyDateProp) {
				modifyTimeProp = prop;
				break;
			}
		}
		if (modifyTimeProp == null || StringUtils.isBlank(modifyTimeProp.getAlias())) {
			return null;
		}
		String tableName = this.dt.getAlias();
		String tableGroup = "";
		if (StringUtils.isNotBlank(tableName)) {
			// The modify date's table group picks the table. For example, pk fid, modify column
			// fmtime and alias t_x give "select fid from t_x where fmtime > ?".
			tableGroup = String.format("%s%s", tableName, StringUtils.isBlank(modifyTimeProp.getTableGroup()) ? "" : "_" + modifyTimeProp.getTableGroup());
		}
		if (StringUtils.isBlank(tableGroup)) {
			return null;
		}
		// The single parameter is the lower bound for the modification time.
		return "select " + pkProp.getAlias() + " from " + tableGroup + " where " + modifyTimeProp.getAlias() + " > ?";
	}

	/**
	 * Decides which base data references get recorded. Users are recorded only when they are none
	 * of creator, modifier, auditor or disabler and the form belongs to one fixed app id. Orgs are
	 * recorded only for that same app. Other properties are recorded unless they ignore the
	 * reference check.
	 */
	private boolean isRecordObjectTypeRef(BasedataProp property) {
		// Creator and modifier are excluded by type, while auditor and disabler are matched by
		// property name.
		if (property instanceof UserProp) {// 创建人、修改人、审核人、作废人不记录到AOT表中
			if (property instanceof CreaterProp || property instanceof ModifierProp) {
				return false;
			} else if (StringUtils.equals("auditor", property.getName())) {
				return false;
			} else if (StringUtils.equals("disabler", property.getName())) {
				return false;
			} else if (StringUtils.equals(this.getBizappId(), "83bfebc8000037ac")) {// 仅在该应用中将人员记录到AOT表
				return true;
			} else {
				return false;
			}
		} else if (property instanceof OrgProp) {
			if (StringUtils.equals(this.getBizappId(), "83bfebc8000037ac")) {// 仅在该应用中将组织记录到AOT表
				return true;
			}
			return false;
		} else if (property.isIgnoreRefCheck()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null for an unknown id.
	 */
	public EntityItem<?> getItemById(String id)
	{

		this.createIndex();

		return (EntityItem<?>) this.mapItems.get(id);
	}

	/**
	 * Returns null when the id is unknown or names a non-field item such as an entity.
	 */
	public Field<?> getFieldById(String fieldId) {

		this.createIndex();

		Object o = this.mapItems.get(fieldId);
		if (o instanceof Field) {
			return (Field<?>) o;
		}
		return null;
	}

	/**
	 * Key lookup uses mapKeyItems, so a duplicated key resolves to the last item with that key.
	 */
	public Field<?> getFieldByKey(String fieldKey) {

		this.createIndex();

		Object o = this.mapKeyItems.get(fieldKey);
		if (o instanceof Field) {
			return (Field<?>) o;
		}
		return null;
	}

	/**
	 * Returns null when the id names anything other than an EntryEntity.
	 */
	public EntryEntity getEntryById(String entryId) {
		this.createIndex();

		Object o = this.mapItems.get(entryId);
		if (o instanceof EntryEntity) {
			return (EntryEntity) o;
		}
		return null;
	}

	// 获取表单上的所有基础资料列
	private List<RefPropType> getRefPropTypes() {
		// Maps each referenced base entity id to the set of property names read from it; the sets
		// remove duplicate names.
		Map<String, Set<String>> refObjectProps = new HashMap<String, Set<String>>();
		Map<String, GroupField> groupRefs = new HashMap<String, GroupField>();
		String masterEntityId = null;

		// Group fields are merged here through addRefBasedata. All other base data fields add
		// their own properties through the interface.
		for (EntityItem<?> item : this.items) {
			if (item instanceof GroupField)// 集团基础资料字段
			{
				addRefBasedata(refObjectProps, groupRefs, item);
			} else if (item instanceof IBasedataField) {
				((IBasedataField) item).addRefBasedata(refObjectProps);
			}

			// A master id field with type 2 marks its base entity as the master reference.
			if (item instanceof MasterIdField) {

				@SuppressWarnings("rawtypes")
				MasterIdField masteridFld = (MasterIdField) item;

				// If several such fields exist, the last one in item order decides the master
				// entity.
				if (masteridFld.getMasterIdType() == 2) {
					masterEntityId = masteridFld.getBaseEntityId();
				}
			}
		}

		List<RefPropType> types = new ArrayList<RefPropType>(4);

		// One RefPropType per referenced entity; its id is the entity number found for the stored
		// entity id.
		for (Map.Entry<String, Set<String>> refObj : refObjectProps.entrySet()) {
			RefPropType type = new RefPropType();
			List<String> props = new ArrayList<String>(refObj.getValue().size());
			props.addAll(refObj.getValue());

			// Sorting gives a stable comma list. For example, the set {number, name} is joined as
			// "name,number".
			Collections.sort(props);

			type.setId(MetadataDao.getEntityNumberById(refObj.getKey()));
			type.setProps(StringUtils.join(props.toArray(new String[0]), ","));
			// Only the entity that matches the master id field's base entity is flagged as master.
			if (StringUtils.equals(refObj.getKey(), masterEntityId)) {
				type.setMaster(true);
			}

			types.add(type);
		}

		return types;
	}

	/**
	 * Casts the item to BasedataField and merges its runtime property names into the set for its
	 * base entity; fields with a blank base entity id add nothing.
	 */
	@SuppressWarnings("rawtypes")
	private void addRefBasedata(Map<String, Set<String>> refObjectProps, Map<String, GroupField> groupRefs, EntityItem<?> item) {
		BasedataField fld = (BasedataField) item;
		// The set is created on the first field that refers to a given entity and reused for later
		// fields that refer to it.
		if (StringUtils.isNotBlank(fld.getBaseEntityId())) {
			Set<String> refProps = refObjectProps.get(fld.getBaseEntityId());

			// groupRefs records only the first group field per entity that has a non-blank group
			// table name.
			if (refProps == null) {
				refProps = new HashSet<String>();
				refObjectProps.put(fld.getBaseEntityId(), refProps);
				if ((item instanceof GroupField) && StringUtils.isNotBlank(((GroupField) item).getGroupTableName())) {
					groupRefs.put(fld.getBaseEntityId(), (GroupField) item);
				}
			}

			// Later fields for the same entity add to the existing set rather than replacing it.
			refProps.addAll(fld.getRuntimeRefProps());
		}
	}

	/*
	 * 开始初始化
	 */
	@Override
	public void beginInit() {
		// Suspends index rebuilding in setId, setKey and setName until endInit runs.
		this._isInitialize = true;
	}

	/*
	 * 初始化结束
	 */
	@Override
	public void endInit() {

		// Plugin ids are filled before the flag is cleared, using the id that was set during
		// initialization.
		setPluginMetadataId();

		this._isInitialize = false;
	}

	/**
	 * Gives every root operation plugin with no metadata id this metadata's id. Empty items or a
	 * non-MainEntity first item leave plugins unchanged.
	 */
	private void setPluginMetadataId() {
		if (this.getItems().isEmpty()) {
			return;
		}
		if (!(this.getItems().get(0) instanceof MainEntity)) {
			return;
		}
		List<Operation> ops = ((MainEntity) this.getItems().get(0)).getOperations();
		for (Operation op : ops) {
			for (Plugin plugin : op.getPlugins()) {
				if (plugin.getMetadataId() == null) {
					plugin.setMetadataId(this.getId());
				}
			}
		}

	}

	/*
	 * 是否正在初始化
	 */
	@Override
	public boolean isInitialized() {
		return this._isInitialize;
	}

	/**
	 * Applies the old-to-new id map to every item and then to every root operation. rootEntity
	 * must already be set by an earlier createIndex call, because this method does not index.
	 */
	public void resetItemId(Map<String, String> idMap) {

		for (EntityItem<?> entityItem : this.items) {
			entityItem.resetItemId(idMap);
		}

		// Operations are reached through the root entity, not through the operations field.
		for (Operation op : this.rootEntity.getOperations()) {
			op.resetItemId(idMap);
		}

	}

	@Override
	public IDataEntityType getDesingerMetaType() {
		return OrmUtils.getDataEntityType(DesignEntityMeta.class);
	}

	@Override
	public IDataEntityType getDesingerMetaLType() {
		return OrmUtils.getDataEntityType(DesignEntityMetaL.class);
	}

	/**
	 * Copies the form key, the root template flag and the enabled flag onto the stored design
	 * record; the cast needs a DesignEntityMeta.
	 */
	@Override
	protected void setDesignMeta(DesignMeta designMeta) {
		super.setDesignMeta(designMeta);
		designMeta.setNumber(this.getKey());
		designMeta.setTemplate(this.rootEntity.isTemplate());
		((DesignEntityMeta) designMeta).setEnabled(this.enabled);
	}

	@Override
	protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
		super.setDesignMetaL(localeId, designMetaL);
		designMetaL.setNumber(this.getKey());
		// Takes the localized name for the given locale from getName, which falls back to the
		// first item's name.
		designMetaL.setName(this.getName().getItem(localeId));
	}

	@Override
	public void convertFromDesignMeta(DesignMeta designMeta) {
		super.convertFromDesignMeta(designMeta);
		this.setKey(designMeta.getNumber());
		this.rootEntity.setTemplate(designMeta.isTemplate());
	}

	/**
	 * True as soon as any item is a field, an entry entity, a query entity or a report query
	 * entity; the root alone is not enough.
	 */
	public boolean hasField() {
		for (EntityItem<?> item : this.items) {
			if (item instanceof Field) {
				return true;
			} else if (item instanceof EntryEntity) {
				return true;
			} else if (item instanceof QueryEntity) {
				return true;
			} else if (item instanceof ReportQueryEntity) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void fillTermRes() {
	}

	/**
	 * Wraps each term entry in its own single-entry map and writes the values through a LangWriter
	 * for every enabled language. A null or empty map does nothing.
	 */
	@Override
	public void fillTermRes(Map<String, Map<String, Object>> map) {
		if (map == null || map.isEmpty()) {
			return;
		}
		// The serializer's binder, built for this model type, lets the writer resolve property
		// names on this metadata.
		MetadataSerializer serializer = new MetadataSerializer(this.getModelType());
		List<Map<String, Map<String, Object>>> list = new ArrayList<Map<String, Map<String, Object>>>(map.size());
		for (Map.Entry<String, Map<String, Object>> item : map.entrySet()) {
			// Each entry keeps its own key, so one input map with n entries becomes a list of n
			// one-entry maps.
			Map<String, Map<String, Object>> data = new HashMap<String, Map<String, Object>>(1);
			data.put(item.getKey(), item.getValue());
			list.add(data);
		}
		LangWriter writer = new LangWriter(serializer.getBinder(), this, list);
		IInteService inteService = ServiceFactory.getService(IInteService.class);
		List<EnabledLang> languages = inteService.getEnabledLang();
		// A null language list gives an empty list; blank language numbers are skipped.
		List<String> supportLanguages = new ArrayList<String>(languages == null ? 0 : languages.size());
		if (null != languages) {
			if (!languages.isEmpty()) {
				for (EnabledLang lang : languages) {
					if (StringUtils.isNotBlank(lang.getNumber())) {
						supportLanguages.add(lang.getNumber());
					}
				}
			}
		}
		// The writer is given the collected language numbers and the flag true.
		writer.setLocaleValue(supportLanguages, true);
		return;
	}
}
