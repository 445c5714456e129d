/* Stand-in for the ABAP tools' query parameter. */
package com.sap.adt.communication.resources;

public interface IQueryParameter {
	String name();

	String value();
}
