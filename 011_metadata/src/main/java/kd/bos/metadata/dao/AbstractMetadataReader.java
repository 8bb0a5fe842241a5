/*
 * Reads a stored design record for a metadata id and turns it into a finished AbstractMetadata
 * object. readMeta may first swap the entity type for a gray-group variant, and
 * readMetaForMetadataDao loads the design record. design2Metadata then sets the reader's model
 * type, plug-in, current id and parent id before assembly. Assembly gathers the record and the
 * ancestors named in its inherit path into a MetadataTree, loads locale rows, extension nodes and
 * extension locale rows, and deserializes the tree so each layer overlays the object built so far.
 * The binder and serializer are cached in fields, so one reader instance carries state from call
 * to call.
 */
package kd.bos.metadata.dao;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.service.ServiceFactory;

public abstract class AbstractMetadataReader {
	private String modelType;
	private DcBinder binder;
	private DcxmlSerializer xmlSerializer;
	/**
	 * Copied into the serializer only when it is first created, so changing it after the first
	 * build does not affect the cached serializer.
	 */
	private boolean colloctionIgnorePKValue;
	/**
	 * Set by design2Metadata together with currParentId and read by resolveExcludeForm; both are
	 * empty strings until the first read.
	 */
	private String currId = "";
	private String currParentId = "";
	/**
	 * When true, resolveExcludeForm adds no exclusions, so design-time reads also merge every
	 * extension.
	 */
	private boolean fillExtends = false;
	/**
	 * Blank or "defaultGroup" means no gray group; any other value suffixes entity aliases and
	 * table names with "_" plus the group and makes fillTerm skip its work.
	 */
	private String appGroup = "defaultGroup";
	private IMetadataDaoPlugIn plugIn;


	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	protected String getCurrId() {
		return this.currId;
	}

	protected String getCurrParentId() {
		return this.currParentId;
	}

	public boolean isFillExtends() {
		return fillExtends;
	}

	public void setFillExtends(boolean fillExtends) {
		this.fillExtends = fillExtends;
	}

	public boolean isColloctionIgnorePKValue() {
		return colloctionIgnorePKValue;
	}

	public void setColloctionIgnorePKValue(boolean colloctionIgnorePKValue) {
		this.colloctionIgnorePKValue = colloctionIgnorePKValue;
	}

