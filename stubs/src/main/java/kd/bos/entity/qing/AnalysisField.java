// Stand-in for the platform's AnalysisField: a field offered to the analysis (Qing) tool, with up to two referenced properties.
package kd.bos.entity.qing;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class AnalysisField {

	private final MainEntityType mainType;
	private final IDataEntityProperty fieldProp;
	private final IDataEntityProperty refProp1;
	private final IDataEntityProperty refProp2;
	private String refDisplayName1;

	public AnalysisField(MainEntityType mainType, IDataEntityProperty fieldProp, IDataEntityProperty refProp1,
			IDataEntityProperty refProp2) {
		this.mainType = mainType;
		this.fieldProp = fieldProp;
		this.refProp1 = refProp1;
		this.refProp2 = refProp2;
	}

	public MainEntityType getMainType() {
		return mainType;
	}

	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	public IDataEntityProperty getRefProp1() {
		return refProp1;
	}

	public IDataEntityProperty getRefProp2() {
		return refProp2;
	}

	public String getRefDisplayName1() {
		return refDisplayName1;
	}

	public void setRefDisplayName1(String refDisplayName1) {
		this.refDisplayName1 = refDisplayName1;
	}
}
