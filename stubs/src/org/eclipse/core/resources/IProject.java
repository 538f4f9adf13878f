// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which runs only inside a whole Eclipse
// application: a file-backed workspace whose root is a folder and whose project <name> is <root>/<name>.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IProject extends IResource {
	void create(IProgressMonitor monitor) throws CoreException;
	void open(IProgressMonitor monitor) throws CoreException;
	void close(IProgressMonitor monitor) throws CoreException;
	boolean isOpen();
	IFolder getFolder(String name);
	IFile getFile(String name);
	IProjectDescription getDescription() throws CoreException;
	void setDescription(IProjectDescription description, IProgressMonitor monitor) throws CoreException;
}
