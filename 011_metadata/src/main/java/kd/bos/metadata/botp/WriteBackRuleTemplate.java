package kd.bos.metadata.botp;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.db.DB;
import kd.bos.metadata.dao.MetadataSerializer;

/**
 * Makes new write-back rules and turns them into JSON and back, through the write-back rule
 * domain model.
 */
public class WriteBackRuleTemplate {

	private final MetadataSerializer metaSerializer = new MetadataSerializer("WriteBackRuleModel");

	/**
	 * A new rule with a new id, named after its kind and disabled until it is set up.
	 */
	public WriteBackRuleMetadata CreateBlankRule() {
		WriteBackRuleMetadata ruleMetadata = new WriteBackRuleMetadata();
		ruleMetadata.setId(String.valueOf(DB.genGlobalLongId()));
		LocaleString name = new LocaleString();
		name.setItem("zh_CN", ResManager.loadKDString("反写规则", "WriteBackRuleTemplate_0", "bos-metadata", new Object[0]));
		ruleMetadata.setName(name);
		ruleMetadata.setDevType("0");
		ruleMetadata.setSubSysId(Integer.valueOf(0));
		ruleMetadata.setBizappId("");
		ruleMetadata.getRuleElement().setCustStatus("2");
		return ruleMetadata;
	}

	/**
	 * The rule as JSON, with every language of its texts; what equals baseMetadata is left out.
	 */
	public String serializeToJSONString(WriteBackRuleMetadata metadata, WriteBackRuleMetadata baseMetadata) {
		DcJsonSerializer serializer = new DcJsonSerializer(metaSerializer.getBinder());
		serializer.setIsLocaleValueFull(true);
		return serializer.serializeToString(metadata, baseMetadata);
	}

	public Object deserializeFromJSONString(String json, WriteBackRuleMetadata baseMetadata) {
		DcJsonSerializer serializer = new DcJsonSerializer(metaSerializer.getBinder());
		return serializer.deserializeFromString(json, baseMetadata);
	}
}
