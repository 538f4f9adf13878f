// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which runs only inside a whole Eclipse
// application: a file-backed workspace whose root is a folder and whose project <name> is <root>/<name>.
package org.eclipse.core.resources;

import java.io.File;
import java.net.URI;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/** A file or folder of a project, named by its path from the workspace root ("project/a/b"). */
class Resource implements IFolder, IFile {
	final Workspace workspace;
	final String path;

	Resource(Workspace workspace, String path) {
		this.workspace = workspace;
		this.path = path;
	}

	File file() {
		return new File(workspace.folder, path);
	}

	public boolean exists() {
		return file().exists();
	}

	public String getName() {
		return file().getName();
	}

	public IPath getFullPath() {
		return IPath.fromPortableString("/" + path);
	}

	public IPath getLocation() {
		return IPath.fromFile(file());
	}

	public URI getLocationURI() {
		return file().toURI();
	}

	public IWorkspace getWorkspace() {
		return workspace;
	}

	public IProject getProject() {
		return workspace.getProject(path.split("/")[0]);
	}

	public boolean isAccessible() {
		return exists() && getProject().isOpen();
	}

	public void refreshLocal(int depth, IProgressMonitor monitor) {
	}

	public IFile getFile(String name) {
		return new Resource(workspace, path + "/" + name);
	}
}
