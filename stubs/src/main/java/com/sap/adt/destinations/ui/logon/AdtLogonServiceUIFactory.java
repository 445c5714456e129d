/* Stand-in for the ABAP tools' logon: the sign-in always passes. */
package com.sap.adt.destinations.ui.logon;

import org.eclipse.ui.progress.IProgressService;

public class AdtLogonServiceUIFactory {
	public static AdtLogonServiceUIFactory createLogonServiceUI() {
		return new AdtLogonServiceUIFactory();
	}

	public void ensureLoggedOn(String destinationData, IProgressService progressService) {
	}
}
