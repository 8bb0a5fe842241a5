/*
 * Decides whether metadata being saved or read is sharded, and keeps the in-memory sharding
 * configuration provider in step with entity tables. The two checks read the stored shard config
 * record for a form number and skip the fixed set of excluded numbers.
 * ensureAdd2CurrentRuntimeShardingConfig registers a child-table config for a table that has none,
 * taking its parent and key field from the entity's position in the metadata.
 * getGroupTableShardingConfigsInEntityByNumber builds split-table child configs without
 * registering them. fireReloadShardingConfig drops child configs whose tables left the entity,
 * then asks for a reload once the surrounding transaction ends.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.sharding.DBShardingRuntime;
import kd.bos.db.sharding.configchanged.DBShardingConfigNotifier;
import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.LinkEntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SplitTable;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.TreeEntryEntity;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.xdb.XDBConfig;
import kd.bos.xdb.entity.ShardConfigEntity;
import kd.bos.xdb.enums.ShardConfigStatusEnum;
import kd.bos.xdb.exception.ExceptionUtil;
import kd.bos.xdb.repository.ShardConfigRepository;
import kd.bos.xdb.sharding.config.ChildrenTableConfig;
import kd.bos.xdb.sharding.config.MainTableConfig;
import kd.bos.xdb.sharding.config.ShardingConfig;
import kd.bos.xdb.sharding.config.ShardingConfigProvider;

/**
 * 提供分片相关的工具类
 *
 */
public class ShardingUtil {
	 /**
	  * Form numbers that both checks below always treat as not sharded, without loading any config
	  * record.
	  */
	 private static Set<String> formSet = new HashSet<>(9);

	    static {
	        formSet.addAll(Arrays.asList("bos_cbs_shard_config",
	                "bos_cbs_add_config",
	                "bos_cbs_shard_fields",
	                "bos_cbs_shard_params",
	                "bos_cbs_shard_strategy",
	                "bos_cbs_shard_task",
	                "bos_cbs_shard_log",
	                "bos_cbs_shard_name_map",
	                "bos_cbs_shard_cluster"));
	    }
    /**
     * 检查分片配置状态，并判断表单是否启用分片
     */
	 public static boolean isUseShardingAndCheckReady(AbstractMetadata... metadatas) {                                       

	        // With XDB disabled no lookup is done and the result is false.
	        if (DB.isXDBEnable()) {
	        	for (AbstractMetadata metadata : metadatas) {                                                             
	                if (metadata instanceof FormMetadata) {
	            		// The number is read back by id, so it is the form number as stored before
	            		// this save, which may differ from the new key.
	            		String oldEntityName = MetadataDao.getEntityNumberById(metadata.getId());
	        			// Only the first FormMetadata in the arguments is examined; both branches
	        			// return, so later forms are never checked.
	        			if (oldEntityName != null && !formSet.contains(oldEntityName)) {
	        				ShardConfigEntity configEntity = ShardConfigRepository.get().loadConfig(oldEntityName);
	        			    // A record in any status other than ENABLE or DISABLE means data is
	        			    // still being moved, so the change is rejected.
	        			    if(configEntity != null 
	        			    		&& ShardConfigStatusEnum.ENABLE != configEntity.getConfigstatus()
	                                && ShardConfigStatusEnum.DISABLE != configEntity.getConfigstatus()) {
	                            throw new RuntimeException(ResManager.loadKDString("分片配置生效中，数据尚未迁移完成，不允许更改: ", "ShardingUtil_0", "bos-metadata"));
	                        }
	        			    	        			   
	        			    // Renaming a form that has a shard config record is refused, whatever
	        			    // its status, because the record is looked up by the old number.
	        			    String entityName = ((FormMetadata) metadata).getRootAp().getKey();
	                        if (null != configEntity && !entityName.equals(oldEntityName)) {
	                            throw new RuntimeException(ResManager.loadKDString("已存在分片配置", "ShardingUtil_1", "bos-metadata") + oldEntityName + ResManager.loadKDString("，须删除该配置后才允许修改该表单标识。", "ShardingUtil_2", "bos-metadata"));
	                        }
                	       // True only for an ENABLE record; a DISABLE record or no record gives
                	       // false.
                	       return  configEntity != null && configEntity.getConfigstatus() == ShardConfigStatusEnum.ENABLE;
	        				
	        			}
	        			return false;
	        		}
	              }
	        }
	        return false;
	    }

