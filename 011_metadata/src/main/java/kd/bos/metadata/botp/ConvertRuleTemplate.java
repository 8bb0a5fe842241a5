/*
 * Creates blank convert rules and converts rule metadata to and from maps, diff XML and JSON. All
 * conversions go through one MetadataSerializer built for the ConvertRuleModel model type; the
 * JSON methods wrap that serializer's binder in a new DcJsonSerializer on each call.
 */
package kd.bos.metadata.botp;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.db.DB;
import kd.bos.metadata.dao.MetadataSerializer;

public class ConvertRuleTemplate {
	private MetadataSerializer metaSerializer = null;

	public ConvertRuleTemplate() {
		this.metaSerializer = new MetadataSerializer("ConvertRuleModel");
	}

	public ConvertRuleMetadata CreateBlankRule() {
		ConvertRuleMetadata ruleMetadata = new ConvertRuleMetadata();
		// A new global long id, turned into a string, becomes the rule id.
		ruleMetadata.setId(String.valueOf(DB.genGlobalLongId()));

		LocaleString name = new LocaleString();
		// The default name is set only for zh_CN and is loaded from the resource bundle by key.
		name.setItem("zh_CN", ResManager.loadKDString("转换规则", "ConvertRuleTemplate_0", "bos-metadata", new Object[0]));

		ruleMetadata.setName(name);
		ruleMetadata.setDevType("0");
		ruleMetadata.setSubSysId(Integer.valueOf(0));
		ruleMetadata.setBizappId("");
		// A blank rule starts out disabled.
		ruleMetadata.getRuleElement().setEnabled(false);

		return ruleMetadata;
	}

	public Map<String, Object> serializeToMap(ConvertRuleMetadata meta) {
		return this.metaSerializer.serializeToMap(meta);
	}

	public ConvertRuleMetadata deserializeFromMap(Map<String, Object> metaMap, Object baseObject) {
		return (ConvertRuleMetadata) this.metaSerializer.deserializeFromMap(metaMap, baseObject);
	}

	public String buildDiffXml(ConvertRuleMetadata metadata, ConvertRuleMetadata baseMetadata, boolean onlyLocaleValue) {
		// The diff XML holds the differences from baseMetadata; getMetadata rebuilds a rule by
		// applying such XML onto a base.
		return this.metaSerializer.buildDiffXml(metadata, baseMetadata, onlyLocaleValue);
	}

	public ConvertRuleMetadata getMetadata(String diffXml, ConvertRuleMetadata baseMetadata) {
		return (ConvertRuleMetadata) this.metaSerializer.deserializeFromXml(diffXml, baseMetadata);
	}

	public String serializeToJSONString(ConvertRuleMetadata metadata, ConvertRuleMetadata baseMetadata) {
		DcJsonSerializer jsonSerializer = new DcJsonSerializer(this.metaSerializer.getBinder());
		// Locale values are written in full form.
		jsonSerializer.setIsLocaleValueFull(true);
		return jsonSerializer.serializeToString(metadata, baseMetadata);
	}

	public Object deserializeFromJSONString(String json, ConvertRuleMetadata baseMetadata) {
		DcJsonSerializer jsonSerializer = new DcJsonSerializer(this.metaSerializer.getBinder());
		// The result is returned as Object, so callers cast it themselves.
		return jsonSerializer.deserializeFromString(json, baseMetadata);
	}
}
