/*
 * Builds combo options from the entity metadata's items. The editor's "scope" parameter picks the
 * candidate items, and a "types" list keeps only those whose runtime class simple name it
 * contains. Each option shows the item name and stores the item id.
 */
package kd.bos.newdevportal.entity.designer.propedit;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;

public class EcomboPropEditor extends ComboPropEditor {

	@Override
	protected List<ComboItem> getComboItem() {

		List<String> types = (List<String>) propParams.getEditor().get("types");
		String scope = (String) propParams.getEditor().get("scope");

		List<ComboItem> comboItems = new ArrayList<>();

		List<EntityItem<?>> enableSelect = new ArrayList<>();
		EntityItem<?> item = meta.getItemById(entityItemData.get("Id").toString());

		// A missing scope becomes "default", which lists every metadata item, the same as
		// "global".
		scope = scope == null ? "default" : scope;
		switch (scope) {

		case "global":
			for (EntityItem<?> it : meta.getItems()) {
				enableSelect.add(it);
			}
			break;
		case "child":
			// Only an Entity has child items to offer; for any other item this scope yields no
			// options.
			if (item instanceof Entity) {
				for (EntityItem<?> it : ((Entity<?, ?>) item).getItems()) {
					enableSelect.add(it);
				}
			}
			break;
		// "sibling" adds no candidates, so this scope always returns an empty list.
		case "sibling":
			break;
		// Walks two levels up, from the item to its parent to the grandparent, and offers the
		// grandparent's children when the grandparent is an Entity.
		case "ps":
			String pid = item.getParentId();
			if (StringUtils.isNotBlank(pid)) {

				EntityItem<?> pItem = meta.getItemById(pid);

				String ppid = pItem.getParentId();

				if (StringUtils.isNotBlank(ppid)) {
					EntityItem<?> ppItem = meta.getItemById(ppid);
					if (ppItem instanceof Entity) {
						for (EntityItem<?> it : ((Entity<?, ?>) ppItem).getItems()) {
							// Skips a child whose id equals the grandparent's own id.
							if (ppItem.getId().equals(it.getId())) {
								continue;
							}
							enableSelect.add(it);
						}
					}
				}
			}

			break;
		default:
			for (EntityItem<?> it : meta.getItems()) {
				enableSelect.add(it);
			}
			break;

		}

		for (EntityItem<?> it : enableSelect) {

			// Matching is exact on getSimpleName, so each concrete class must be listed by name; a
			// subclass does not match through its parent's name.
			if (!types.contains(it.getClass().getSimpleName())) {
				continue;
			}
			comboItems.add(new ComboItem(it.getName(), it.getId()));

		}

		return comboItems;

	}

}
