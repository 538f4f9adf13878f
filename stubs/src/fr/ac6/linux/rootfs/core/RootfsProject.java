// Stand-in for the rootfs-project library of another plug-in (fr.ac6.linux.rootfs): a working replacement.
// A rootfs project keeps its definition in rootfs.properties, its skeleton in rootfs.list and its fstab.
package fr.ac6.linux.rootfs.core;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/** The definition of a rootfs project: name, version, output format and other properties. */
public class RootfsProject {
	private IProject project;
	private String name;
	private String version;
	private String outputFormat;
	private final Map<String, Object> properties = new TreeMap<>();

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/** The ";"-joined format names, or "splitted"; "ext2" when unset. */
	public String getOutputFormat() {
		return outputFormat == null ? "ext2" : outputFormat;
	}

	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public IFile getFstabIFile() {
		return project.getFile(RootfsManager.FSTAB_FILE);
	}
}
