// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core.buildsteps.tasks;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

/** A build step of a package. Its id is <package id>/<class id>; its tag is <tag folder>/<class id>.tag. */
public interface ITask {
	String getId();
	String getName();
	String getClassId();
	boolean isAlwaysRun();
	File getTagParentFolder();
	/** Returns the exit code: 0 on success. */
	int execute(String[] envp, IProgressMonitor monitor);
	/** Deletes the tag of this task and of the tasks after it in its sequence. */
	void invalidate();
}
