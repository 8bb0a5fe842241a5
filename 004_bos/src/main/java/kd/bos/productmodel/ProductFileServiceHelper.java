/*
 * Static helpers plus the ProductSettingService implementation for the product-model blacklist.
 * Reads and cache clearing are delegated to BlackSettingCacheManager. Exports serialize a
 * ProductBlackList to JSON, encode it as UTF-8 and store it in the common temp-file cache for
 * TEMPFILE_TIMEOUT seconds, returning the URL. The per-app queries accept an app id or number,
 * resolve it to an id against t_meta_bizapp, and give an empty list when no app matches.
 */
package kd.bos.productmodel;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.productmodel.model.CloudBlackListInfo;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.product.ProductSettingService;

/**
 * 产品模式黑名单服务：黑名单文件的读取、导出和缓存清理，以及按当前产品模式查询禁用的云、应用菜单和表单
 */
public class ProductFileServiceHelper implements ProductSettingService {

	/** 导出文件的保留时间（秒） */
	private static final int TEMPFILE_TIMEOUT = 2 * 60 * 60;

	public static ProductBlackList creatProductBlackList() {
		return new ProductBlackList();
	}

	/** 当前产品模式的黑名单（各云黑名单文件合并，经缓存） */
	public static ProductBlackList loadBlackListSetting() {
		return BlackSettingCacheManager.getDataFromCahe();
	}

	/** 黑名单存为临时文件，返回下载地址 */
	public static String saveBlackListAsTempFile(ProductBlackList blackList, int modelType) {
		return saveAsTempFile(blackList, ProductFileUtil.getBlackListFileName(modelType, "all"));
	}

	/** 一个云的黑名单存为临时文件（按云编码命名，与随程序发布的黑名单文件同名），返回下载地址 */
	public static String saveBlackListAsTempFile(ProductBlackList blackList, int modelType, CloudBlackListInfo cloud) {
		// The file name comes from ProductFileUtil.getBlackListFileName, with the cloud number in
		// place of "all".
		return saveAsTempFile(blackList, ProductFileUtil.getBlackListFileName(modelType, cloud.getCloudNum()));
	}

	private static String saveAsTempFile(ProductBlackList blackList, String fileName) {
		byte[] content = SerializationUtils.toJsonString(blackList, true).getBytes(StandardCharsets.UTF_8);
		return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, new ByteArrayInputStream(content),
				TEMPFILE_TIMEOUT);
	}

	public static void clearBlackListCache() {
		BlackSettingCacheManager.clearCacheData();
	}

	/** 清除表单的元数据缓存，使黑名单重新生效 */
	public static void clearFormCache(List<String> formNumbers) {
		// A null or empty list makes no cache call at all.
		if (formNumbers != null && !formNumbers.isEmpty()) {
			MetaCacheUtils.removeDistributeCache(formNumbers.toArray(new String[formNumbers.size()]));
		}
	}

	/** 黑名单文件不含字段，没有禁用的字段 */
	@Override
	public List<String> getFormDisVisitField(String entityNumber) {
		return new ArrayList<>();
	}

	/** 应用（ID或编码）下禁用的表单ID */
	@Override
	public List<String> getFormBlackListByAppId(String appNumber) {
		String appId = getAppId(appNumber);
		// The key set is copied into a new list, so the caller can change the result without
		// touching the cached map.
		return appId == null ? new ArrayList<>() : new ArrayList<>(BlackSettingCacheManager.getFormInfoBlackListByAppId(appId).keySet());
	}

	/** 应用（ID或编码）下禁用的菜单ID */
	@Override
	public List<String> getAppMenuBlackList(String appNumber) {
		String appId = getAppId(appNumber);
		return appId == null ? new ArrayList<>() : BlackSettingCacheManager.getBlackMenuByAppId(appId);
	}

	@Override
	public List<String> getCloudIdBlackList() {
		return new ArrayList<>(BlackSettingCacheManager.getAllBlackCloudList().keySet());
	}

	@Override
	public void clearAllCache() {
		BlackSettingCacheManager.clearAllCacheData();
	}

	private static String getAppId(String appIdOrNumber) {
		// Matches on either the id or the number. If several rows match, the first row the
		// database returns wins; if none match, the result is null.
		return DB.query(DBRoute.meta, "select fid from t_meta_bizapp where fid = ? or fnumber = ?",
				new Object[] { appIdOrNumber, appIdOrNumber }, rs -> rs.next() ? rs.getString(1) : null);
	}
}
