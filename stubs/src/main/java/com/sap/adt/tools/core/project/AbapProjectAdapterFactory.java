/* Stand-in: adapts a project to IAbapProject, whose destination is the address that the system
 * property adt.destination gives, such as http://localhost:50000. */
package com.sap.adt.tools.core.project;

import org.eclipse.core.runtime.IAdapterFactory;

public class AbapProjectAdapterFactory implements IAdapterFactory, IAbapProject {
	@Override
	public <T> T getAdapter(Object adaptable, Class<T> adapterType) {
		return adapterType.cast(this);
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IAbapProject.class };
	}

	@Override
	public String getDestinationId() {
		return System.getProperty("adt.destination");
	}

	@Override
	public String getDestinationData() {
		return getDestinationId();
	}
}
