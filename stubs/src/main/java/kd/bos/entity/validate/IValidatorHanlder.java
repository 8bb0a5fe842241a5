// Stand-in for the platform's IValidatorHanlder: a field that brings its own validators and empty-value rule.
package kd.bos.entity.validate;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public interface IValidatorHanlder {

	List<AbstractValidator> getValidators();

	IValueComparator getValueComparator();

	/**
	 * The property whose value the required check reads.
	 */
	DynamicProperty getCompareProp();
}
