/*
 * Serves an API call that reads the multilingual entries of a conversion rule (type 0, the
 * default) or write-back rule (type 1). readMeta loads the rule and gathers its version and isv
 * into one map together with every locale entry. doCustomService then moves version and isv out of
 * that map into the response. It sends the remaining entries as localeData, beside the id and a
 * millisecond timestamp named ver. Any exception becomes a failed result that carries its message.
 */
package kd.bos.service.metadata.openapi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleReader;
import kd.bos.metadata.botp.WriteBackRuleMetadata;
import kd.bos.metadata.botp.WriteBackRuleReader;
import kd.bos.service.metadata.MultiLangMetadataLoad;

/**
 * @description: 读取转换规则/回写规则多语元数据
 */
public class BotpMetaLReaderPlugin implements IBillWebApiPlugin {
	private static final Log log = LogFactory.getLog(MultiLangMetadataLoad.class);

	@Override
	public ApiResult doCustomService(Map<String, Object> params) {
		Map<String, Object> result = new HashMap<>();
		try {
			String id = params.get("id").toString();
			int type = 0;
			if (params.get("type") != null) {
				type = Integer.parseInt(params.get("type").toString());
			}
			Map<String, Object> localeItems = readMeta(id, type);
			result.put("id", id);
			result.put("ver", Long.valueOf(System.currentTimeMillis()).toString());
			result.put("version", localeItems.get("version"));
			result.put("isv", localeItems.get("isv"));
			// Removing the two keys leaves only locale entries in localeData. For a type other
			// than 0 or 1, both values are null.
			localeItems.remove("version");
			localeItems.remove("isv");
			result.put("localeData", localeItems);
		} catch (Exception e) {
			log.error("获取多语言词条失败: " + e.getMessage());
			return ApiResult
					.fail(ResManager.loadKDString("获取多语言词条失败", "MultiLangMetadataLoad_0", "bos-mservice-form", new Object[0])
							+ e.getMessage());
		}
		return ApiResult.success(result);
	}

	/**
	 * 读取元数据.
	 *
	 * @param id 主键
	 * @param type 类型 兼容0：转换规则，1：回写规则
	 * @return the meta
	 */
	private Map<String, Object> readMeta(String id, int type) {
		List<Map<String, ILocaleValue<?>>> list = new ArrayList<>();
		Map<String, Object> result = new HashMap<>();
		switch (type) {
			case 0:
				ConvertRuleMetadata cRuleMeta = readConvertRuleMeta(id);
				list = cRuleMeta.getLocaleItems();
				Date cVersion = cRuleMeta.getModifyDate();
				// Uses the modify date in milliseconds, and falls back to the current time when
				// the rule has no modify date.
				result.put("version", String.valueOf(cVersion != null ? cVersion.getTime() : System.currentTimeMillis()));
				result.put("isv", cRuleMeta.getIsv());
				break;
			case 1:
				WriteBackRuleMetadata meta = readWriteBackRuleMeta(id);
				list = meta.getLocaleItems();
				// Write-back rules take the version from their rule element instead of from a
				// date.
				long version = meta.getRuleElement().getOriVersion();
				result.put("version", String.valueOf(version));
				result.put("isv", meta.getIsv());
				break;
		}

		// 获取本地化详情
		if (list != null) {
			// Entries from all maps merge into one map, and a key repeated in a later map replaces
			// the earlier value. Each value must be a LocaleString, or the cast throws and the
			// call fails.
			for (Map<String, ILocaleValue<?>> localeItemsMap : list) {
				for (Map.Entry<String, ILocaleValue<?>> entry : localeItemsMap.entrySet()) {
					ILocaleValue<?> localeitem = entry.getValue();
					result.put(entry.getKey(), (LocaleString) localeitem);
				}
			}
		}
		return result;
	}

	private ConvertRuleMetadata readConvertRuleMeta(String id) {
		ConvertRuleReader reader = new ConvertRuleReader();
		return reader.loadMeta(id, false);
	}

	private WriteBackRuleMetadata readWriteBackRuleMeta(String id) {
		WriteBackRuleReader reader = new WriteBackRuleReader();
		return reader.loadMeta(id, false);
	}
}
