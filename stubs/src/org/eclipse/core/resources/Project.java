// Stand-in for the Eclipse workspace (org.eclipse.core.resources), which runs only inside a whole Eclipse
// application: a file-backed workspace whose root is a folder and whose project <name> is <root>/<name>.
package org.eclipse.core.resources;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;

/** A project: its natures are kept in <project>/.project, one id a line. */
class Project extends Resource implements IProject {

	Project(Workspace workspace, String name) {
		super(workspace, name);
	}

	/** Like Eclipse, a project is closed once created. */
	public void create(IProgressMonitor monitor) {
		file().mkdirs();
		workspace.closedProjects.add(path);
	}

	public void open(IProgressMonitor monitor) {
		workspace.closedProjects.remove(path);
	}

	public void close(IProgressMonitor monitor) {
		workspace.closedProjects.add(path);
	}

	public boolean isOpen() {
		return exists() && !workspace.closedProjects.contains(path);
	}

	public IFolder getFolder(String name) {
		return new Resource(workspace, path + "/" + name);
	}

	public IProjectDescription getDescription() throws CoreException {
		final Description description = new Description();
		try {
			if (descriptionFile().toFile().exists()) description.natureIds = Files.readAllLines(descriptionFile()).stream().filter(l -> !l.isBlank()).toArray(String[]::new);
		} catch (IOException e) {
			throw new CoreException(Status.error("Cannot read " + descriptionFile(), e));
		}
		return description;
	}

	public void setDescription(IProjectDescription description, IProgressMonitor monitor) throws CoreException {
		try {
			Files.write(descriptionFile(), Arrays.asList(description.getNatureIds()));
		} catch (IOException e) {
			throw new CoreException(Status.error("Cannot write " + descriptionFile(), e));
		}
	}

	private java.nio.file.Path descriptionFile() {
		return file().toPath().resolve(".project");
	}

	private static class Description implements IProjectDescription {
		String[] natureIds = new String[0];

		public String[] getNatureIds() {
			return natureIds;
		}

		public void setNatureIds(String[] ids) {
			natureIds = ids;
		}
	}
}
