package kd.bos.newdevportal.entity.designer.propedit;

/**
 * Adds nothing to AbstractPropEditor; all behaviour is inherited.
 */
public class RefmcomboPropEditor extends AbstractPropEditor {

}
