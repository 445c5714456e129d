/* Stand-in for the ABAP tools' query parameter. */
package com.sap.adt.communication.resources;

public record QueryParameter(String name, String value) implements IQueryParameter {
}
