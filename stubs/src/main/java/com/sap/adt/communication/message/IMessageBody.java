/* Stand-in for the ABAP tools' HTTP message body. */
package com.sap.adt.communication.message;

import java.io.IOException;
import java.io.OutputStream;

public interface IMessageBody {
	String getContentType();

	void writeTo(OutputStream out) throws IOException;
}