	public String getAppGroup() {
		return appGroup;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	/**
	 * Builds the binder lazily from modelType and keeps the first one, so a later change of
	 * modelType does not rebuild it.
	 */
	protected DcBinder getBinder() {
		if (StringUtils.isBlank(this.modelType)) {
			throw new KDException(BosErrorCode.variableNotValid, new Object[] {ResManager.loadKDString(
					"MetadataReader方法：createBinder，参数ModelType为空无法初始化绑定器。", "AbstractMetadataReader_0", "bos-metadata", new Object[0])});
		}
		if (this.binder == null) {
			DomainModelType domainModel = DomainModelType.getDomainModelType(modelType, false);
			this.binder = new DomainModelBinder(domainModel);
		}
		return binder;
	}

	public void setBinder(DcBinder binder) {
		this.binder = binder;
	}

	public AbstractMetadata readMeta(String id, IDataEntityType type, boolean runtime, boolean isBaseMeta) {
		IDataEntityType det = this.getGrayDeataEntityType(type);
		return readMetaForMetadataDao(id, det, runtime, isBaseMeta);
	}

	/**
	 * Returns null when the record is missing, whether the ORM reports "bos.orm.read.dataNotExist"
	 * or returns null; any other KDException is rethrown.
	 */
	public AbstractMetadata readMetaForMetadataDao(String id, IDataEntityType designerMetaType, boolean runtime, boolean isBaseMeta) {
		DesignMeta designMeta = null;
		try {
			designMeta = (DesignMeta) BusinessDataReader.read(id, designerMetaType,false);
		} catch (KDException e) {
			if(e.getErrorCode().getCode().equals("bos.orm.read.dataNotExist")) {
				return null;
			}else {
				throw e;
			}
		}
		if (designMeta == null) {
			return null;
		}
		return design2Metadata(designMeta, designerMetaType, runtime, isBaseMeta);
	}

	public AbstractMetadata design2Metadata(DesignMeta designMeta,IDataEntityType designerMetaType,boolean runtime, boolean isBaseMeta) {
		// The model type must come from the record before getBinder runs, because getBinder throws
		// on a blank model type.
		this.modelType = designMeta.getModelType();
		this.plugIn = MetadataServicePlugInProxy.create(this.modelType);
		String id = designMeta.getId();
		String parentId = designMeta.getParentId();
		String xml = designMeta.getDataXml();
		String inheritPath = designMeta.getInheritPath();
		String masterId = designMeta.getMasterId();
		// With no master the record counts as its own master, which makes resolveExcludeForm stop
		// before excluding the parent.
		if (StringUtils.isBlank(masterId)) {
			masterId = id;
		}
		this.currId = id;
		this.currParentId = parentId;
		DcBinder dcBinder = this.getBinder();
		AbstractMetadata metadata = assembleWholeMetadata(id,designerMetaType, masterId, parentId, inheritPath, xml, dcBinder, runtime, isBaseMeta);
		if (StringUtils.isBlank(metadata.getBizappId())) {// 元素未绑定应用时按表单自动绑定应用
			metadata.setBizappId(MetadataDao.getAppIdByFormId(id));
		}
		metadata.convertFromDesignMeta(designMeta);
		metadata.setRuntime(runtime);
		// Modify date, modifier and the enabled flag exist only on form design records, so other
		// design types keep whatever convertFromDesignMeta set.
		if (designMeta instanceof DesignFormMeta) {
			DesignFormMeta designFormMeta = (DesignFormMeta) designMeta;
			metadata.setModifyDate(designFormMeta.getModifyDate());
			metadata.setModifierId(designFormMeta.getModifierId());
            if (metadata instanceof FormMetadata){
            	((FormMetadata) metadata).setEnabled(designFormMeta.isEnabled());
            }
            if (metadata instanceof EntityMetadata) {
                ((EntityMetadata) metadata).setEnabled(designFormMeta.isEnabled());
            }
		}
		// The plug-in hook runs last so it sees every field set above.
		plugIn.afterReadMeta(metadata);
		return metadata;
	}

	/**
	 * pbinder is used only on the first call; later calls return the cached serializer whatever
	 * binder is passed.
	 */
	public DcxmlSerializer getDcxmlSerializer(DcBinder pbinder) {
		if (xmlSerializer == null) {
			if (pbinder == null) {
				DcBinder dcBinder = this.getBinder();
				xmlSerializer = new DcxmlSerializer(dcBinder);
			} else {
				xmlSerializer = new DcxmlSerializer(pbinder);
			}
			xmlSerializer.setColloctionIgnorePKValue(isColloctionIgnorePKValue());
		}
		return xmlSerializer;
	}

	public AbstractMetadata buildMetadata(DcBinder binder, MetadataTree tree) {
		MetadataNode node = tree.getRootNode();
		// A tree without a root means a parent in the inherit chain could not be loaded; the tree
		// is dumped as JSON into the message.
		if (node == null) {
			String treeinfo = SerializationUtils.toJsonString(tree);
			String error = ResManager.loadKDString(
					String.format("元数据的继承关系错误，父业务对象不存在." + "MetadataTree：%s", treeinfo), "601886655405623296",
					"bos-metadata", new Object[] {});
			throw new KDException(BosErrorCode.metaNotFound, new Object[] { error });
		}
		DcxmlSerializer serializer = this.getDcxmlSerializer(binder);
		// Deserialization starts from a null base, so the root node's XML creates the object and
		// later nodes overlay it.
		return (AbstractMetadata) deSerializer(serializer, node, null);
	}

	private AbstractMetadata assembleWholeMetadata(String id, IDataEntityType designerMetaType, String masterId, String parentId, String inheritPath,
			String xml, DcBinder binder, boolean runtime, boolean isBaseMeta) {
		// The record itself goes first; the ancestors from the inherit path are loaded with the
		// inherit flag set.
		List<MetadataNode> nodes = new ArrayList<>();
		nodes.add(new MetadataNode(id, parentId, xml));
		if (StringUtils.isNotBlank(inheritPath)) {
			nodes.addAll(this.getParentNodes(inheritPath,designerMetaType));
		}
		MetadataTree tree = new MetadataTree(nodes);
		// Base locale rows are loaded before the extensions because extension ids are only known
		// after fillExtends; the extension locale pass therefore comes after it.
		fillLocale(tree,designerMetaType,false);// 填充多语言数据
		fillExtends(tree,designerMetaType, runtime, isBaseMeta, masterId);// 填充扩展元数据
		fillLocale(tree,designerMetaType,true);// 填充扩展元数据多语言
		AbstractMetadata buildMetadata = this.buildMetadata(binder, tree);
		buildMetadata.setInheritPath(inheritPath);
		fillTerm(buildMetadata,designerMetaType,tree,runtime);
		// The merge version is taken from the tree, so it reflects the ancestors and extensions
		// that were actually merged.
		String mergeVer = buildMergeVer(tree);
		buildMetadata.setMergeVersion(mergeVer);
		return buildMetadata;
	}
	
	private void fillTerm(AbstractMetadata buildMetadata,IDataEntityType type, MetadataTree tree, boolean runtime) {
		// Terms are filled only for the default group and when not running as a gray group.
		if (AppGroupUtils.isGrayGroup() || (StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup))) {
			return;
		}
		List<String> ids = new ArrayList<>();
		getTermFIdsFromTreeNode(tree.getRootNode(), ids);
		this.plugIn.fillMetaTerm(buildMetadata, type, runtime, ids);
	}

