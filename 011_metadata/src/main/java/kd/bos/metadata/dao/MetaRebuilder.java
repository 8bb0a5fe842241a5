package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dlock.DLock;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.BuildFormDesignMeta;
import kd.bos.metadata.devportal.AppDesignMetaReader;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppWriter;
import kd.bos.metadata.form.DesignFormMeta;

/**
 * Rebuilds and drops runtime metadata in the tables of one app group (the default group's tables,
 * or the gray copies named with the group as suffix), whatever group this node runs in.
 */
public class MetaRebuilder {

	private String appGroup;

	public MetaRebuilder(String appGroup) {
		this.appGroup = appGroup;
	}

	public String getAppGroup() {
		return appGroup;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	private MetadataReader createReader() {
		MetadataReader reader = new MetadataReader();
		reader.setAppGroup(appGroup);
		return reader;
	}

	public void rebuildRuntimeMetaByNumber(String number) {
		String id = createReader().loadIdByNumber(number, MetaCategory.Form);
		if (StringUtils.isBlank(id)) {
			throw new KDException(BosErrorCode.metaNotFound, String.format(
					ResManager.loadKDString("number为%s的元数据不存在。", "MetadataDao_3", "bos-metadata", new Object[0]), number));
		}
		rebuildRuntimeMetaById(id);
	}

	/**
	 * Rebuilds the form of that number only when its design version is higher than its runtime's.
	 */
	public void rebuildRuntimeMetaDiffVer(String number) {
		String id = createReader().loadIdByNumber(number, MetaCategory.Form);
		if (StringUtils.isBlank(id)) {
			throw new KDException(BosErrorCode.metaNotFound, String.format(
					ResManager.loadKDString("number为%s的元数据不存在。", "MetadataDao_3", "bos-metadata", new Object[0]), number));
		}
		rebuildMetaOfDiffVerById(id, "");
	}

	public void rebuildRuntimeMetaById(String id) {
		if (StringUtils.isEmpty(id)) {
			return;
		}
		AbstractMetadata formMetadata = createReader().readMeta(id, OrmUtils.getDataEntityType(DesignFormMeta.class), true, false);
		if (formMetadata == null) {
			throw new KDException(BosErrorCode.metaNotFound, String.format(
					ResManager.loadKDString("id为%s的元数据不存在。", "MetadataDao_4", "bos-metadata", new Object[0]), id));
		}
		MetadataWriter writer = new MetadataWriter(formMetadata.getModelType());
		writer.setAppGroup(appGroup);
		// one rebuild of a form at a time, under the lock of MetadataDao's rebuild of it
		DLock lock = DLock.create("MetadataDao_rebuildRuntimeMetaById_" + id.replace("/", "aaaaaa")).fastMode();
		lock.lock();
		try {
			writer.rebuildRuntimeMeta(formMetadata);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 2 for a blank id; 3 when the design version is not higher than the runtime one (given, or
	 * read when currRuntimeVersion is empty), which is then kept; 1 after a rebuild.
	 */
	public int rebuildMetaOfDiffVerById(String id, String currRuntimeVersion) {
		if (StringUtils.isEmpty(id)) {
			return 2;
		}
		String version = MetadataDao.buildRuntimeVersion(id, appGroup);
		if (version != null) {
			String oldVer = currRuntimeVersion;
			if (StringUtils.isEmpty(oldVer)) {
				String number = createReader().getNumberById(id);
				List<String> numbers = new ArrayList<>(1);
				numbers.add(number);
				Map<String, String> versions = MetadataDao.getRuntimeMetaVersion(numbers, appGroup);
				oldVer = versions.get(number);
			}
			if (StringUtils.isNotEmpty(oldVer) && MetadataDao.compareRuntimeVersion(version, oldVer)) {
				return 3;
			}
		}
		rebuildRuntimeMetaById(id);
		return 1;
	}

	/**
	 * Deletes the runtime rows of the forms and entities of these ids.
	 */
	public void delRuntimeMeta(String[] ids) {
		if (ids == null || ids.length == 0) {
			return;
		}
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		for (Class<?> type : new Class<?>[] { kd.bos.metadata.form.RuntimeFormMeta.class,
				kd.bos.metadata.entity.RuntimeEntityMeta.class }) {
			IDataEntityType dt = OrmUtils.getDataEntityType(type);
			String table = AppGroupUtils.getAppGroupTableName(appGroup, dt.getAlias());
			DB.execute(DBRoute.meta, "delete from " + table + " where FID in (" + marks + ")", ids);
		}
	}

	/**
	 * Rebuilds the runtime rows of the app of that number, one app rebuild at a time under the lock of MetadataDao's.
	 */
	public void rebuildRuntimeAppMetaByNumber(String number) {
		AppDesignMetaReader reader = new AppDesignMetaReader();
		reader.setAppGroup(appGroup);
		String id = reader.getAppIdByNumber(number);
		AppMetadata appMetadata = StringUtils.isBlank(id) ? null : reader.loadMeta(id, true);
		if (appMetadata == null) {
			throw new KDException(BosErrorCode.metaNotFound, String.format(
					ResManager.loadKDString("number为%s的应用元数据不存在。", "MetadataDao_0", "bos-metadata", new Object[0]), number));
		}
		AppWriter writer = new AppWriter("AppModel");
		writer.setAppGroup(appGroup);
		try (DLock lock = DLock.create("rebuildRuntimeAppMeta")) {
			if (!lock.tryLock(1000 * 600)) {
				throw new RuntimeException(ResManager.loadKDString("等待重建元数据锁超时(10分钟), id=", "MetadataDao_2",
						"bos-metadata", new Object[0]) + id);
			}
			writer.rebuildRuntimeAppMeta(appMetadata);
		}
	}

	public List<BuildFormDesignMeta> getRebuildFormDesignMeta(List<String> formIds) {
		return MetadataDao.getRebuildFormDesignMeta(formIds);
	}

	public List<BuildFormDesignMeta> getAllRebuildFormDesignMeta() {
		return MetadataDao.getAllRebuildFormDesignMeta();
	}

	public void clearCache(List<BuildFormDesignMeta> metas) {
		MetadataDao.clearCache(metas);
	}

	public void clearAppCache(String appId, String appMasterId) {
		MetadataDao.cleanAppCache(appId, appMasterId);
	}

	public void cleanAllAppMetadataCache() {
		MetadataDao.cleanAllAppMetadataCache();
	}
}
