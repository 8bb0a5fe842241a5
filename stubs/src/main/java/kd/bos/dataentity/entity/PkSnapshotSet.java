// Stand-in for the platform's PkSnapshotSet: the primary key snapshots of an entity, one per table.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PkSnapshotSet implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<PkSnapshot> Snapshots = new ArrayList<>();

	public PkSnapshotSet() {
	}

	public PkSnapshotSet(int capacity) {
		Snapshots = new ArrayList<>(capacity);
	}
}
