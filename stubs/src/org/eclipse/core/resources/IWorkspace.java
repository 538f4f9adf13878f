// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which runs only inside a whole Eclipse
// application: a file-backed workspace whose root is a folder and whose project <name> is <root>/<name>.
package org.eclipse.core.resources;

public interface IWorkspace {
	IWorkspaceRoot getRoot();
}
