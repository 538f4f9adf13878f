// Stand-in for the Eclipse workbench (org.eclipse.ui), which runs only inside a whole Eclipse application.
package org.eclipse.ui;

public interface IWorkbenchWindow {
	IWorkbenchPage getActivePage();
}
