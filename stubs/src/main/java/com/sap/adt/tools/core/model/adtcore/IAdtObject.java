/* Stand-in for the ABAP tools' object model. */
package com.sap.adt.tools.core.model.adtcore;

public interface IAdtObject {
	String getName();
}
