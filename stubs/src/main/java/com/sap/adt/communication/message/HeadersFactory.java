/* Stand-in for the ABAP tools' HTTP headers factory. */
package com.sap.adt.communication.message;

public class HeadersFactory {
	public static IHeaders newHeaders() {
		return new IHeaders() {
		};
	}
}
