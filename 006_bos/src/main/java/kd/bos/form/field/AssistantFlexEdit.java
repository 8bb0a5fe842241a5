package kd.bos.form.field;

/**
 * Assistant data field placed inside a flex editor: a flex basedata field on the assistant data.
 */
public class AssistantFlexEdit extends BasedataFlexEdit {
}