	/**
	 * Each node is applied in this order: its base XML read as zh_CN, then each locale XML with
	 * only locale values overlaid, then its extension nodes, then its child node recursively, so
	 * descendants override ancestors.
	 */
	private Object deSerializer(DcxmlSerializer xmlSerializer, MetadataNode node, Object baseMetadata) {
		DomainModelBinder dbinder = (DomainModelBinder) xmlSerializer.getBinder();
		dbinder.setLCId("zh_CN");
		dbinder.setInherit(node.isInherit());
		xmlSerializer.setOnlyLocaleVale(false);
		xmlSerializer.setResetLoacaleValueBy2052(true);
		Object metadata = xmlSerializer.deserializeFromString(node.getXml(), baseMetadata);
		xmlSerializer.setOnlyLocaleVale(true);
		for (Map.Entry<String, String> item : node.getLoacleXml().entrySet()) {
			String localeId = item.getKey();
			// English locale rows are skipped here, so only the base XML supplies those values.
			if ("en".equals(localeId)) {
				continue;
			}
			dbinder.setLCId(localeId);
			String localeXml = node.getLoacleXml().getItem(localeId);
			if (StringUtils.isNotBlank(localeXml)) {
				metadata = xmlSerializer.deserializeFromString(localeXml, metadata);
			}
		}
		for (MetadataNode extnode : node.getExtendNodes()) {
			metadata = this.deSerializer(xmlSerializer, extnode, metadata);
		}
		if (node.getChildNode() != null) {
			metadata = this.deSerializer(xmlSerializer, node.getChildNode(), metadata);
		}
		return metadata;
	}

	/**
	 * 填充扩展元数据
	 */
	private void fillExtends(MetadataTree tree, IDataEntityType designerMetaType, boolean runtime, boolean readBaseMeta, String masterId) {
		Set<String> withoutIds = new HashSet<>();
		// Collects the ids whose extensions must not be loaded, depending on runtime mode and
		// which record is being read.
		this.resolveExcludeForm(runtime, readBaseMeta, masterId, withoutIds);

		List<ExtMetadataNode> list = this.plugIn.loadExtendNode(designerMetaType,tree, withoutIds);
		
		HashSet<String> extIds = new HashSet<>();
		for(ExtMetadataNode node:list) {
			extIds.add(node.getId());
		}
		
		// Extensions reported as disabled are dropped before they reach the tree.
		HashSet<String> disableIds = this.plugIn.loadDisableExtend(extIds);
		
		List<ExtMetadataNode> list2 = new ArrayList<>();
		for(ExtMetadataNode node:list) {
			if(disableIds.contains(node.getId())) {
				continue;
			}
			list2.add(node);
		}
		tree.fillExtends(list2);
	}

