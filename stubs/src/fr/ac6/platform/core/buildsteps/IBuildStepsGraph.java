// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core.buildsteps;

import fr.ac6.platform.core.buildsteps.tasks.ITask;

public interface IBuildStepsGraph {
	/** The first task that is an instance of the class. */
	ITask getTaskFromClass(Class<?> taskClass) throws TaskNotFoundException;
	/** The first task whose class id is this one. */
	ITask getTaskFromSuperId(String superId) throws TaskNotFoundException;
}
