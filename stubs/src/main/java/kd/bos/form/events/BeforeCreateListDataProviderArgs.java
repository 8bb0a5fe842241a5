// Stand-in for the platform's BeforeCreateListDataProviderArgs: lets list plug-ins hand in their own data provider before the list creates one.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.list.IListDataProvider;

public class BeforeCreateListDataProviderArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private transient IListDataProvider listDataProvider;

	public BeforeCreateListDataProviderArgs(Object source) {
		super(source);
	}

	/**
	 * The provider a plug-in handed in, or null when the list is to create its own.
	 */
	public IListDataProvider getListDataProvider() {
		return listDataProvider;
	}

	public void setListDataProvider(IListDataProvider listDataProvider) {
		this.listDataProvider = listDataProvider;
	}
}
