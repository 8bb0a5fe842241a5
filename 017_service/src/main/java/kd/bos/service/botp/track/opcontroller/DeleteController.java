package kd.bos.service.botp.track.opcontroller;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.botp.track.LinkItemContext;
import kd.bos.service.botp.track.bizentity.Sheets;

/**
 * A delete removes every link of its rows, undoing what the rules wrote back along them.
 */
class DeleteController extends AbstractOpController {

	@Override
	public Sheets createSheets(LinkItemContext linkItemContext, DynamicObject[] dataEntities) {
		return new Sheets(linkItemContext.getLinkSetItem().getParentEntityKey(),
				linkItemContext.getLinkSetItem().getLinkEntityKey());
	}
}
