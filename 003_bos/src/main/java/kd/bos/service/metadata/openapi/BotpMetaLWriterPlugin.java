/*
 * Serves an API call that writes translated entries back into a conversion rule (type 0, the
 * default) or write-back rule (type 1) and saves it. doCustomService reads the type, id, target
 * languages and the localeData map, and unpacks that map from a gzip-compressed JSON string when
 * isEncrypt is true. updateLocaleMeta then picks the rule kind and loads the rule. The entries are
 * split into one-entry maps, applied through convertTo and restoreLang, and the rule is saved. The
 * tlangs and serializer fields are reset on every call and read later in the same call, so
 * convertTo must set serializer before restoreLang runs.
 */
package kd.bos.service.metadata.openapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleReader;
import kd.bos.metadata.botp.WriteBackRuleMetadata;
import kd.bos.metadata.botp.WriteBackRuleReader;
import kd.bos.metadata.botp.WriteBackRuleWriter;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.lang.LangWriter;
import kd.bos.service.metadata.MultiLangMetadataUpdate;
import kd.bos.service.metadata.util.GzipUtils;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/**
 * @description 更新转换规则/回写规则多语内容
 * 请求参数：id, 规则id; type, 类型(0为转换规则, 1为回写规则); localeData, 多语词条详情; tlangs, 更新语言文件的目标语言
 */
public class BotpMetaLWriterPlugin implements IBillWebApiPlugin {
	private static final Log log = LogFactory.getLog(MultiLangMetadataUpdate.class);
	private MetadataSerializer serializer;
	private List<String> tlangs;
	/**
	 * Passed as the second argument to setNullLoaceValue for every target language.
	 */
	private String slang = "zh_CN";

	/**
	 * 把多语词条写回元数据对象
	 *
	 * @param meta
	 *            the meta
	 * @param localeItemMap
	 *            the locale item map
	 * @return the meta
	 */
	private AbstractMetadata convertTo(AbstractMetadata meta, List<Map<String, Map<String, Object>>> localeItemMap) {
		String modelType = meta.getModelType();
		// Must be set before restoreLang, which builds its LangWriter from this serializer's
		// binder.
		serializer = new MetadataSerializer(modelType);
		restoreLang(meta, localeItemMap);
		return meta;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ApiResult doCustomService(Map<String, Object> localeDataMap) {
		try {
			int type = 0;
			if (localeDataMap.get("type") != null) {
				type = Integer.parseInt(String.valueOf(localeDataMap.get("type")));
			}
			// A missing id becomes the text "null" through String.valueOf.
			String id = String.valueOf(localeDataMap.get("id"));
			tlangs = (List<String>) localeDataMap.get("tlangs");
			// A missing or empty tlangs falls back to en_US alone.
			if (tlangs == null || tlangs.isEmpty()) {
				tlangs = new ArrayList<>();
				tlangs.add("en_US");
			}
			// Only the text "true", in any letter case, enables decoding. A missing flag becomes
			// "null" and so counts as false.
			Boolean isEncrypt = Boolean.valueOf(String.valueOf(localeDataMap.get("isEncrypt")));
			Map<String, Map<String, Object>> list = null;
			if (isEncrypt) {
				list = (Map<String, Map<String, Object>>) SerializationUtils.fromJsonString(
						GzipUtils.uncompress(localeDataMap.get("localeData").toString(), "utf-8"), Map.class);
			} else {
				list = (Map<String, Map<String, Object>>) localeDataMap.get("localeData");
			}
			updateLocaleMeta(id, type, list);
		} catch (Exception e) {
			log.error("更新多语言词条失败: " + e.getMessage());
			return ApiResult.fail(ResManager.loadKDString("更新多语言词条失败", "MultiLangMetadataUpdate_0", "bos-mservice-form", new Object[0]) + e.getMessage());
		}
		return ApiResult.success(ResManager.loadKDString("更新多语言词条成功", "MultiLangMetadataUpdate_1", "bos-mservice-form", new Object[0]));
	}

	/**
	 * 更新元数据.
	 *
	 * @param id            主键
	 * @param type          类型
	 * @param localeItemMap 更新属性
	 */
	private void updateLocaleMeta(String id, int type, Map<String, Map<String, Object>> localeItemMap) {
		switch (type) {
			case 0:
				updateLocaleConvertRuleMeta(id, localeItemMap);
				break;
			case 1:
				updateLocaleWriteBackMeta(id, localeItemMap);
				break;
			// Other types change nothing, and the call still reports success.
			default:
				break;
		}
	}

	private void restoreLang(AbstractMetadata metadata, List<Map<String, Map<String, Object>>> localeItems) {
		LangWriter writer = new LangWriter(serializer.getBinder(), metadata, localeItems);
		// setLoaceValue receives the whole language list before setNullLoaceValue runs once per
		// language.
		writer.setLoaceValue(tlangs);
		for (String tlang : tlangs) {
			writer.setNullLoaceValue(tlang, slang);
		}
	}

	/**
	 * 保存本地化转换规则元数据.
	 *
	 * @param id
	 *            主键
	 * @param itemdatas
	 *            the itemdatas
	 */
	public void updateLocaleConvertRuleMeta(String id, Map<String, Map<String, Object>> itemdatas) {
		ConvertRuleReader reader = new ConvertRuleReader();
		ConvertRuleMetadata meta = reader.loadMeta(id, false);
		List<Map<String, Map<String, Object>>> items = new ArrayList<>();
		buildLocaleItem(itemdatas, items);
		this.convertTo(meta, items);
		ConvertMetaServiceHelper.save(meta);
	}

	/**
	 * 保存本地化回写规则元数据.
	 *
	 * @param id
	 *            主键
	 * @param itemdatas
	 *            the itemdatas
	 */
	public void updateLocaleWriteBackMeta(String id, Map<String, Map<String, Object>> itemdatas) {
		WriteBackRuleReader reader = new WriteBackRuleReader();
		WriteBackRuleMetadata meta = reader.loadMeta(id, false);
		List<Map<String, Map<String, Object>>> items = new ArrayList<>();
		buildLocaleItem(itemdatas, items);
		this.convertTo(meta, items);
		// Write-back rules are saved through WriteBackRuleWriter, while conversion rules above go
		// through ConvertMetaServiceHelper.
		WriteBackRuleWriter.save(meta);
	}

	/**
	 * 把对象处理成LocalItem对象
	 *
	 * @param itemdatas
	 *            the itemdatas
	 * @param items
	 *            the items
	 */
	private void buildLocaleItem(Map<String, Map<String, Object>> itemdatas,
			List<Map<String, Map<String, Object>>> items) {
		// For example, {"a": {...}, "b": {...}} becomes a list of two maps, {"a": {...}} and {"b":
		// {...}}.
		for (Map.Entry<String, Map<String, Object>> item : itemdatas.entrySet()) {
			Map<String, Map<String, Object>> map = new HashMap<>();
			map.put(item.getKey(), item.getValue());
			items.add(map);
		}
	}

}
