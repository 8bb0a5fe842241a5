package kd.bos.metadata.treebuilder;

/**
 * Options of the controls tree of a form.
 */
public class ControlsTreeBuildOption extends BuildOption {
}
