/* Stand-in for the ABAP tools' HTTP response. */
package com.sap.adt.communication.message;

public interface IResponse {
	int getStatus();

	IMessageBody getBody();

	IErrorInfo getErrorInfo();

	interface IErrorInfo {
		String getMessage();
	}
}
