/*
 * Records the source bills a conversion locked and frees their locks when the bill page goes away.
 * addReleaseSourceDataMutexPlugin adds this plug-in to the page once, then merges the bill ids
 * into one page-cache entry. That entry is a JSON map from source entity number to a list of bill
 * ids. pageRelease reads the map back and releases every listed id in one batch.
 */
package kd.bos.form.plugin.botp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;

/**
 * Added to a bill page that drew from source bills: the conversion locked those source bills, and
 * this plug-in keeps their ids in the page cache and releases the locks when the page is released.
 */
public class ReleaseConvertDataMutexPlugin extends AbstractFormPlugin {

	private static final Log log = LogFactory.getLog(ReleaseConvertDataMutexPlugin.class);

	private static final String CACHEKEY_MUTEX = "ReleaseConvertDataMutex";

	private static final String GROUP_NETCTRL = "default_netctrl";

	private static final String OPERATION_CONVERT = "botp_convert";

	/**
	 * Adds the locked source bills of one entity to the page's list of locks to release.
	 */
	public static void addConvertDataMutex(IFormView billView, String srcEntityNumber, Set<String> srcBillIds) {
		if (srcBillIds == null || srcBillIds.isEmpty()) {
			return;
		}
		IPageCache pageCache = billView.getPageCache();
		Map<String, List<String>> mutexes = readMutexes(pageCache);
		// Merging through a LinkedHashSet drops duplicates and keeps first-seen order: cached [a,
		// b] plus new {b, c} gives [a, b, c].
		Set<String> ids = new LinkedHashSet<>(mutexes.getOrDefault(srcEntityNumber, new ArrayList<>()));
		ids.addAll(srcBillIds);
		mutexes.put(srcEntityNumber, new ArrayList<>(ids));
		// The page cache holds strings, so the whole map is written back as JSON on every add.
		pageCache.put(CACHEKEY_MUTEX, SerializationUtils.toJsonString(mutexes));
	}

	/**
	 * 将需要释放互斥的原始单据标识加入当前页面的互斥标识缓存
	 * 
	 * @param billView 单据视图
	 * @param drawResult 拉单结果对象
	 */
	public static void addReleaseSourceDataMutexPlugin(IFormView billView, ConvertOperationResult drawResult) {
		boolean exist = false;
		String plugInName = ReleaseConvertDataMutexPlugin.class.getName();
		// Looks for this plug-in among the form's plug-ins so a page that draws several times
		// registers it only once.
		for (Plugin plugin : billView.getFormShowParameter().getFormConfig().getPlugins()) {
			if (!StringUtils.equals(plugin.getClassName(), plugInName)) {
				continue;
			}

			exist = true;
			break;
		}
		if (!exist) {
			billView.getFormShowParameter().addCustPlugin(plugInName);
			// Caches the show parameter again after the plug-in is added, so the change is kept.
			billView.cacheFormShowParameter();
		}
		addConvertDataMutex(billView, drawResult.getSourceEntityNumber(),
				drawResult.getDataMutexSrcBillIds());
	}

	@Override
	public void pageRelease(EventObject e) {
		Map<String, List<String>> mutexes = readMutexes(this.getPageCache());
		// Nothing was recorded, so the method returns before any DataMutex is created.
		if (mutexes.isEmpty()) {
			return;
		}
		List<Map<String, Object>> releases = new ArrayList<>();
		for (Map.Entry<String, List<String>> entity : mutexes.entrySet()) {
			for (String billId : entity.getValue()) {
				// One release request per bill id, with the fixed group and operation keys of the
				// conversion lock.
				Map<String, Object> release = new HashMap<>();
				release.put("dataObjId", billId);
				release.put("groupId", GROUP_NETCTRL);
				release.put("entityKey", entity.getKey());
				release.put("operationKey", OPERATION_CONVERT);
				releases.add(release);
			}
		}
		try (DataMutex dataMutex = DataMutex.create()) {
			dataMutex.batchRelease(releases);
			// Reached only when batchRelease did not throw; after an IOException the entry stays
			// and the error is only logged.
			this.getPageCache().remove(CACHEKEY_MUTEX);
		} catch (IOException ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, List<String>> readMutexes(IPageCache pageCache) {
		String json = pageCache.get(CACHEKEY_MUTEX);
		// A missing or blank entry gives a new empty map that callers may add to.
		if (StringUtils.isBlank(json)) {
			return new HashMap<>();
		}
		return SerializationUtils.fromJsonString(json, Map.class);
	}
}
