package kd.bos.form.operate.webapi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;

/**
 * Converts the values one field of a web API request gives into the values of the bill's rows.
 * The values of all rows are first read (so lookups can be made in one go for all of them), then
 * set row by row.
 */
public class ApiPropConverter {

	private IDataEntityProperty prop;

	private ApiPropConvertContext context;

	/**
	 * The row whose value was last read.
	 */
	protected RowMapper rowMapper;

	/**
	 * The converter the property's values need (organisation, multi-select base data, base data, primary key or
	 * plain value), initialised within the request's context.
	 */
	public static ApiPropConverter create(IDataEntityProperty prop, ApiPropConvertContext context) {
		ApiPropConverter converter;
		if (prop instanceof OrgProp) {
			converter = new ApiOrgPropConverter();
		} else if (prop instanceof MulBasedataProp) {
			converter = new ApiMulBasedataPropConverter();
		} else if (prop instanceof BasedataProp) {
			converter = new ApiBasedataPropConverter();
		} else if (prop instanceof PKFieldProp) {
			converter = new ApiPkPropConverter();
		} else {
			converter = new ApiPropConverter();
		}
		converter.initialize(prop, context);
		return converter;
	}

	/**
	 * The converter of the field, within the request's context.
	 */
	public void initialize(IDataEntityProperty prop, ApiPropConvertContext context) {
		this.prop = prop;
		this.context = context;
	}

	public IDataEntityProperty getProp() {
		return prop;
	}

	public ApiPropConvertContext getContext() {
		return context;
	}

	/**
	 * When, among the converters of a row, this one runs.
	 */
	public int getConvertSeq() {
		return ApiPropConvertSeq.Default.getValue();
	}

	/**
	 * Reads the value one row gives, before any value is set.
	 */
	public void beginParseValue(RowMapper rowMapper, Object value) {
		this.rowMapper = rowMapper;
	}

	/**
	 * Called once all rows were read.
	 */
	public void endParseValue() {
	}

	/**
	 * Sets the row's value on the data row.
	 */
	public void setValue(RowMapper rowMapper, DynamicObject activeRow, Object value) {
		execSetValue(rowMapper, activeRow, value);
	}

	/**
	 * Sets the value as the field sets a value of an import, or, for a property that is no field,
	 * as it is.
	 */
	protected void execSetValue(RowMapper rowMapper, DynamicObject activeRow, Object value) {
		if (prop instanceof IFieldHandle) {
			((IFieldHandle) prop).setFieldValueForWebApi(context.getModel(), activeRow, value,
					context.isCheckImportable());
		} else {
			prop.setValue(activeRow, value);
		}
	}
}
