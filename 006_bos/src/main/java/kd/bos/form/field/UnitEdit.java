/*
 * Basedata editor subclass that adds no members of its own.
 */
package kd.bos.form.field;

public class UnitEdit
  extends BasedataEdit
{}
