/*
 * Keeps the ordered list of field mappings of a conversion rule and checks each item under one
 * shared check point. As an ISupportInitialize, it also cleans the list after loading: endInit
 * drops items whose target key is blank or repeats a target key.
 */
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class FieldMapPolicy implements ISupportInitialize {
	private List<FieldMapItem> fieldMaps = new ArrayList<FieldMapItem>();

	private transient boolean _isInitialize;

	@CollectionPropertyAttribute(collectionItemPropertyType = FieldMapItem.class)
	@KSMethod
	public List<FieldMapItem> getFieldMaps() {
		return fieldMaps;
	}

	public void setFieldMaps(List<FieldMapItem> fieldMaps) {
		this.fieldMaps = fieldMaps;
	}

	public void check(MainEntityType srcMainType, MainEntityType tgtMainType, ConvertRuleElement rule, CheckPoint parentPoint, CheckResult checkResult) {

		CheckPoint checkPoint = new CheckPoint(parentPoint, ResManager.loadKDString("字段映射", "FieldMapPolicy_0", "bos-entity-core"));

		for (FieldMapItem item : getFieldMaps()){
			item.check(srcMainType, tgtMainType, rule, checkPoint, checkResult);
		}
	}
	
	@Override
	public void beginInit() {
		_isInitialize = true;
	}

	@Override
	public void endInit() {

		Set<String> targetFieldKeys = new HashSet<String>(fieldMaps.size());
		// Walks backwards so that removing by index leaves the unvisited indices in place and the
		// last item for each key wins; for example, keys [a, b, a] keep i=2 and i=1 and drop i=0,
		// giving [b, a].
		for(int i =fieldMaps.size() -1 ; i >=0 ; --i)
		{
			FieldMapItem item = fieldMaps.get(i);
			if(StringUtils.isBlank(item.getTargetFieldKey()) || !targetFieldKeys.add(item.getTargetFieldKey()))
			{
				fieldMaps.remove(i);
			}
		}
		
		this._isInitialize = false;
	}
	@Override
	public boolean isInitialized() {
		return _isInitialize;
	}
}
