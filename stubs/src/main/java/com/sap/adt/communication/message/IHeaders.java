/* Stand-in for the ABAP tools' HTTP headers: none are set. */
package com.sap.adt.communication.message;

public interface IHeaders {
}