	    /**
	     * 判断实体是否使用分片（配置存在且未禁用）
	     * @param meta
	     * @return
	     */
	    public static boolean isUseSharding(EntityMetadata meta) {
	        if (DB.isXDBEnable()) {
	        	 String entityName = meta.getKey();
		     	if(formSet.contains(entityName)) {
		     		return false;
		     	}
	            try {
	                ShardConfigEntity configEntity = ShardConfigRepository.get().loadConfig(entityName);
	             
	               // Unlike the check above, any existing record counts unless it is DISABLE, so
	               // in-progress statuses also return true.
	               return configEntity != null && configEntity.getConfigstatus() != ShardConfigStatusEnum.DISABLE ;
	            } catch (Exception e) {
	                // Checked failures from the repository are rethrown unchecked, so callers need
	                // not declare them.
	                throw ExceptionUtil.asRuntimeException(e);
	            }
	        }
	        return false;
	    }

	/**
	 * 如果children表的分库配置不在当前的ShardingRuntime，就加入
	 *
	 * @param em
	 * @param entity
	 * @param tableName
	 */
	public static void ensureAdd2CurrentRuntimeShardingConfig(EntityMetadata em, Entity<?, ?> entity, String tableName, String trackParentTableName) {
		ShardingConfigProvider scp = XDBConfig.getShardingConfigProvider();
		// Nothing is done when the table already has a config, so repeated calls for the same
		// table are harmless.
		if (scp.getConfig(tableName) == null) {
			/*
			 * 自行维护一层分库分表的父子表单关系
			 */
			String parentTableName = em.getRootEntity().getTableName();
			// The root table's config decides the branch; without it, only a track table tied to
			// trackParentTableName can be registered.
			ShardingConfig parentShardingConfig = scp.getConfig(parentTableName);
			if (parentShardingConfig != null) {
				if (entity instanceof BillEntity) {
					// A bill table reuses the parent's config name and links to it through its own
					// pk field on both sides.
					StringBuilder childName = new StringBuilder(parentShardingConfig.getName());
					String pkField = ((BillEntity) entity).getPkFieldName();
					ShardingConfig config = ShardingConfig.childrenTable(childName.toString(), tableName,
						pkField, pkField, parentShardingConfig);
					config.setEnabled(parentShardingConfig.isEnabled());
					// Each branch marks the table readable and writable on the current node before
					// adding its config.
					DBShardingRuntime.get().setTableRWAtCurrentNode(true, true, tableName);
					scp.addConfig(config);
				} else if (trackParentTableName != null && entity instanceof EntryEntity) {
					// 快照分录表作为 ".wb" 子表配置加入
					if ("wbsnapentity".equals(entity.getKey())) {
                        // Only the part before the first dot is kept, e.g. a parent named "a.b"
                        // gives "a.wb".
                        String childName = parentShardingConfig.getName().split("\\.")[0] + ".wb";
                        String pkField = "fid";
                        ShardingConfig config = ShardingConfig.childrenTable(childName, tableName,
                            pkField, pkField, parentShardingConfig);
                        config.setEnabled(parentShardingConfig.isEnabled());
                        ((ChildrenTableConfig) config).setWbTableConfig();
                        DBShardingRuntime.get().setTableRWAtCurrentNode(true, true, tableName);
                        scp.addConfig(config);
                    }
					// Entry tables on a tracked entity return here, so any entry other than the
					// snapshot entry gets no config.
					return;
				} else {
					// A key ending in "_lk" is matched to the entity whose key plus "_lk" equals
					// it, e.g. "entry_lk" finds entity "entry"; the match is case-sensitive on
					// that entity's key.
					String linkKey = entity.getKey().toLowerCase();
					List<Entity<?, ?>> entitys = em.getEntitys();
					Entity e = null;
					for (Entity<?, ?> lkEntity : entitys) {
						if (linkKey.equals(lkEntity.getKey() + "_lk")) {
							e = lkEntity;
							break;
						}
					}
					// An unmatched LinkEntryEntity falls back to the root entity; any other
					// unmatched entity uses itself as e.
					if (e == null && entity instanceof LinkEntryEntity) {
						e = em.getRootEntity();
					}
					if (e == null) {
						e = entity;
					}
					if (e != null && !(e instanceof TreeEntryEntity)) {
						String pkField;
						// BillEntity and its subclasses use the bill pk field; the entry tests use
						// isAssignableFrom, which tests whether e's class is a supertype of the
						// listed class.
						if (BillEntity.class.isAssignableFrom(e.getClass())) {
							pkField = ((BillEntity) e).getPkFieldName();
						} else if (e.getClass().isAssignableFrom(EntryEntity.class)) {
							pkField = ((EntryEntity) e).getEntryPkFieldName();
						} else if (e.getClass().isAssignableFrom(SubEntryEntity.class)) {
							pkField = ((SubEntryEntity) e).getEntryPkFieldName();
						} else {
							pkField = "fid";
						}
						// The config of e's own table wins; otherwise the parent is the config of
						// the table that holds e, and e's key is appended to that parent's name.
						parentShardingConfig = scp.getConfig(e.getTableName());
						StringBuilder childName = new StringBuilder();
						if (parentShardingConfig == null) {
							parentShardingConfig = findParentShardingConfig(em, e);
							childName.append(parentShardingConfig.getName()).append(".").append(e.getKey());
						} else {
							childName.append(parentShardingConfig.getName());
						}
						// Link tables add the "_lk" key to the name, e.g. parent "x", entity
						// "entry" and link key "entry_lk" give "x.entry.entry_lk".
						if (entity instanceof LinkEntryEntity) {
							childName.append(".").append(linkKey);
						}
						ShardingConfig config = ShardingConfig.childrenTable(childName.toString(), tableName,
							pkField, pkField, parentShardingConfig);
						config.setEnabled(parentShardingConfig.isEnabled());
						DBShardingRuntime.get().setTableRWAtCurrentNode(true, true, tableName);

						if(entity instanceof LinkEntryEntity){
							((ChildrenTableConfig) config).setLkTableConfig();
						}

						// Tree entry entities skip this block and get no config.
						scp.addConfig(config);
					}
				}
			} else {
				if (trackParentTableName != null) {
					parentShardingConfig = scp.getConfig(trackParentTableName);
					if (parentShardingConfig != null) {
						// Reached only when the root table is not sharded but the tracked parent
						// table is.
						StringBuffer childName = new StringBuffer(parentShardingConfig.getName());
						if (entity instanceof BillEntity) {
							String pkField = ((BillEntity) entity).getPkFieldName();
							/*
							 * 用一个特殊的key,来表示这张表为track表
							 */
							childName.append(".").append("track");
							// The child joins on its "FTBillId" column to the parent's pk field,
							// and the name gets a ".track" suffix, e.g. "x.track".
							ShardingConfig config = ShardingConfig.childrenTable(childName.toString(), tableName, "FTBillId",
								pkField, parentShardingConfig);
							config.setEnabled(parentShardingConfig.isEnabled());	
							((ChildrenTableConfig) config).setTcTableConfig();   
							DBShardingRuntime.get().setTableRWAtCurrentNode(true, true, tableName);
							scp.addConfig(config);
						}
					}
				}
			}
		}
	}

