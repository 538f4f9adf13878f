// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which runs only inside a whole Eclipse
// application: a file-backed workspace whose root is a folder and whose project <name> is <root>/<name>.
package org.eclipse.core.resources;

import java.net.URI;

import org.eclipse.core.runtime.IPath;

public interface IWorkspaceRoot {
	IPath getLocation();
	URI getLocationURI();
	IProject getProject(String name);
}
