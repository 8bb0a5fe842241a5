/*
 * Defines a steps control's layout and its list of step options, validates the layout, and builds
 * the client map. createControl runs validate first, so an invalid layout fails before any map is
 * built. Each StepsOption contributes a title and description map in list order. When runtime
 * properties are copied, the options are rebuilt as new objects carrying only title and
 * description.
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Steps;
import kd.bos.metadata.form.ControlAp;

public class StepsAp extends ControlAp<Steps> {

	private static final long serialVersionUID = 7953581895882303384L;
	/**
	 * Upper limit of stepLength for the horizontal direction, and also the initial stepLength.
	 */
	private static final int DEFAULT_STEP_LENGTH = 4;
	/**
	 * Only the initial capacity of the options list; it does not limit how many options there can
	 * be.
	 */
	private static final int DEFAULT_ARRAY_SIZE = 10;
	private String direction = "horizontal";
	private int stepLength = DEFAULT_STEP_LENGTH;
	private String stepsType = "normal";
	private List<StepsOption> stepsOptions = new ArrayList<>(DEFAULT_ARRAY_SIZE);
	private int descriptionLine;
	private int titleLine;

	@SimplePropertyAttribute
	@DefaultValueAttribute("0")
	public int getTitleLine() {
		return titleLine;
	}

	public void setTitleLine(int titleLine) {
		this.titleLine = titleLine;
	}

	@SimplePropertyAttribute(name = "StepsDirection")
	@DefaultValueAttribute("horizontal")
	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("4")
	public int getStepLength() {
		return stepLength;
	}

	public void setStepLength(int stepLength) {
		this.stepLength = stepLength;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("normal")
	public String getStepsType() {
		return stepsType;
	}

	public void setStepsType(String stepsType) {
		this.stepsType = stepsType;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = StepsOption.class)
	public List<StepsOption> getStepsOptions() {
		return stepsOptions;
	}

	public void setStepsOptions(List<StepsOption> stepsOptions) {
		this.stepsOptions = stepsOptions;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("0")
	public int getDescriptionLine() {
		return descriptionLine;
	}

	public void setDescriptionLine(int descriptionLine) {
		this.descriptionLine = descriptionLine;
	}

	@Override
	public Map<String, Object> createControl() {
		validate();
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "steps");
		ctl.put("direction", direction);
		ctl.put("stepLength", stepLength);
		ctl.put("stepsType", stepsType);
		// Each option becomes a map of title and description text in list order; id and seq are
		// not sent.
		ctl.put("stepsOptions", stepsOptions.stream().map(StepsOption::toMap).collect(Collectors.toList()));
		ctl.put("titleLine", titleLine);
		ctl.put("descriptionLine", descriptionLine);
		return ctl;
	}

	@Override
	protected Steps createRuntimeControl() {
		return new Steps();
	}

	@Override
	protected void setRuntimeSimpleProperties(Steps ctl) {
		// The runtime options are new objects built from title and description alone, so they
		// carry no seq and generate their own id when it is read. They are set before the
		// inherited properties are copied.
		ctl.setStepsOptions(
				stepsOptions.stream()
						.map(s -> new StepsOption(s.getTitle(), s.getDescription()))
						.collect(Collectors.toList()));
		super.setRuntimeSimpleProperties(ctl);
	}

	private void validate() {
		// Only the horizontal direction is limited, and the string comparison is case-sensitive.
		// stepLength 5 throws when the direction is horizontal but passes for any other direction.
		if (direction.equals("horizontal") && stepLength > DEFAULT_STEP_LENGTH) {
			throw new KDBizException(String.format(getMaxStepLengthMessage(), getName(), getKey(), stepLength));
		}
	}

	private String getMaxStepLengthMessage() {
		return ResManager.loadKDString("%s %s: 步骤条方向为横向时，步骤长度最大值为4，当前值: %s", "StepsAp_0", "bos-metadata",
				new Object[0]);
	}
}
