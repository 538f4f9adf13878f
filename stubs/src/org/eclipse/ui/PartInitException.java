// Stand-in for the Eclipse workbench (org.eclipse.ui), which runs only inside a whole Eclipse application.
package org.eclipse.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

public class PartInitException extends CoreException {
	private static final long serialVersionUID = 1L;

	public PartInitException(String message) {
		super(Status.error(message));
	}
}
