/* Stand-in for the ABAP tools' project lookup. */
package com.sap.adt.project.ui.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class ProjectUtil {
	/** The project of the file in the active editor when it has the nature natureId, else null. */
	public static IProject getActiveAdtCoreProject(Object selection, Object window, Object editor, String natureId) {
		IEditorPart active = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		IFile file = active == null ? null : active.getEditorInput().getAdapter(IFile.class);
		try {
			return file != null && file.getProject().hasNature(natureId) ? file.getProject() : null;
		} catch (CoreException e) {
			return null;
		}
	}
}
