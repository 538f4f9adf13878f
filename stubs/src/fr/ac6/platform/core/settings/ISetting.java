// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core.settings;

public interface ISetting {
	String getId();
	String getName();
	String getValue();
	void setValue(String value);
}
