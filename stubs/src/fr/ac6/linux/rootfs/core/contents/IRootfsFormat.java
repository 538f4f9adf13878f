// Stand-in for the rootfs-project library of another plug-in (fr.ac6.linux.rootfs): a working replacement.
// A rootfs project keeps its definition in rootfs.properties, its skeleton in rootfs.list and its fstab.
package fr.ac6.linux.rootfs.core.contents;

/** An image format a rootfs can be written in, ordered by name. */
public interface IRootfsFormat extends Comparable<IRootfsFormat> {
	String getName();
	String getLabel();
}
