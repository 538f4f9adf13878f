// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;

public abstract class AbstractTask implements ITask {
	private String id;
	private String name;
	private String description;
	private IPlatformPackage pkg;
	private boolean alwaysRun;
	private ITask next;

	protected AbstractTask() {
	}

	protected AbstractTask(String name, IPlatformPackage pkg) {
		this.name = name;
		this.pkg = pkg;
	}

	protected AbstractTask(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public abstract String getClassId();

	public String getId() {
		return id != null ? id : pkg.getId() + "/" + getClassId();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public IPlatformPackage getPackage() {
		return pkg;
	}

	/** The package the task builds, as getPackage. */
	public IPlatformPackage getSource() {
		return pkg;
	}

	public boolean isAlwaysRun() {
		return alwaysRun;
	}

	public void setDefaultAlwaysRun() {
		alwaysRun = true;
	}

	/** The task after this one in its sequence. */
	public void setNext(ITask next) {
		this.next = next;
	}

	public File getTagParentFolder() {
		return new File(pkg.getIProject().getLocation().toFile(), "_install");
	}

	public void invalidate() {
		new File(getTagParentFolder(), getClassId() + ".tag").delete();
		if (next != null) next.invalidate();
	}
}
