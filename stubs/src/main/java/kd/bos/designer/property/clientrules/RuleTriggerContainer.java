// Stand-in for the platform's RuleTriggerContainer: where a client rule is triggered, on a form or on a list.
package kd.bos.designer.property.clientrules;

public enum RuleTriggerContainer {
	Form, List
}
