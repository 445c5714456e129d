/* Stand-in for the ABAP tools' form editor: a text editor of an object's file, here a job catalog. */
package com.sap.adt.blues.core.ui.editor.genericeditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.editors.text.TextEditor;

import com.sap.adt.tools.core.model.adtcore.IAdtObject;

public class GenericFormEditor extends TextEditor {
	public IFile getModelFile() {
		return getEditorInput().getAdapter(IFile.class);
	}

	/** The object, named as its file less the extension. */
	public IAdtObject getModel() {
		return () -> getModelFile().getFullPath().removeFileExtension().lastSegment();
	}

	/** The object type: the file's extension, such as sajc. */
	public String getWbObjType() {
		return getModelFile().getFileExtension();
	}
}