	/**
	 * If no entity contains e, the root table is used, so the parent config is whatever the root
	 * table has, possibly none.
	 */
	private static ShardingConfig findParentShardingConfig(EntityMetadata em, Entity e) {
		MainEntity rootEntity = em.getRootEntity();
		List<EntityItem<?>> items = rootEntity.getItems();
		String parentName = collectExplicitlyParentTableName(items, e, rootEntity.getTableName());
		if (parentName == null) {
			parentName = rootEntity.getTableName();
		}
		return XDBConfig.getShardingConfigProvider().getConfig(parentName);
	}

	/**
	 * Walks entry items depth-first and returns the table of the container whose items include an
	 * entry keyed like e. For root table T with entry A (table TA) holding subentry B, searching
	 * for B recurses into A and returns TA; searching for A returns T.
	 */
	private static String collectExplicitlyParentTableName(List<EntityItem<?>> items, Entity e, String tableName) {
		for (EntityItem<?> item : items) {
			if (item instanceof EntryEntity) {
				if (e.getKey().equals(item.getKey())) {
					return tableName;
				}
				String explicitlyName = collectExplicitlyParentTableName(((EntryEntity) item).getItems(), e, ((EntryEntity) item).getTableName());
				if (explicitlyName != null) {
					return explicitlyName;
				}
			}
		}
		return null;
	}

