// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which runs only inside a whole Eclipse
// application: a file-backed workspace whose root is a folder and whose project <name> is <root>/<name>.
package org.eclipse.core.resources;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IResource {
	int DEPTH_ZERO = 0;
	int DEPTH_ONE = 1;
	int DEPTH_INFINITE = 2;

	boolean exists();
	String getName();
	IPath getFullPath();
	IPath getLocation();
	URI getLocationURI();
	IWorkspace getWorkspace();
	IProject getProject();
	boolean isAccessible();
	/** The files are on disk: there is nothing to read again. */
	void refreshLocal(int depth, IProgressMonitor monitor) throws CoreException;
}
