package kd.bos.metadata.treebuilder;

import kd.bos.entity.tree.TreeNode;

/**
 * Builds one kind of designer tree (controls, fields, properties).
 */
interface IFormTreeBuilder {

	TreeNode build();
}
