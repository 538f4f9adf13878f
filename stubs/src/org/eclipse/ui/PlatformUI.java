// Stand-in for the Eclipse workbench (org.eclipse.ui), which runs only inside a whole Eclipse application.
package org.eclipse.ui;

public final class PlatformUI {
	private PlatformUI() {
	}

	/** One workbench with one window and one page. */
	public static IWorkbench getWorkbench() {
		return () -> () -> new IWorkbenchPage() {
		};
	}
}