	/**
	 * Example: design mode, fillExtends false, currId A, masterId M, currParentId P gives
	 * withoutIds {A, P}; if masterId equals A it gives only {A}.
	 */
	protected void resolveExcludeForm(boolean runtime, boolean readBaseMeta, String masterId, Set<String> withoutIds) {

		// 运行态元数据上绑定的所有扩展元数据都放行
		if (runtime) {
			return;
		}

		if (this.isFillExtends()) {
			return;
		}
		withoutIds.add(this.currId);
		// 读取基础元数据、无主元数据、当前即主元数据或无父节点时直接放行
		if (readBaseMeta || StringUtils.isBlank(masterId) 
				|| StringUtils.equals(masterId, currId)
				|| StringUtils.isBlank(currParentId)) {
			return;
		}
		// 不加载当前元数据的父节点上的扩展实体
		withoutIds.add(currParentId);
	}

	/**
	 * 获取灰度组数据实体类
	 */
	protected IDataEntityType getGrayDeataEntityType(IDataEntityType type) {
		// 如果没有维护灰度组则默认返回原来的类型
		if (StringUtils.isBlank(this.appGroup) || "defaultGroup".equals(this.appGroup)) {
			return type;
		}
		// 返回灰度数据类型，即在原始类型的别名末尾加上groupName
		IDataEntityType det;
		try {
			// The type is cloned so the caller's type keeps its alias; alias "X" with group "g"
			// becomes "X_g".
			det = (IDataEntityType) type.clone();
		} catch (CloneNotSupportedException e) {
			throw new KDException(e, BosErrorCode.bOS, new Object[] {e.getMessage()});
		}
		det.setAlias(String.format("%s_%s", det.getAlias(), this.appGroup));
		return det;
	}

	/**
	 * 获取灰度组数据库表名
	 */
	protected String getGrayTableName(String tabName) {
		// 如果没有维护灰度组则默认返回原来的表名
		if (StringUtils.isBlank(this.appGroup) || "defaultGroup".equals(this.appGroup)) {
			return tabName;
		}
		// Example: table "t_meta" with group "g" becomes "t_meta_g".
		return String.format("%s_%s", tabName, this.appGroup);
	}

	/**
	 * 填充多语言数据
	 */
	private void fillLocale(MetadataTree tree, IDataEntityType designerMetaType, boolean ext) {
		String tableName = designerMetaType.getAlias();
		
		// Example: with group "g1", alias "t_form_g1" becomes "t_form_L_g1", while alias "t_form"
		// becomes "t_form_L".
		if (StringUtils.isNotBlank(this.appGroup) && (tableName.endsWith(this.appGroup))) {
			tableName=tableName.replace(this.appGroup, "L_" + this.appGroup);
		} else {
			tableName=tableName + "_L";
		}
		HashSet<String> idSet = ext ? tree.getExtendNodeIds() : tree.getNodeIds();
		String ids = buildPlaceholders(idSet.size());
		List<Object> paramList = new ArrayList<>(idSet);
		
		// Boolean.getBoolean reads the JVM system property, so all languages are loaded only when
		// it is set to "true".
		boolean findall = Boolean.getBoolean("metadata.multilang.mergeall");//是否加载所有语言，默认仅加载已启用的语言
		// With no ids nothing is queried and no locale XML is filled.
		if (!idSet.isEmpty()) {
			String sql = String.format("select FId,FDATA,FLOCALEID from %s where FId in(%s) ", tableName, ids);
			if (!findall) {
				IInteService service = ServiceFactory.getService(IInteService.class);
				List<EnabledLang> langs = service.getEnabledLang();
				// When no language is enabled, or none has a number, no locale rows are loaded at
				// all.
				if (langs.isEmpty()) {
					return;
				}
				List<String> supportLanguages = new ArrayList<>(langs.size());
				for (EnabledLang lang : langs) {
					if(StringUtils.isNotBlank(lang.getNumber())) {
						supportLanguages.add(lang.getNumber());
					}
				}
				if (supportLanguages.isEmpty()) {
					return;
				}
				String langStr = buildPlaceholders(supportLanguages.size());
				// The language values follow the id values so the parameter order matches the
				// placeholder order in the SQL.
				paramList.addAll(supportLanguages);
				sql = String.format("select FId,FDATA,FLOCALEID from %s where FId in(%s) and FLOCALEID in (%s) ", tableName, ids, langStr);
			}
			ResultSetHandler<Object> action = new ResultSetHandler<Object>() {
				@Override
				public Object handle(ResultSet rs) throws Exception {
					while (rs.next()) {
						String id = rs.getString("FId");
						String xml = rs.getString("FDATA");
						String locale = rs.getString("FLOCALEID");
						MetadataNode node;
						// Extension rows are matched against extension nodes and base rows against
						// tree nodes, keyed by FId.
						if (ext) {
							node = tree.getExtNode(id);
						} else {
							node = tree.getNode(id);
						}
						node.getLoacleXml().setItem(locale, xml);
					}
					return null;
				}
			};
			DB.query(this.getDbRoute(designerMetaType),sql, paramList.toArray(), action);
		}
	}

