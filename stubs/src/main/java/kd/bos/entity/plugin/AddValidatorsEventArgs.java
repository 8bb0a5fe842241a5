// Stand-in for the platform's AddValidatorsEventArgs: the validators an operation runs, which plug-ins may add to.
package kd.bos.entity.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.AbstractValidator;

public class AddValidatorsEventArgs {

	private DynamicObject[] dataEntities;
	private List<AbstractValidator> validators;

	public AddValidatorsEventArgs(DynamicObject[] dataEntities, List<AbstractValidator> validators) {
		this.dataEntities = dataEntities;
		this.validators = validators;
	}

	public DynamicObject[] getDataEntities() {
		return dataEntities;
	}

	public List<AbstractValidator> getValidators() {
		return validators;
	}

	public void addValidator(AbstractValidator validator) {
		validators.add(validator);
	}
}
