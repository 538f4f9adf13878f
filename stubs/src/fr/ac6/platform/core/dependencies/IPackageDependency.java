// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core.dependencies;

public interface IPackageDependency {
	String getName();
	String getVersionComparator();
	void setVersionComparator(String comparator);
	void setVersion(String version);
	boolean isRuntime();
	boolean isBuildtime();
	boolean isRecommend();
	boolean isSuggest();
}
