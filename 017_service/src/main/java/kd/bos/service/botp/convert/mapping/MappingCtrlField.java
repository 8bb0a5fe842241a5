package kd.bos.service.botp.convert.mapping;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;

/**
 * A control field of the target link entity whose value each link row keeps for its own source
 * row, in the link row column "&lt;field&gt;_old"; the target row holds the sum over its link rows.
 */
public class MappingCtrlField extends LinkRowMapping {

	private static final String OLD_SUFFIX = "_old";

	private String ctrlFieldKey;

	private MappingCtrlField(LinkEntryProp linkEntryProp, String ctrlFieldKey, IMappingField fieldMapping) {
		super(linkEntryProp, ctrlFieldKey + OLD_SUFFIX, fieldMapping.getUnionMode().getValueMode());
		this.ctrlFieldKey = ctrlFieldKey;
	}

	/**
	 * The control fields of the link entity: each column "&lt;field&gt;_old" of its link rows whose
	 * field the rule maps.
	 */
	public static List<MappingCtrlField> createAll(SingleRuleContext ruleContext, LinkEntityMap linkEntityMap) {
		List<MappingCtrlField> ctrlFields = new ArrayList<>();
		LinkEntryProp linkEntryProp = linkEntityMap.getLinkEntryProp();
		String prefix = linkEntryProp.getName() + "_";
		for (IDataEntityProperty column : linkEntryProp.getDynamicCollectionItemPropertyType().getProperties()) {
			String name = column.getName();
			if (!name.startsWith(prefix) || !name.endsWith(OLD_SUFFIX)) {
				continue;
			}
			String ctrlFieldKey = name.substring(prefix.length(), name.length() - OLD_SUFFIX.length());
			IMappingField fieldMapping = findMapping(linkEntityMap, ctrlFieldKey);
			if (fieldMapping != null) {
				ctrlFields.add(new MappingCtrlField(linkEntryProp, ctrlFieldKey, fieldMapping));
			}
		}
		return ctrlFields;
	}

	private static IMappingField findMapping(LinkEntityMap linkEntityMap, String fieldKey) {
		for (List<IMappingField> mappings : linkEntityMap.getTargetFields().values()) {
			for (IMappingField mapping : mappings) {
				if (mapping.getTargetFieldProp().getName().equalsIgnoreCase(fieldKey)
						&& ((EntityType) mapping.getTargetFieldProp().getParent()).getName()
								.equalsIgnoreCase(linkEntityMap.getTargetLinkEntityKey())) {
					return mapping;
				}
			}
		}
		return null;
	}

	/**
	 * The target field controlled.
	 */
	public String getCtrlFieldKey() {
		return ctrlFieldKey;
	}

	/**
	 * The link row column that keeps the field's value for the link's source row.
	 */
	public DynamicProperty getOldCtrlProp() {
		return getTargetFieldProp();
	}
}
