// Stand-in for the Eclipse workbench (org.eclipse.ui), which runs only inside a whole Eclipse application.
package org.eclipse.ui.ide;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public final class IDE {
	private IDE() {
	}

	/** There is no editor to show: says which file would be opened in which editor. */
	public static void openEditor(IWorkbenchPage page, IFile input, String editorId) throws PartInitException {
		if (!input.exists()) throw new PartInitException("No file " + input.getLocation());
		System.out.println("Opened " + input.getLocation().toOSString() + " in " + editorId);
	}
}
