// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which runs only inside a whole Eclipse
// application: a file-backed workspace whose root is a folder and whose project <name> is <root>/<name>.
package org.eclipse.core.resources;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

/** The workspace and its root. The open state of its projects is kept in memory. */
public class Workspace implements IWorkspace, IWorkspaceRoot {
	final File folder;
	/** Projects that are closed; an existing project starts open. */
	final Set<String> closedProjects = new HashSet<>();

	public Workspace(File folder) {
		this.folder = folder;
	}

	public IWorkspaceRoot getRoot() {
		return this;
	}

	public IPath getLocation() {
		return IPath.fromFile(folder);
	}

	public URI getLocationURI() {
		return folder.toURI();
	}

	public IProject getProject(String name) {
		return new Project(this, name);
	}
}
