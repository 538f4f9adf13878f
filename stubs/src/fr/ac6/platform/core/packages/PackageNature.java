// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core.packages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public final class PackageNature {
	public static final String NATURE_ID = "fr.ac6.platform.packageNature";

	private PackageNature() {
	}

	public static void addNature(IProject project, IProgressMonitor monitor) throws CoreException {
		addNature(project, NATURE_ID, monitor);
	}

	/** Adds a nature id to the project's description. */
	public static void addNature(IProject project, String natureId, IProgressMonitor monitor) throws CoreException {
		final IProjectDescription description = project.getDescription();
		final List<String> natures = new ArrayList<>(Arrays.asList(description.getNatureIds()));
		if (natures.contains(natureId)) return;
		natures.add(natureId);
		description.setNatureIds(natures.toArray(new String[0]));
		project.setDescription(description, monitor);
	}
}