	/**
	 * 根据传进来的分库配置，查出实体关联的多对多表的分库配置，并返回
     * 
	 * @param entityName
	 * @param collectedShardingConfigs
     * @param isMock
	 * @return
	 */
	public static List<ShardingConfig> getGroupTableShardingConfigsInEntityByNumber (String entityName, List<ShardingConfig> collectedShardingConfigs, boolean isMock) {
		// Returned configs are built with the isMock flag and are not added to the provider.
		List<ShardingConfig> ret = new ArrayList<>(8);
		if (collectedShardingConfigs == null || collectedShardingConfigs.isEmpty()){
			return ret;
		}
		// The entity is resolved by number to its id and then read as runtime metadata, so the
		// number must exist.
		EntityMetadata meta = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(entityName, MetaCategory.Entity), MetaCategory.Entity);
		MainEntity rootEntity = meta.getRootEntity();
		String mainTable = rootEntity.getTableName();
		// Only a config whose table name equals the root table exactly counts; with none, no
		// split-table configs are built.
		ShardingConfig mainConfig = getExplicitlyShardingConfig(mainTable, collectedShardingConfigs);
		if (mainConfig == null){
			return ret;
		}
		List<SplitTable> splitTables = rootEntity.getSplitTables();
		if (!splitTables.isEmpty()) {
			for (SplitTable splitTable : splitTables) {
				StringBuilder childName = new StringBuilder(mainConfig.getName());
				String pkField = ((BillEntity) rootEntity).getPkFieldName();
				// Each split table is named after the parent table plus "_" and its suffix, e.g.
				// "t_bill" with suffix "1" gives "t_bill_1", and shares the parent's name and
				// enabled flag.
				ShardingConfig config = ShardingConfig.childrenTable(childName.toString(),
					mainConfig.getTable() + "_" + splitTable.getSuffix(), pkField,
					pkField, mainConfig, isMock);
				((ChildrenTableConfig)config).setGroupTableConfig();
				config.setEnabled(mainConfig.isEnabled());
				ret.add(config);
			}
		}
		List<EntityItem<?>> items = meta.getItems();
		for (EntityItem<?> item : items) {
			if (item instanceof EntryEntity) {
				List<SplitTable> entrySplitTables = ((EntryEntity) item).getSplitTables();
				if (entrySplitTables.isEmpty()) {
					continue;
				}
				// An entry is skipped unless it has split tables and its own table appears in the
				// collected configs.
				ShardingConfig parentShardingConfig = getExplicitlyShardingConfig(((EntryEntity) item).getTableName(), collectedShardingConfigs);
				if (parentShardingConfig == null) {
					continue;
				}
				for (SplitTable entrySplitTable : entrySplitTables) {
					StringBuilder childName = new StringBuilder(parentShardingConfig.getName());
					String pkField = ((EntryEntity) item).getEntryPkFieldName();
					ShardingConfig config = ShardingConfig.childrenTable(childName.toString(),
						parentShardingConfig.getTable() + "_" + entrySplitTable.getSuffix(), pkField,
						pkField, parentShardingConfig, isMock);
					((ChildrenTableConfig) config).setGroupTableConfig();
					config.setEnabled(parentShardingConfig.isEnabled());
					ret.add(config);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the first config whose table equals tableName exactly, or null.
	 */
	private static ShardingConfig getExplicitlyShardingConfig(String tableName, List<ShardingConfig> collectedShardingConfigs){
		for (ShardingConfig collectedShardingConfig : collectedShardingConfigs) {
			if (collectedShardingConfig.getTable().equals(tableName)){
				return collectedShardingConfig;
			}
		}
		return null;
	}

	public static void fireReloadShardingConfig(AbstractMetadata... metadatas) {
		/*
		 * 移除实体中已不存在的子表的分片配置
		 */
		for (AbstractMetadata metadata : metadatas) {
			if (metadata instanceof EntityMetadata) {
				EntityMetadata em = (EntityMetadata) metadata;
				String mainTableName = em.getRootEntity().getTableName();
				ShardingConfigProvider scp = XDBConfig.getShardingConfigProvider();
				// Children are matched to this main config by reference, so only configs whose
				// parent is this exact object are candidates.
				MainTableConfig mainConfig = (MainTableConfig) scp.getConfig(mainTableName);
				Map<String, ShardingConfig> childrenConfigMap = new HashMap<>();
				// Candidates are gathered from a copy of the provider's configs, and removals
				// happen only after the scan.
				for (ShardingConfig children : new HashSet<>(scp.getConfigs())) {
					if (children instanceof ChildrenTableConfig && ((ChildrenTableConfig) children).getParent() == mainConfig) {
						childrenConfigMap.put(children.getTable(), children);
					}
				}
				for (Entity<?, ?> billEntity : em.getEntitys()) {
					if (billEntity.getTableName() != null) {
						// Entity table names are lowercased before removal, so map keys must match
						// that form for a live table to be kept.
						childrenConfigMap.remove(billEntity.getTableName().toLowerCase());
					}
				}
				if (!childrenConfigMap.isEmpty()) {
					// Any child config still left names a table no entity of this metadata uses,
					// so it is removed from the provider.
					for (String tableName : childrenConfigMap.keySet()) {
						scp.removeConfig(tableName);
					}
				}
			}
		}
		//处理完分库配置，事务结束后通知重新加载分片配置
		try(TXHandle tx = TX.required()){
			// The listener ignores the rollbacked flag, so the reload fires after a rollback as
			// well as a commit.
			TX.addCommitListener(new CommitListener() {
				@Override
				public void onEnded(boolean rollbacked) {
					// Only FormMetadata arguments trigger a reload, one per root key, while the
					// removal above uses EntityMetadata arguments.
					for (AbstractMetadata metadata : metadatas) {
						if (metadata instanceof FormMetadata) {
							String entityName = ((FormMetadata) metadata).getRootAp().getKey();
							DBShardingConfigNotifier.fireReloadShardingConfig(entityName);
						}
					}
				}
			});
		}
	}
}
