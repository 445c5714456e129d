/* Stand-in for the ABAP tools' project: its destination is the ABAP system's address. */
package com.sap.adt.tools.core.project;

public interface IAbapProject {
	String getDestinationId();

	String getDestinationData();
}
