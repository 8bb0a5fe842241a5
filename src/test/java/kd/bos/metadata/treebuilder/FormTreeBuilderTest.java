/*
 * Tests FormTreeBuilder.buildEntityFieldsTree on entity metadata. The tree of a test bill lists
 * its fields by key, and an EntityFieldTreeBuildOption with invalid class types drops fields of
 * those types. A base data field of a shipped bill carries the base data's own fields beneath it
 * as dotted keys. The ids helper flattens each tree depth-first, so the assertions only check
 * membership.
 */
package kd.bos.metadata.treebuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataDaoTest;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.TextField;

public class FormTreeBuilderTest {

	/**
	 * Collects ids in pre-order: each child's id, then its descendants' ids, recursively. A node
	 * whose children are null adds nothing, which ends the recursion at leaves.
	 */
	private static List<String> ids(TreeNode root) {
		List<String> ids = new ArrayList<>();
		if (root.getChildren() != null) {
			for (TreeNode node : root.getChildren()) {
				ids.add(node.getId());
				ids.addAll(ids(node));
			}
		}
		return ids;
	}

	@Test
	public void fieldTreeListsTheEntityFieldsButTheExcludedTypes() {
		// MetadataDaoTest.bill returns an array whose second element is the entity metadata; the
		// text field kdtest_tree_text0 asserted below belongs to it.
		EntityMetadata entity = (EntityMetadata) MetadataDaoTest.bill("kdtest_tree", "fname")[1];
		DecimalField qty = new DecimalField();
		qty.setId("kdtest_tree_q");
		qty.setKey("kdtest_tree_qty");
		// The parent id is the bill's root entity id, so the decimal field sits on the header
		// beside the text field.
		qty.setParentId("kdtest_tree_root");
		qty.setFieldName("fqty");
		qty.setName(new LocaleString("qty"));
		entity.getItems().add(qty);
		// The index is rebuilt once the decimal field is among the items, before any tree is
		// built.
		entity.createIndex(true);

		List<String> all = ids(FormTreeBuilder.buildEntityFieldsTree(entity, new EntityFieldTreeBuildOption()));
		assertTrue(all.toString(), all.contains("kdtest_tree_text0"));
		assertTrue(all.toString(), all.contains("kdtest_tree_qty"));

		EntityFieldTreeBuildOption option = new EntityFieldTreeBuildOption();
		// Excluding TextField must remove the text field's node but keep the decimal field, as the
		// two asserts below check.
		option.addInvalidClassTypes(TextField.class);
		List<String> noText = ids(FormTreeBuilder.buildEntityFieldsTree(entity, option));
		assertTrue(noText.toString(), noText.contains("kdtest_tree_qty"));
		assertEquals(noText.toString(), false, noText.contains("kdtest_tree_text0"));
	}

	/**
	 * The sample source bill's field tree: its currency, a base data, with the currency's own fields beneath it; left
	 * without a name, the currency shows by its key, with those fields still beneath it.
	 */
	@Test
	public void aBasedataFieldShowsTheFieldsOfItsBasedata() {
		RequestContext.getOrCreate().setUserId("100");
		EntityMetadata bill = (EntityMetadata) MetadataDao.readMeta("demo_bill1", MetaCategory.Entity);
		List<String> all = ids(FormTreeBuilder.buildEntityFieldsTree(bill, new EntityFieldTreeBuildOption()));
		assertTrue(all.toString(), all.contains("currency.name"));

		for (EntityItem<?> item : bill.getItems()) {
			if ("currency".equals(item.getKey())) {
				// With the currency field's name nulled, the node is expected to fall back to its
				// key "currency" and still hold "currency.name" beneath it.
				item.setName(null);
			}
		}
		all = ids(FormTreeBuilder.buildEntityFieldsTree(bill, new EntityFieldTreeBuildOption()));
		assertTrue(all.toString(), all.contains("currency") && all.contains("currency.name"));
	}
}
