/*
 * Pushes two source bills into the target bill type in the background, then saves and submits the
 * generated bills. Each stage checks its result and throws KDBizException with that stage's
 * message on failure, so a later stage runs only after the earlier one succeeded. Submit uses the
 * primary keys returned by the save, so it acts only on bills that were saved.
 */
package kd.bos.plugin.sample.bill.billconvert.bizcase;

import java.util.ArrayList;
import java.util.List;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 后台下推生成目标单，并保存、提交目标单
 */
public class AutoPushSample {
	
	private static final String DEMO_BILL1 = "demo_bill1";
	private static final String DEMO_BILL2 = "demo_bill2";

	public void autoPushAndSubmit() {
		//1.定义转换参数
		PushArgs pushArgs = new PushArgs();
		//源单对象
		pushArgs.setSourceEntityNumber(DEMO_BILL1);
		//目标单对象
		pushArgs.setTargetEntityNumber(DEMO_BILL2);
		//设置是否已有下推权限
		pushArgs.setHasRight(false);
		pushArgs.setAppId("");
		pushArgs.setDefOrgId(0L);
		pushArgs.setRuleId("");
		//生成转换报告
		pushArgs.setBuildConvReport(true);
		//2.设置需要下推的源单
		List<ListSelectedRow> selectedRows = new ArrayList<>();
		//	按单据头选择源单，也可指定分录标识和分录主键按行选择
		ListSelectedRow srcBill1 = new ListSelectedRow(10001L);
		srcBill1.setEntryEntityKey("");
		srcBill1.setEntryPrimaryKeyValue(0L);
		//	注意要加入selectedRows
		selectedRows.add(srcBill1);
		// The second source bill is given by its bill id alone, without setting an entry key or
		// entry primary key.
		ListSelectedRow srcBill2 = new ListSelectedRow(10002L);
		//	注意要加入selectedRows
		selectedRows.add(srcBill2);
		pushArgs.setSelectedRows(selectedRows);
		
		//执行转换
		ConvertOperationResult pushResult = ConvertServiceHelper.push(pushArgs);	
		//转换结果处理
		if (!pushResult.isSuccess()) {
			// On failure, the loop visits each unsuccessful source bill report for its fail
			// message; the overall message goes into the exception.
			String errMessage = pushResult.getMessage();
			for (SourceBillReport billReport : pushResult.getBillReports()) {
				if (!billReport.isSuccess()) {
					String failSourceBill = billReport.getFailMessage();
				}
			}
			throw new KDBizException("下推失败:" + errMessage);
		}

		//获取结果数据
		MainEntityType targetMainType = EntityMetadataCache.getDataEntityType(DEMO_BILL2);
		// The provider fills referenced data for the loaded target objects through
		// BusinessDataReader.loadRefence before they are saved.
		List<DynamicObject> targetBillObjs = pushResult.loadTargetDataObjects(new IRefrencedataProvider() {
			//填充引用字段的数据
			@Override
			public void fillReferenceData(Object[] objs, IDataEntityType dType) {
				BusinessDataReader.loadRefence(objs, dType);
			}
		}, targetMainType);
		
		//保存、提交数据
		OperateOption saveOption = OperateOption.create();
		// 忽略警告和交互提示，启用严格校验
		saveOption.setVariableValue("ignorewarn", String.valueOf(true));
		saveOption.setVariableValue("ignoreinteraction", String.valueOf(true));
		saveOption.setVariableValue("strictvalidation", String.valueOf(true));
		// The target objects are saved as an array under the target entity number, with all three
		// option values passed as the string true.
		OperationResult saveResult = SaveServiceHelper.saveOperate(DEMO_BILL2, targetBillObjs.toArray(new DynamicObject[0]), saveOption);
		if (!saveResult.isSuccess()) {
			String errMessage = saveResult.getMessage();
			for(IOperateInfo errInfo : saveResult.getAllErrorOrValidateInfo()) {
				String failInfo = errInfo.getMessage();
			}
			throw new KDBizException("保存失败：" + errMessage);
		}
		
		OperateOption submitOption = OperateOption.create();
		// 忽略警告和交互提示，启用严格校验
		submitOption.setVariableValue("ignorewarn", String.valueOf(true));
		submitOption.setVariableValue("ignoreinteraction", String.valueOf(true));
		submitOption.setVariableValue("strictvalidation", String.valueOf(true));
		// Runs the submit operation on the saved primary keys, with the same three option values
		// as the save.
		OperationResult submitResult = OperationServiceHelper.executeOperate("submit", DEMO_BILL2, 
				saveResult.getSuccessPkIds().toArray(), submitOption);
		if (!submitResult.isSuccess()) {
			String errMessage = submitResult.getMessage();
			for(IOperateInfo errInfo : submitResult.getAllErrorOrValidateInfo()) {
				String failInfo = errInfo.getMessage();
			}
			throw new KDBizException("提交失败：" + errMessage);
		}
	}

}
