/*
 * Turns web API values for a multi-valued basedata field into lists of keys, where one value holds
 * several comma-separated ids, numbers or names. beginParseValue registers one lookup item for
 * each split part in the shared search-item map. execSetValue later splits the same string again,
 * resolves each part and writes the resulting key list to the row. Both methods choose the lookup
 * key the same way: the key named by importprop, else number, else name.
 */
package kd.bos.form.operate.webapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.BasedataItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;

public class ApiMulBasedataPropConverter extends ApiBasedataPropConverter {

	private final static String NUMBER = "number";

	/**
	 * Each split part's map also gets this key, set to the chosen key, so buildBasedataItem looks
	 * the part up the same way for every part.
	 */
	private final static String IMPORTPROP = "importprop";

	@SuppressWarnings("unchecked")
	@Override
	public BasedataProp getBasedataProp() {
		// 多行基础资料属性支持的情形，直接返回内层属性
		MulBasedataProp mulBasedataProp = (MulBasedataProp) this.getProp();
		return (BasedataProp) mulBasedataProp.getRefBaseProp();
	}

	@SuppressWarnings("unchecked")
	@Override
	public BasedataEntityType getRefBDType(RowMapper row) {
		MulBasedataProp mulBasedataProp = (MulBasedataProp) this.getProp();
		// The entity type comes from the inner referenced property, and the row argument is not
		// used.
		return (BasedataEntityType) mulBasedataProp.getRefBaseProp().getComplexType();
	}

	@Override
	public void beginParseValue(RowMapper rowMapper, Object value) {
		this.rowMapper = rowMapper;
		// obj多行基础资料值可能为id、number、name。都是string类型，多个中间逗号分隔，如“001,006”
		Map<String, Object> val = (Map<String, Object>) value;
		// 如果传递id则不解析
		if (val == null || StringUtils.isNotBlank(val.get("id"))) {
			return;
		}
		// 不论使用哪一个，都只赋值给一个
		String dataType = val.containsKey(IMPORTPROP) ? (String) val.get(IMPORTPROP)
				: (val.containsKey(NUMBER) ? NUMBER : "name");
		// For example, {"number": "001,006"} gives dataType number and the parts 001 and 006, and
		// a null split result stops parsing here.
		String[] datas = StringUtils.split((String) val.get(dataType), ",");
		if (datas == null) {
			return;
		}
		for (String data : datas) {
			Map<String, Object> map = new HashMap<>();
			map.put(dataType, data);
			map.put(IMPORTPROP, dataType);
			BasedataItem item = buildBasedataItem(rowMapper, map);
			if (item != null) {
				// 提前设置已经使用了string转basedataitem ，后期把中间的string排除
				String searchValue = item.getSearchValue();
				// The search value is taken off the item before the item is used as a map key and
				// goes into that key's set instead, so parts that give equal items share one
				// entry.
				item.setSearchValue(null);
				if (!this.getSearchItems().containsKey(item)) {
					Set<String> searchValues = new HashSet<>();
					this.getSearchItems().put(item, searchValues);
				}
				this.getSearchItems().get(item).add(searchValue);
			}
		}
	}

	@Override
	protected void execSetValue(RowMapper rowMapper, DynamicObject activeRow, Object value) {
		try {
			Object realVal = null;
			Map<String, Object> val = (Map<String, Object>) value;
			if (val == null || val.isEmpty()) {
				realVal = null;
			} else if (StringUtils.isNotBlank(val.get("id"))) {
				// 传递了id值，id值可以直接赋值
				realVal = val.get("id");
				// 若是int64的，字符串取出时是逗号分隔的，将其转为数组
				if (realVal instanceof String && StringUtils.isNotBlank(realVal)) {
					// For example, the id "1,2" becomes the list ["1", "2"], and a non-string id
					// such as a Long is passed on unchanged.
					realVal = Arrays.asList(StringUtils.split((String) realVal, ","));
				}
			} else {
				// 这里只能处理单一类型赋值的情况，由于用户可能在不同行传递不同类型值给多值基础资料属性，这部分也无法处理
				// 不论使用哪一个，都只赋值给一个
				String dataType = val.containsKey(IMPORTPROP) ? (String) val.get(IMPORTPROP)
						: (val.containsKey(NUMBER) ? NUMBER : "name");
				String[] datas = StringUtils.split((String) val.get(dataType), ",");
				List<Object> ids = new ArrayList<>();
				if (datas != null) {
					for (String data : datas) {
						Map<String, Object> item = new HashMap<>();
						item.put(dataType, data);
						item.put(IMPORTPROP, dataType);

						// A DynamicObject result adds its primary key, any other non-blank result
						// is added as it is, and blank results are dropped, so a part that cannot
						// be resolved only shortens the list.
						Object targetVal = convertWebApiValue(rowMapper, item);
						if (targetVal instanceof DynamicObject) {
							ids.add(((DynamicObject) targetVal).getPkValue());
						} else if (StringUtils.isNotBlank(targetVal)) {
							ids.add(targetVal);
						}

					}
				}
				realVal = ids;
			}
			if (this.getContext().isCheckImportable()) {
				((IFieldHandle) this.getProp()).setFieldValueForWebApi(this.getContext().getModel(), activeRow, realVal);
			} else {
				((IFieldHandle) this.getProp()).setFieldValueForWebApi(this.getContext().getModel(), activeRow, realVal,
						false);
			}
		} catch (Exception e) {
			// A business exception becomes an error on this row's Excel index and the method
			// returns normally, while any other exception propagates.
			if (e instanceof KDBizException) {
				this.getContext().addErrorInfo(rowMapper.getExcelRowIndex(), e.getMessage());
			} else {
				// 上面兜底 捕获异常，非业务异常直接抛出
				throw e;
			}
		}

	}

}
