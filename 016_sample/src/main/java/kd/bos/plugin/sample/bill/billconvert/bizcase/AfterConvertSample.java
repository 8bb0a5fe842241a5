/*
 * After conversion, splits each asset card of quantity greater than one into cards of quantity
 * one. Each original card is set to quantity 1 and split sequence 1, then cloned once per extra
 * unit. The clones get rising split sequences and data indexes after the existing rows, and all
 * are added in one batch at the end.
 */
package kd.bos.plugin.sample.bill.billconvert.bizcase;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;

/**
 * AfterConvertEventSample<br/>
 * 
 * 实现：按资产数量把资产卡片拆分为多张数量为1的资产卡片
 */
public class AfterConvertSample extends AbstractConvertPlugIn {
	
	//实体标识
	private final static String FAREALCARD_ENTITYNAME = "fa_card_real";
	
	public void afterConvert(AfterConvertEventArgs e) {
		//获得目标实体行
    	ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(FAREALCARD_ENTITYNAME);
    	int dataIndex = billDataEntitys.length;
    	//复制出的数据行
		List<ExtendedDataEntity> copyDataEntitys = new ArrayList<>();
		for(ExtendedDataEntity billDataEntity : billDataEntitys) {
			//资产卡片->资产数量
			int qty = (int)billDataEntity.getValue("assetamount");
			billDataEntity.setValue("assetamount", 1);
			//资产卡片->拆分标识
			int splitSeq = 1;
			billDataEntity.setValue("sourceentrysplitseq", splitSeq++);
			// For quantity 3, the original keeps sequence 1 and two clones get 2 and 3; quantity 1
			// or less adds no clone. Cloning after the reset means each clone also carries
			// quantity 1.
			for(int i = 1; i < qty; i++) {
				DynamicObject copyObj = (DynamicObject)OrmUtils.clone(billDataEntity.getDataEntity(), false, true);
				copyObj.set("sourceentrysplitseq", splitSeq++);
				copyDataEntitys.add(new ExtendedDataEntity(copyObj, dataIndex++, 0));
			}
		}
		//批量增加数据
		e.getTargetExtDataEntitySet().AddExtendedDataEntities(FAREALCARD_ENTITYNAME, copyDataEntitys);
	}
}
