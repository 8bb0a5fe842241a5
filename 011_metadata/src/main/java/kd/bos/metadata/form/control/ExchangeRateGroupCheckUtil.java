/*
 * Checks that an exchange-rate field and the five fields it binds form a valid control group in
 * form metadata. Each problem is recorded as an ErrorInfo on the entity metadata; nothing is
 * thrown. The public entry first confirms that every bound field id resolves. If any id does not,
 * it records one combined binding error and stops, because the later checks look up and cast those
 * fields without null tests. Otherwise it runs each remaining check in a fixed sequence: sub-entry
 * placement, plugin registration and order, visibility and lock, must-input, quotation items,
 * update events, precision and entry placement. The checks are independent, so one call can add
 * many errors.
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.ExchangeRateField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.util.StringUtils;

public class ExchangeRateGroupCheckUtil {
	/**
	 * Fully qualified class name that must be registered among the form's root plugins and must
	 * sort last among them.
	 */
	private static final String	EXCHANGE_RATE_HANDLE_PLUGIN	= "kd.bos.exrate.plugin.ExchangeRateHandlePlugin";
	private static final String	PLUGINS						= "Plugins";
	/**
	 * NEW and EDIT are searched for inside the layout's Visible and Lock strings with contains, so
	 * a value holding both tokens satisfies a visibility check.
	 */
	private static final String	NEW							= "new";
	private static final String	EDIT						= "edit";
	/**
	 * Property names used to tag errors so each message attaches to a specific property of the
	 * rate field.
	 */
	private static final String	VISIBLE						= "Visible";
	private static final String	LOCK						= "Lock";
	private static final String	MUST_INPUT					= "MustInput";
	private static final String	ITEMS						= "Items";
	private static final String	FIRE_UPD_EVT				= "FireUpdEvt";
	private static final String	PRECISION					= "Precision";
	
	/**
	 * Only a passing binding check lets the other checks run, since they dereference lookups of
	 * the bound ids. They also cast layout items to FieldAp, so each bound field is expected to
	 * have a field layout item on the form. All later checks always run in full, and several may
	 * report errors in one call.
	 */
	public static void checkExchangeRateGroupValid(FormMetadata formMetadata, ExchangeRateField exchangeRateEdit){
		if(!checkGroupBindRelation(formMetadata, exchangeRateEdit)){
			return;
		}
		
		checkIsInSubEntryEntity(formMetadata, exchangeRateEdit);
		checkExchangeRatePlugin(formMetadata, exchangeRateEdit);
		checkVisibleLockStatus(formMetadata, exchangeRateEdit);
		checkMustInput(formMetadata, exchangeRateEdit);
		checkQuotationItems(formMetadata, exchangeRateEdit);
		checkFireUptEvt(formMetadata, exchangeRateEdit);
		checkExchangeRatePrecision(formMetadata, exchangeRateEdit);
		chechGroupControlPosition(formMetadata, exchangeRateEdit);
	}

	/**
	 * Every error carries the rate field's id, even when the fault lies in a bound field, with
	 * type "entity" and level 2. Errors accumulate on the entity metadata, so repeated calls add
	 * duplicates.
	 */
	private static void addBuildError(FormMetadata formMetadata, ExchangeRateField field,
			 String propertyName, String error) {
		ErrorInfo info = new ErrorInfo();
		info.setItemId(field.getId());
		info.setPropertyName(propertyName);
		info.setType("entity");
		info.setLevel(2);
		info.setError(error);
		formMetadata.getEntityMetadata().addError(info);
	}
	
	/**
	 * The check is skipped when the rate field has no parent id. Only a SubEntryEntity parent is
	 * rejected, and the error is tagged with property "Type".
	 */
	private static void checkIsInSubEntryEntity(FormMetadata formMetadata, ExchangeRateField exchangeRateField){
		String parentId = exchangeRateField.getParentId();
		if(StringUtils.isNotEmpty(parentId)){
			EntityItem parentEntity = formMetadata.getEntityMetadata().getItemById(parentId);
			if(parentEntity instanceof SubEntryEntity){
				String errorInfo = ResManager.loadKDString("汇率控件组不可在子单据体中。", "ExchangeRateGroupCheckUtil_21", "bos-metadata");
				addBuildError(formMetadata, exchangeRateField, "Type", errorInfo);
			}
		}
	}
	
	/**
	 * Builds one message naming every unresolved binding rather than one error per binding. Each
	 * missing label is appended with a trailing comma, which is trimmed before formatting. For
	 * example, if the target-currency and rate-date ids both fail, the list becomes
	 * "label1,label2," and then "label1,label2" before it is placed into the template. Returns
	 * false so the caller skips all later checks.
	 */
	private static boolean checkGroupBindRelation(FormMetadata formMetadata, ExchangeRateField exchangeRateField){
		String errorInfo = "";
		if(getFieldById(formMetadata, exchangeRateField.getOriginalCurrencyFieldId()) == null){
			// 原币
			errorInfo += ResManager.loadKDString("原币", "ExchangeRateGroupCheckUtil_16", "bos-metadata") + ",";
		}
		
		if(getFieldById(formMetadata, exchangeRateField.getTargetCurrencyFieldId()) == null){
			// 目标币
			errorInfo += ResManager.loadKDString("目标币", "ExchangeRateGroupCheckUtil_17", "bos-metadata") + ",";
		}
		
		if(getFieldById(formMetadata, exchangeRateField.getExRateTypeFieldId()) == null){
			// 汇率表
			errorInfo += ResManager.loadKDString("汇率表", "ExchangeRateGroupCheckUtil_18", "bos-metadata") + ",";
		}
		
		if(getFieldById(formMetadata, exchangeRateField.getExRateDateFieldId()) == null){
			// 汇率日期
			errorInfo += ResManager.loadKDString("汇率日期", "ExchangeRateGroupCheckUtil_19", "bos-metadata") + ",";
		}
		
		if(getFieldById(formMetadata, exchangeRateField.getExRateQuotationId()) == null){
			// 换算方式
			errorInfo += ResManager.loadKDString("换算方式", "ExchangeRateGroupCheckUtil_20", "bos-metadata") + ",";
		}
		
		// An empty string means every binding resolved.
		if(StringUtils.isNotEmpty(errorInfo)){
			errorInfo = errorInfo.substring(0, errorInfo.length() - 1);
			errorInfo = String.format(ResManager.loadKDString("汇率控件必须绑定%s。", "ExchangeRateGroupCheckUtil_22", "bos-metadata"), errorInfo);
			addBuildError(formMetadata, exchangeRateField, "Binding", errorInfo);
			return false;
		}
		
		return true;
	}
	
	/**
	 * A null return is treated by the caller as an unbound or missing field.
	 */
	private static Field getFieldById(FormMetadata formMetadata, String id){
		return formMetadata.getEntityMetadata().getFieldById(id);
	}
	
	/**
	 * Copies the root form's plugins into a new list and sorts the copy by row key ascending, so
	 * the form's own list keeps its order. It then requires the rate plugin to be present and to
	 * be the last entry after sorting. compareTo unboxes both row keys, so each plugin needs a
	 * non-null row key.
	 */
	private static void checkExchangeRatePlugin(FormMetadata formMetadata, ExchangeRateField exchangeRateField){
		FormAp formAp = formMetadata.getRootAp();
		List<kd.bos.metadata.Plugin> pluginList = formAp.getPlugins();
		boolean hasExchangeRatePlugin = false;
		List<kd.bos.metadata.Plugin> sortPluginList = new ArrayList<kd.bos.metadata.Plugin>(10);
		for(kd.bos.metadata.Plugin plugin : pluginList){
			sortPluginList.add(plugin);
		}
		Collections.sort(sortPluginList, new Comparator<kd.bos.metadata.Plugin>() {
			@Override  
			 public int compare(kd.bos.metadata.Plugin o1, kd.bos.metadata.Plugin o2) {
		           Integer rowkey1 = o1.getRowKey();  
		           Integer rowkey2 = o2.getRowKey();  
		           return rowkey1.compareTo(rowkey2);
		    }

		});
		for(kd.bos.metadata.Plugin plugin : sortPluginList){
		    if(EXCHANGE_RATE_HANDLE_PLUGIN.equals(plugin.getClassName())){
		    	hasExchangeRatePlugin = true;
		    	break;
		    }
		}
		
		// At most one plugin error is reported, either for a missing plugin or for one that is
		// present but not last. Example: with row keys 0, 1 and 2 and the rate plugin at 1, the
		// plugin is found but the last entry has row key 2, so the ordering error is added.
		if(!hasExchangeRatePlugin){
			addBuildError(formMetadata, exchangeRateField, PLUGINS, new StringBuilder()
					.append(ResManager.loadKDString("请确保单据上注册了汇率插件", "ExchangeRateGroupCheckUtil_0", "bos-metadata")).append("(")
					.append(EXCHANGE_RATE_HANDLE_PLUGIN).append(")")
					.append(ResManager.loadKDString("，否则不会执行。", "ExchangeRateGroupCheckUtil_1", "bos-metadata"))
					.toString());
		}else if(sortPluginList.size() > 0 && !EXCHANGE_RATE_HANDLE_PLUGIN.equals(sortPluginList.get(sortPluginList.size() - 1).getClassName())){
			// The size test passes whenever the plugin was found, because it came from this same
			// list.
			addBuildError(formMetadata, exchangeRateField, PLUGINS, new StringBuilder()
					.append(ResManager.loadKDString("请确保单据上汇率插件", "ExchangeRateGroupCheckUtil_2", "bos-metadata")).append("(")
					.append(EXCHANGE_RATE_HANDLE_PLUGIN).append(")")
					.append(ResManager.loadKDString("，在所有插件最后。", "ExchangeRateGroupCheckUtil_3", "bos-metadata"))
					.toString());
		}
	}
	
	/**
	 * Reads the layout items of the rate field and the quotation field. Both must be visible for
	 * new and for edit, and the rate field must be locked for neither. The quotation field's lock
	 * is not checked. Example: a Visible value containing only "new" yields one error for that
	 * field.
	 */
	private static void checkVisibleLockStatus(FormMetadata formMetadata, ExchangeRateField exchangeRateField){
		FieldAp exRateAp = (FieldAp)formMetadata.getItem(exchangeRateField.getId());
		FieldAp quotationAp = (FieldAp)formMetadata.getItem(exchangeRateField.getExRateQuotationId());
		
		String exRateVisibleInfo = exRateAp.getVisible();
		String exRateLockInfo = exRateAp.getLock();
		String quotationVisibleInfo = quotationAp.getVisible();
		// 请确保新增和编辑时
		String msg1 = ResManager.loadKDString("请确保新增和编辑时", "ExchangeRateGroupCheckUtil_4", "bos-metadata");
		// 字段可见。
		String msg2 = ResManager.loadKDString("字段可见。", "ExchangeRateGroupCheckUtil_5", "bos-metadata");
		// 字段不锁定。
		String msg3 = ResManager.loadKDString("字段不锁定。", "ExchangeRateGroupCheckUtil_6", "bos-metadata");
		// Two separate messages can be added for the same field, one for visibility and one for
		// lock.
		if(!exRateVisibleInfo.contains(NEW) || !exRateVisibleInfo.contains(EDIT)){
			addBuildError(formMetadata, exchangeRateField, VISIBLE, msg1 + exRateAp.getName().getLocaleValue() + msg2);
		}
		if(!quotationVisibleInfo.contains(NEW) || !quotationVisibleInfo.contains(EDIT)){
			addBuildError(formMetadata, exchangeRateField, VISIBLE, msg1 + quotationAp.getName().getLocaleValue() + msg2);
		}
		if(exRateLockInfo.contains(NEW) || exRateLockInfo.contains(EDIT)){
			addBuildError(formMetadata, exchangeRateField, LOCK, msg1 + exRateAp.getName().getLocaleValue() + msg3);
		}
	}
	
	/**
	 * Applies the same rule to all six fields, the five bindings plus the rate field itself. Each
	 * field whose entity field is not must-input gets its own error, named by the layout item's
	 * localized name.
	 */
	private static void checkMustInput(FormMetadata formMetadata, ExchangeRateField exchangeRateField){
		// 请确保
		String msg1 = ResManager.loadKDString("请确保", "ExchangeRateGroupCheckUtil_7", "bos-metadata");
		// 字段为必录状态。
		String msg2 = ResManager.loadKDString("字段为必录状态。", "ExchangeRateGroupCheckUtil_8", "bos-metadata");
		if(!((FieldAp)formMetadata.getItem(exchangeRateField.getOriginalCurrencyFieldId())).getField().isMustInput()){
			String oriName = formMetadata.getItem(exchangeRateField.getOriginalCurrencyFieldId()).getName().getLocaleValue();
			addBuildError(formMetadata, exchangeRateField, MUST_INPUT, msg1 + oriName + msg2);
		}
		
		if(!((FieldAp)formMetadata.getItem(exchangeRateField.getTargetCurrencyFieldId())).getField().isMustInput()){
			String tarName = formMetadata.getItem(exchangeRateField.getTargetCurrencyFieldId()).getName().getLocaleValue();
			addBuildError(formMetadata, exchangeRateField, MUST_INPUT, msg1 + tarName + msg2);
		}
		
		if(!((FieldAp)formMetadata.getItem(exchangeRateField.getExRateTypeFieldId())).getField().isMustInput()){
			String exRateTypeName = formMetadata.getItem(exchangeRateField.getExRateTypeFieldId()).getName().getLocaleValue();
			addBuildError(formMetadata, exchangeRateField, MUST_INPUT, msg1 + exRateTypeName + msg2);
		}
		
		if(!((FieldAp)formMetadata.getItem(exchangeRateField.getExRateDateFieldId())).getField().isMustInput()){
			String exRateDateName = formMetadata.getItem(exchangeRateField.getExRateDateFieldId()).getName().getLocaleValue();
			addBuildError(formMetadata, exchangeRateField, MUST_INPUT, msg1 + exRateDateName + msg2);
		}
		
		if(!((FieldAp)formMetadata.getItem(exchangeRateField.getId())).getField().isMustInput()){
			String exRateName = formMetadata.getItem(exchangeRateField.getId()).getName().getLocaleValue();
			addBuildError(formMetadata, exchangeRateField, MUST_INPUT, msg1 + exRateName + msg2);
		}
		
		if(!((FieldAp)formMetadata.getItem(exchangeRateField.getExRateQuotationId())).getField().isMustInput()){
			String quotationName = formMetadata.getItem(exchangeRateField.getExRateQuotationId()).getName().getLocaleValue();
			addBuildError(formMetadata, exchangeRateField, MUST_INPUT, msg1 + quotationName + msg2);
		}
		
	}
	
	/**
	 * The quotation binding is read from entity metadata and cast to ComboField, so it must be a
	 * combo field.
	 */
	private static void checkQuotationItems(FormMetadata formMetadata, ExchangeRateField exchangeRateField){
		ComboField quotationField = (ComboField)formMetadata.getEntityMetadata().getItemById(exchangeRateField.getExRateQuotationId());
		List<ComboItem> items = quotationField.getItems();
		boolean isVaild = true;
		// The items are valid only if there are exactly two of them, in this order: value "0" with
		// seq 0, then value "1" with seq 1, both visible. Examples: three items, swapped items, or
		// a hidden second item all fail. The message uses the rate field's name, not the quotation
		// field's name.
		if(items.size() != 2){
			isVaild = false;
		} else {
			ComboItem directRate = items.get(0);
			if(!directRate.getValue().equals("0") || (directRate.getSeq() != 0) || !directRate.isItemVisible()){
				isVaild = false;
			}
			ComboItem inDirectRate = items.get(1);
			if(!inDirectRate.getValue().equals("1") || (inDirectRate.getSeq() != 1) || !inDirectRate.isItemVisible()){
				isVaild = false;
			}
		}
		
		if(!isVaild){
			// 请确保不要修改
			addBuildError(formMetadata, exchangeRateField, ITEMS, ResManager.loadKDString("请确保不要修改", "ExchangeRateGroupCheckUtil_9", "bos-metadata") 
					+ exchangeRateField.getName().getLocaleValue()
					// 字段的下拉项。
					+ ResManager.loadKDString("字段的下拉项。", "ExchangeRateGroupCheckUtil_10", "bos-metadata"));
		}
	}
	
	/**
	 * The same six fields as the must-input check, but the test here is the layout item's
	 * immediate update-event flag rather than the entity field's must-input flag. There is one
	 * error per field that lacks the flag.
	 */
	private static void checkFireUptEvt(FormMetadata formMetadata, ExchangeRateField exchangeRateField){
		// 请确保
		String msg1 = ResManager.loadKDString("请确保", "ExchangeRateGroupCheckUtil_7", "bos-metadata");
		// 字段打开了即时触发值更新开关。
		String msg2 = ResManager.loadKDString("字段打开了即时触发值更新开关。", "ExchangeRateGroupCheckUtil_11", "bos-metadata");
		if(!((FieldAp)formMetadata.getItem(exchangeRateField.getOriginalCurrencyFieldId())).isFireUpdEvt()){
			String oriName = formMetadata.getItem(exchangeRateField.getOriginalCurrencyFieldId()).getName().getLocaleValue();
			addBuildError(formMetadata, exchangeRateField, FIRE_UPD_EVT, msg1 + oriName + msg2);
		}
		
		if(!((FieldAp)formMetadata.getItem(exchangeRateField.getTargetCurrencyFieldId())).isFireUpdEvt()){
			String tarName = formMetadata.getItem(exchangeRateField.getTargetCurrencyFieldId()).getName().getLocaleValue();
			addBuildError(formMetadata, exchangeRateField, FIRE_UPD_EVT, msg1 + tarName + msg2);
		}
		
		if(!((FieldAp)formMetadata.getItem(exchangeRateField.getExRateTypeFieldId())).isFireUpdEvt()){
			String exRateTypeName = formMetadata.getItem(exchangeRateField.getExRateTypeFieldId()).getName().getLocaleValue();
			addBuildError(formMetadata, exchangeRateField, FIRE_UPD_EVT, msg1 + exRateTypeName + msg2);
		}
		if(!((FieldAp)formMetadata.getItem(exchangeRateField.getExRateDateFieldId())).isFireUpdEvt()){
			String exRateDateName = formMetadata.getItem(exchangeRateField.getExRateDateFieldId()).getName().getLocaleValue();
			addBuildError(formMetadata, exchangeRateField, FIRE_UPD_EVT, msg1 + exRateDateName + msg2);
		}
		
		if(!((FieldAp)formMetadata.getItem(exchangeRateField.getId())).isFireUpdEvt()){
			String exRateName = formMetadata.getItem(exchangeRateField.getId()).getName().getLocaleValue();
			addBuildError(formMetadata, exchangeRateField, FIRE_UPD_EVT, msg1 + exRateName + msg2);
		}
		if(!((FieldAp)formMetadata.getItem(exchangeRateField.getExRateQuotationId())).isFireUpdEvt()){
			String quotationName = formMetadata.getItem(exchangeRateField.getExRateQuotationId()).getName().getLocaleValue();
			addBuildError(formMetadata, exchangeRateField, FIRE_UPD_EVT, msg1 + quotationName + msg2);
		}
	}
	
	/**
	 * Requires exactly precision 23 and scale 10; for example, 23 with scale 6, or 20 with scale
	 * 10, is rejected. The property name is written as a literal here, equal to PRECISION.
	 */
	private static void checkExchangeRatePrecision(FormMetadata formMetadata, ExchangeRateField exchangeRateField){
		if(exchangeRateField.getPrecision() != 23 || exchangeRateField.getScale() != 10){
			// 请确保
			String exRateName = formMetadata.getItem(exchangeRateField.getId()).getName().getLocaleValue();
			addBuildError(formMetadata, exchangeRateField, "Precision", ResManager.loadKDString("请确保", "ExchangeRateGroupCheckUtil_7", "bos-metadata")
					// 字段的精度为[23,10]。
					+ exRateName + ResManager.loadKDString("字段的精度为[23,10]。", "ExchangeRateGroupCheckUtil_12", "bos-metadata"));
		}
	}
	
	/**
	 * Resolves the parent layout item of each bound field and of the rate field. It first compares
	 * where the rate and quotation fields sit, then checks the four other bindings against that
	 * placement. All positional errors are tagged with PLUGINS.
	 */
	private static void chechGroupControlPosition(FormMetadata formMetadata, ExchangeRateField exchangeRateField){
		FieldAp exRateAp = (FieldAp)formMetadata.getItem(exchangeRateField.getId());
		FieldAp quotationAp = (FieldAp)formMetadata.getItem(exchangeRateField.getExRateQuotationId());
		ControlAp originalCurrencyParentAp = formMetadata.getItem(formMetadata.getItem(exchangeRateField.getOriginalCurrencyFieldId()).getParentId());
		ControlAp targetCurrencyParentAp = formMetadata.getItem(formMetadata.getItem(exchangeRateField.getTargetCurrencyFieldId()).getParentId());
		ControlAp exRateTypeParentAp = formMetadata.getItem(formMetadata.getItem(exchangeRateField.getExRateTypeFieldId()).getParentId());
		ControlAp exRateDateParentAp = formMetadata.getItem(formMetadata.getItem(exchangeRateField.getExRateDateFieldId()).getParentId());
		ControlAp exRateParentAp = formMetadata.getItem(exRateAp.getParentId());
		ControlAp quotationParentAp = formMetadata.getItem(quotationAp.getParentId());
		
		// Rate and quotation fields with different parents pass only when neither parent is an
		// entry. Two different non-entry containers count as both being in the header.
		if(!exRateParentAp.getId().equals(quotationParentAp.getId()) && (exRateParentAp instanceof EntryAp || quotationParentAp instanceof EntryAp)){
			// 请确保绑定的汇率和换算方式在同一个单据体或者同时在单据头。
			addBuildError(formMetadata, exchangeRateField, PLUGINS, ResManager.loadKDString("请确保绑定的汇率和换算方式在同一个单据体或者同时在单据头。", "ExchangeRateGroupCheckUtil_13", "bos-metadata"));
		}
		
		// Header case: if neither the rate nor the quotation field is in an entry, none of the
		// four bindings may be in an entry.
		if(!(exRateParentAp instanceof EntryAp) && !(quotationParentAp instanceof EntryAp)){
			if((originalCurrencyParentAp instanceof EntryAp) || (targetCurrencyParentAp  instanceof EntryAp)
					 || (exRateTypeParentAp instanceof EntryAp) || (exRateDateParentAp instanceof EntryAp)){
				// 请确保绑定字段不在单据体中。
				addBuildError(formMetadata, exchangeRateField, PLUGINS, ResManager.loadKDString("请确保绑定字段不在单据体中。", "ExchangeRateGroupCheckUtil_14", "bos-metadata"));
				return;
			}
		}else{
			// 请确保绑定字段在同一个单据体上。
			boolean isInSameEntry = true;
			// Entry case: a binding that sits in the header is allowed, but any binding inside an
			// entry must share the rate field's parent. Example: rate and quotation in entry A
			// with the date field in entry B sets isInSameEntry to false, and one error is
			// reported.
			if(originalCurrencyParentAp instanceof EntryAp && !originalCurrencyParentAp.getId().equals(exRateParentAp.getId())){
				isInSameEntry = false;
			}
			if(targetCurrencyParentAp  instanceof EntryAp && !targetCurrencyParentAp.getId().equals(exRateParentAp.getId())){
				isInSameEntry = false;
			}
			if(exRateTypeParentAp instanceof EntryAp && !exRateTypeParentAp.getId().equals(exRateParentAp.getId())){
				isInSameEntry = false;
			}
			if(exRateDateParentAp instanceof EntryAp && !exRateDateParentAp.getId().equals(exRateParentAp.getId())){
				isInSameEntry = false;
			}
			
			if(!isInSameEntry){
				addBuildError(formMetadata, exchangeRateField, PLUGINS, ResManager.loadKDString("请确保绑定字段在同一个单据体上。", "ExchangeRateGroupCheckUtil_15", "bos-metadata"));
				return;
			}
		}
	}
}
