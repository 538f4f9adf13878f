// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core.dependencies;

import java.util.Objects;

/** A dependency of kind runtime, buildtime, recommend or suggest on a package, by name. */
public class PackageDependency implements IPackageDependency {
	private final String kind;
	private final String name;
	private String comparator;
	private String version;

	public PackageDependency(String kind, String name) {
		this(kind, name, "none", null);
	}

	public PackageDependency(String kind, String name, String comparator, String version) {
		this.kind = kind;
		this.name = name;
		this.comparator = comparator;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getVersionComparator() {
		return comparator;
	}

	public void setVersionComparator(String comparator) {
		this.comparator = comparator;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isRuntime() {
		return "runtime".equals(kind);
	}

	public boolean isBuildtime() {
		return "buildtime".equals(kind);
	}

	public boolean isRecommend() {
		return "recommend".equals(kind);
	}

	public boolean isSuggest() {
		return "suggest".equals(kind);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PackageDependency d && Objects.equals(kind, d.kind) && Objects.equals(name, d.name)
				&& Objects.equals(comparator, d.comparator) && Objects.equals(version, d.version);
	}

	@Override
	public int hashCode() {
		return Objects.hash(kind, name, comparator, version);
	}

	/** As platform.properties writes it: kind name [comparator [version]]. */
	@Override
	public String toString() {
		return kind + " " + name + ("none".equals(comparator) && version == null ? "" : " " + comparator + (version == null ? "" : " " + version));
	}
}
