/*
 * After target bills are created, walks every row of the target entry entryentity and takes the
 * source rows recorded under ConvertSource for that row. It then reads the billno value of the
 * first source row through the event's field properties.
 */
package kd.bos.plugin.sample.bill.billconvert.bizcase;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterCreateTargetEventArgs;

/**
 * AfterCreateTargetEvent<br/>
 * 从目标单分录行取得生成它的源单行，并读取源单字段值
 */
public class AfterCreateTargetSample extends AbstractConvertPlugIn {
	
    public void afterCreateTarget(AfterCreateTargetEventArgs e) {
    	ExtendedDataEntitySet dataEntitySet = e.getTargetExtDataEntitySet();
    	ExtendedDataEntity[] entryRows = dataEntitySet.FindByEntityKey("entryentity");
    	// Each target row is expected to carry at least one source row, since get(0) is called
    	// without a check.
    	for(ExtendedDataEntity entryRow : entryRows) {
    		//生成此分录行的源单行
    		List<DynamicObject> srcRows = (List<DynamicObject>)entryRow.getValue("ConvertSource");
    		//取源单行的单据编号
    		e.getFldProperties().get("billno").getValue(srcRows.get(0));
    	}
    	
    }
}
