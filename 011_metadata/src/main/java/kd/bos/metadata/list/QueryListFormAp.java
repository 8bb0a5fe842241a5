/*
 * Query list form over a named entity, with a list of join entities. At runtime it adds the
 * standard list records by passing its own form metadata as both owner and layout to
 * ListRuntimeMetaBuilder.buildList. At design time it marks the entity read-only and publishes a
 * field tree rooted at a "billList" node that holds the system list elements plus this form
 * entity's fields. Helper methods build further nodes: a sequence column, a bare root, and an
 * external entity's fields with prefixed ids.
 */
package kd.bos.metadata.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.list.JoinEntity;
import kd.bos.list.SeqColumnType;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.RuntimeFormMeta;

public class QueryListFormAp extends ListFormAp {
	private String entityName;
	private List<JoinEntity> joinEntitys = new ArrayList<>();

	@SimplePropertyAttribute
	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = JoinEntity.class)
	public List<JoinEntity> getJoinEntitys() {
		return joinEntitys;
	}

	public void setJoinEntitys(List<JoinEntity> joinEntitys) {
		this.joinEntitys = joinEntitys;
	}

	@Override
	public void buildRuntimeMeta(List<RuntimeFormMeta> metas, String runtimeVersion) {
		super.buildRuntimeMeta(metas, runtimeVersion);
		// Runs after the inherited records; since owner and layout are the same metadata, the list
		// binds to this form's own entity.
		ListRuntimeMetaBuilder.buildList(this.formMetadata, this.formMetadata, metas,runtimeVersion);
	}

	@Override
	public void buildDesignMeta(Map<String, Object> clientMeta, MetadataSerializer ser) {
		super.buildDesignMeta(clientMeta, ser);

		clientMeta.put("entityreadonly", true);

		Map<String, Object> node = new HashMap<>(4);
		node.put("Id", "root");
		node.put("Type", "billList");
		node.put("Name", ResManager.loadKDString("列表元素", "QueryListFormAp_0", "bos-metadata"));
		node.put("CreateType", 1);
		// The entity's field tree is appended after the system elements.
		List<Map<String, Object>> nodeItems = EntityMetadataUtil.getSystemListElements();
		Map<String, Object> metaFieldMap = EntityMetadataUtil.getlistFieldTree(this.formMetadata.getEntityMetadata(), 3, true, false);
		nodeItems.add(metaFieldMap);

		node.put("Items", nodeItems);
		clientMeta.put("entitytree", node);
	}

	/**
	 * Adds one node keyed and named after this form, holding a single "fseq" column of
	 * entity-sequence type.
	 */
	private void addSeqColumn(List<Map<String, Object>> nodeItems) {
		Map<String, Object> nodeSeq = new HashMap<>(4);
		nodeSeq.put("Id", getKey());
		nodeSeq.put("Type", ListColumnAp.class.getSimpleName());
		nodeSeq.put("Name", getName().toString());
		nodeSeq.put("CreateType", 1);
		List<Map<String, Object>> nodeSeqItems = new ArrayList<>();
		Map<String, Object> col = new HashMap<>(5);
		col.put("Id", "fseq");
		col.put("Type", ListColumnAp.class.getSimpleName());
		col.put("Name", ResManager.loadKDString("序号", "QueryListFormAp_1", "bos-metadata"));
		col.put("CreateType", 1);
		col.put("compareGroupId", "1");
		col.put("IsMulti", false);
		col.put("Custom", false);
		col.put("SeqType",SeqColumnType.EntitySeq);
		nodeSeqItems.add(col);

		nodeSeq.put("Items", nodeSeqItems);
		nodeItems.add(nodeSeq);

	}

	/**
	 * Returns the root node with only the system list elements.
	 */
	protected Map<String, Object> getListFields(List<Map<String, Object>> items) {
		Map<String, Object> node = new HashMap<>(4);
		node.put("Id", "root");
		node.put("Type", "billList");
		node.put("Name", ResManager.loadKDString("列表元素", "QueryListFormAp_0", "bos-metadata"));
		node.put("CreateType", 1);
		List<Map<String, Object>> nodeItems = EntityMetadataUtil.getSystemListElements();

		node.put("Items", nodeItems);
		return node;
	}

	/**
	 * Loads the runtime metadata of the entity with the given number, builds its field tree,
	 * prefixes the top-level ids with its key and appends it.
	 */
	public void addEntity(List<Map<String, Object>> nodeItems,String entityName) {
		EntityMetadata meta = (EntityMetadata) MetadataDao
				.readRuntimeMeta(MetadataDao.getIdByNumber(entityName, MetaCategory.Entity), MetaCategory.Entity);
		Map<String, Object> entityItems = EntityMetadataUtil.getlistFieldTree(meta, 3, true, false);
		setEntityName(meta.getKey(), entityItems);
		nodeItems.add(entityItems);
	}


	/**
	 * Prefixes each top-level id with the key and "@", so with key "ent" an id "name" becomes
	 * "ent@name". Nested items are untouched, a node without Items is skipped, and calling it
	 * twice prefixes twice.
	 */
	private void setEntityName(String entityName, Map<String, Object> node) {
		List<Map<String, Object>> items = (List<Map<String, Object>>) node.get("Items");
		if (items == null) {
			return;
		}
		for (Map<String, Object> item : items) {
			String id = (String) item.get("Id");
			id = entityName + '@' + id;
			item.put("Id", id);
		}
	}

}
