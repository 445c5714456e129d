/* Stand-in for the ABAP tools' message body held in memory. */
package com.sap.adt.communication.message;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayMessageBody implements IMessageBody {
	private final String contentType;
	private final byte[] bytes;

	public ByteArrayMessageBody(String contentType, byte[] bytes) {
		this.contentType = contentType;
		this.bytes = bytes;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(bytes);
	}
}
