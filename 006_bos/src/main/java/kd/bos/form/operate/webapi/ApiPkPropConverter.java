package kd.bos.form.operate.webapi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;

/**
 * Checks and sets the primary-key field of imported rows, first screening the value's length and
 * then verifying that the stored value matches what was sent.
 */
public class ApiPkPropConverter extends ApiPropConverter {
	/**
	 * Holds the message from the latest rejected value and is overwritten on each rejection.
	 */
	private String errMsg = "";

	@Override
	protected void execSetValue(RowMapper rowMapper, DynamicObject activeRow, Object value) {
		if (this.checkImportValue(activeRow, value)) {
			super.execSetValue(rowMapper, activeRow, value);
			// pkfield是keyfield，setValue时可能不直接赋值，而是加前缀使用，需要读取并校验是否赋值成功。
			Object afterValue = this.getProp().getValueFast(activeRow);
			// Both sides are compared as strings, so the Long 12345678901 and the string
			// "12345678901" count as equal.
			if (StringUtils.isNotBlank(value) && !String.valueOf(value).equals(String.valueOf(afterValue))) {
				// 赋值前后不一致，报错
				// 处理异常情况，例如：编码超过指定位数，不符合规范，编码已存在
				this.getContext()
						.addErrorInfo(rowMapper.getExcelRowIndex(),
								String.format(
										ResManager.loadKDString("内码“%s”超过指定位数，不符合规范。",
												"ApiPkPropConverter_1", "bos-form-core", new Object[0]),
										value));
			}
		} else {

			// errMsg is the message set by the last failed checkImportValue call, reported as it is.
			this.getContext().addErrorInfo(rowMapper.getExcelRowIndex(), this.errMsg);
		}

	}

	private boolean checkImportValue(DynamicObject activeRow, Object value) {
		// 更新的时候
		Object oldValue = activeRow.getPkValue();
		// Re-sending a row's current primary key is always accepted, whatever its length.
		if (this.isEquals(oldValue, value)) {
			return true;
		}
		// 新建的时候
		if (StringUtils.isBlank(value)) {
			return true;
		} else if (value == null || value.toString().length() > 10) {
			return true;
		} else {
			this.errMsg = ResManager.loadKDString("内码长度必须大于10:", "ApiPkPropConverter_1", "bos-form-core",
					new Object[0]) + value;
			return false;
		}
	}

	private boolean isEquals(Object v1, Object v2) {
		if (v1 == null && v2 == null) {
			return true;
		} else if (v1 == null || v2 == null) {
			return false;
		} else {
			// Comparing string forms lets a Long key match the same digits sent as text.
			return StringUtils.equals(String.valueOf(v1), String.valueOf(v2));
		}

	}

}
