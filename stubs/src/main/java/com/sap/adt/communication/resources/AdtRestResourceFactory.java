/* Stand-in for the ABAP tools' REST resources: real HTTP to the destination, the ABAP system's address. */
package com.sap.adt.communication.resources;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.core.runtime.IProgressMonitor;

import com.sap.adt.communication.message.ByteArrayMessageBody;
import com.sap.adt.communication.message.IHeaders;
import com.sap.adt.communication.message.IMessageBody;
import com.sap.adt.communication.message.IResponse;

public class AdtRestResourceFactory {
	public static AdtRestResourceFactory createRestResourceFactory() {
		return new AdtRestResourceFactory();
	}

	/**
	 * In this stub, get and post ignore the monitor and the headers, unlike the ABAP tools'
	 * resource, which sends the given headers with the request.
	 */
	public IRestResource createResourceWithStatelessSession(URI uri, String destination) {
		return new IRestResource() {
			@Override
			public <T> T get(IProgressMonitor monitor, IHeaders headers, Class<T> responseType, IMessageBody body,
					IQueryParameter... parameters) {
				return responseType.cast(send("GET", body, parameters));
			}

			@Override
			public <T> T post(IProgressMonitor monitor, IHeaders headers, Class<T> responseType, IMessageBody body,
					IQueryParameter... parameters) {
				return responseType.cast(send("POST", body, parameters));
			}

			/** A failed call throws an unchecked exception; a non-200 answer's text is its error message. */
			IResponse send(String method, IMessageBody body, IQueryParameter... parameters) {
				String query = "";
				for (IQueryParameter p : parameters) {
					query += (query.isEmpty() ? "?" : "&") + p.name() + "=" + URLEncoder.encode(p.value(), UTF_8);
				}
				URI address = URI.create(destination + uri + query);
				try {
					HttpRequest.Builder request = HttpRequest.newBuilder(address);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					if (body != null) {
						body.writeTo(out);
						request.header("Content-Type", body.getContentType());
					}
					HttpResponse<byte[]> response = HttpClient.newHttpClient().send(
							request.method(method, HttpRequest.BodyPublishers.ofByteArray(out.toByteArray())).build(),
							HttpResponse.BodyHandlers.ofByteArray());
					return new IResponse() {
						@Override
						public int getStatus() {
							return response.statusCode();
						}

						@Override
						public IMessageBody getBody() {
							return new ByteArrayMessageBody(
									response.headers().firstValue("Content-Type").orElse(""), response.body());
						}

						@Override
						public IErrorInfo getErrorInfo() {
							return () -> new String(response.body(), UTF_8);
						}
					};
				} catch (IOException | InterruptedException e) {
					throw new IllegalStateException(address + ": " + e, e);
				}
			}
		};
	}
}
