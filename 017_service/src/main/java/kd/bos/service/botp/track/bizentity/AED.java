package kd.bos.service.botp.track.bizentity;

import java.util.ArrayList;
import java.util.List;

/**
 * What a synchronisation found: the items to add, to change and to delete.
 */
public class AED<T> {

	private List<T> addList = new ArrayList<>();
	private List<T> editList = new ArrayList<>();
	private List<T> deleteList = new ArrayList<>();

	public List<T> getAddList() {
		return addList;
	}

	public List<T> getEditList() {
		return editList;
	}

	public List<T> getDeleteList() {
		return deleteList;
	}
}