	/**
	 * Example: a count of 3 gives "?,?,?" and a count of 0 gives an empty string.
	 */
	private static String buildPlaceholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}

	private List<MetadataNode> getParentNodes(String path,IDataEntityType designerMetaType) {
		String tableName = designerMetaType.getAlias();
		// The limit of -1 keeps trailing empty entries, so "a,b," yields three ids and three
		// placeholders.
		String[] pathIds = path.split(",", -1);
		String sql = String.format("select FId,FParentID, FDATA, FVERSION from %s where FID in(%s) ", tableName,
				buildPlaceholders(pathIds.length));
		Object[] params = pathIds;
		ResultSetHandler<List<MetadataNode>> action = new ResultSetHandler<List<MetadataNode>>() {
			@Override
			public List<MetadataNode> handle(ResultSet rs) throws Exception {
				List<MetadataNode> list = new ArrayList<>(10);
				while (rs.next()) {
					String id = rs.getString("FId");
					String parentId = rs.getString("FParentID");
					String version = rs.getString("FVERSION");
					// The fourth argument marks the node as inherited, which deSerializer passes
					// to the binder through setInherit.
					MetadataNode node = new MetadataNode(id, parentId, rs.getString("FDATA"), true);
					node.setVersion(version);
					list.add(node);
				}
				return list;
			}
		};
		return DB.query(this.getDbRoute(designerMetaType),sql, params, action);
	}

	private DBRoute getDbRoute(IDataEntityType metaType) {
		String dbRouteKey = metaType.getDBRouteKey();
		// A blank route key falls back to the meta database route.
		return StringUtils.isBlank(dbRouteKey) ? DBRoute.meta : DBRoute.of(dbRouteKey);
	}

	/**
	 * Joins the versions of base nodes and then extension nodes, skipping null nodes and blank
	 * versions; versions "3", "", "7" give "3,7".
	 */
	private String buildMergeVer(MetadataTree tree) {
		List<MetadataNode> nodes = new ArrayList<>(10);
		nodes.addAll(tree.getNodes().values());
		nodes.addAll(tree.getExtNodes().values());
		StringBuilder mergeVer = new StringBuilder();
		int index = 0;
		for (int i = 0; i < nodes.size(); i++) {
			MetadataNode node = nodes.get(i);
			String ver = node == null ? "" : node.getVersion();
			if (StringUtils.isBlank(ver)) {
				continue;
			}
			if (index == 0) {
				mergeVer.append(ver);
			} else {
				mergeVer.append(",").append(ver);
			}
			index++;
		}
		return mergeVer.toString();
	}
	/**
	 * Walks depth-first in the same order as deSerializer, collecting each node id, then its
	 * extensions, then its child.
	 */
	private static void getTermFIdsFromTreeNode(MetadataNode node,List<String> ids) {
		if(node == null) {
			return;
		}
		ids.add(node.getId());
		for (MetadataNode extnode : node.getExtendNodes()) {
			getTermFIdsFromTreeNode(extnode,ids);
		}
		if (node.getChildNode() != null) {
			getTermFIdsFromTreeNode(node.getChildNode(),ids);
		}
	}
}
