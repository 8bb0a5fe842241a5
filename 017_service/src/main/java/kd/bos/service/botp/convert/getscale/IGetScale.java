package kd.bos.service.botp.convert.getscale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.DecimalProp;

/**
 * The number of decimal places a computed value of a decimal field is rounded to, for a given
 * row.
 */
public interface IGetScale {

	int getScale(DynamicObject dataEntity);

	int getScale(RowDataModel rowDataModel);

	/**
	 * The scale of a decimal field: the scale the field declares.
	 */
	static IGetScale create(MainEntityType mainType, DecimalProp decimalProp) {
		int scale = decimalProp.getScale();
		return new IGetScale() {
			@Override
			public int getScale(DynamicObject dataEntity) {
				return scale;
			}

			@Override
			public int getScale(RowDataModel rowDataModel) {
				return scale;
			}
		};
	}
}
