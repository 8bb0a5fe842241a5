/*
 * Builds a summary text on each target bill from source bill fields during bill conversion.
 * afterBuildQueryParemeter adds billno, date, amount and currency.name to the source query, and
 * afterFieldMapping then reads those same keys through e.getFldProperties(). It does this from the
 * first source row of each target bill and writes the joined text into the target "content" field.
 * The second event depends on the first, because only added source fields can be looked up by
 * these keys.
 */
package kd.bos.plugin.sample.bill.billconvert.bizcase;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;

/**
 * AfterBuildQueryParemeterEvent <br/>
 * 自定义的字段映射
 * <br/>
 * 实现要点：
 * afterBuildQueryParemeter增加源单的字段到转换参数中 
 * afterFieldMapping自定义字段映射
 */
public class AfterBuildQueryParemeterSample extends AbstractConvertPlugIn {
	
    private static final String KEY_BILLNO = "billno";
    private static final String KEY_DATE = "date";
    private static final String KEY_AMOUNT = "amount";
    /**
     * The dotted key reads the name of the referenced currency record rather than the reference
     * itself.
     */
    private static final String KEY_CURRENCYNAME = "currency.name";
    private static final String KEY_CONTENT = "content";
    
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
    	//增加需要取出的源单字段，供afterFieldMapping中自定义取值和赋值
    	e.addSrcField(KEY_BILLNO);
    	e.addSrcField(KEY_DATE);
    	e.addSrcField(KEY_AMOUNT);
    	e.addSrcField(KEY_CURRENCYNAME);
    }
    
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
    	//目标单摘要包含源单的单据编号、日期、金额、币别
    	String targetEntityNumber = getTgtMainType().getName();
    	//目标单
    	ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
    	// A date-only pattern, so any time part of the source date is dropped; one formatter
    	// serves every bill in this call.
    	SimpleDateFormat timesdf = new SimpleDateFormat("yyyy-MM-dd");
    	for (ExtendedDataEntity billDataEntity : billDataEntitys) {
    		//获取源单行，即用来生成此目标行的ConvertSource对象
			List<DynamicObject> srcRows = (List<DynamicObject>)billDataEntity.getValue("ConvertSource");
			// Only the first source row is used, even when several source rows produced this
			// target bill.
			DynamicObject srcRow = srcRows.get(0);
			StringBuilder sBuilder = new StringBuilder();
			// The type name is followed directly by the bill number with no separator, e.g.
			// "Order", "SO001", amount 100.00 and currency "CNY" with no date give "OrderSO001;
			// 金额: 100.00CNY".
			sBuilder.append(getSrcMainType().getDisplayName().toString());
	    	String billno = (String)e.getFldProperties().get(KEY_BILLNO).getValue(srcRow);
	    	sBuilder.append(billno).append("; ");
	    	Object date = e.getFldProperties().get(KEY_DATE).getValue(srcRow);
	    	// The date part is skipped when the source date is empty, while the amount and
	    	// currency parts are appended for every bill.
	    	if (date != null) {
	    		sBuilder.append("日期: ").append(timesdf.format((Date)date)).append("; ");
	    	}
	    	BigDecimal amount = (BigDecimal)e.getFldProperties().get(KEY_AMOUNT).getValue(srcRow );
	    	sBuilder.append("金额: ").append(amount.toString());
	    	//引用字段的取值
	    	String currency = (String)e.getFldProperties().get(KEY_CURRENCYNAME).getValue(srcRow);
	    	sBuilder.append(currency);
	    	//目标单赋值
	    	billDataEntity.setValue(KEY_CONTENT, sBuilder.toString());
    	}
    }
}
