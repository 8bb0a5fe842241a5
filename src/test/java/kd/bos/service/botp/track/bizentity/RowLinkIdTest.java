/*
 * Checks RowLinkId equality. Two links built from the same four ids in the same order collapse to
 * one set entry. A change in the last id makes a second entry, and the same ids in reverse order
 * are not equal.
 */
package kd.bos.service.botp.track.bizentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class RowLinkIdTest {

	@Test
	public void sameFourIdsMakeOneLinkRow() {
		Set<RowLinkId> rows = new HashSet<>();
		rows.add(new RowLinkId(1L, 2L, 3L, 4L));
		rows.add(new RowLinkId(1L, 2L, 3L, 4L));
		rows.add(new RowLinkId(1L, 2L, 3L, 5L));
		assertEquals(2, rows.size());
		assertNotEquals(new RowLinkId(1L, 2L, 3L, 4L), new RowLinkId(4L, 3L, 2L, 1L));
	}
}
