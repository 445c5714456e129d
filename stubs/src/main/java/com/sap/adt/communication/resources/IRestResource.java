/* Stand-in for the ABAP tools' REST resource. */
package com.sap.adt.communication.resources;

import org.eclipse.core.runtime.IProgressMonitor;

import com.sap.adt.communication.message.IHeaders;
import com.sap.adt.communication.message.IMessageBody;

public interface IRestResource {
	<T> T get(IProgressMonitor monitor, IHeaders headers, Class<T> responseType, IMessageBody body,
			IQueryParameter... parameters);

	<T> T post(IProgressMonitor monitor, IHeaders headers, Class<T> responseType, IMessageBody body,
			IQueryParameter... parameters);
}
