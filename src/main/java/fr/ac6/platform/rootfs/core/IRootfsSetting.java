/*
 * Key names for rootfs settings and script arguments, the separators used to split or join their
 * values, and the folder names that the package and its tasks join into paths such as
 * <project>/output/rootfs and <project>/output.
 */
package fr.ac6.platform.rootfs.core;

public interface IRootfsSetting {
	public final static String LIST_PACKAGES_ARG			= "list_packages";
	public final static String LIST_PACKAGES_TARBALLS_ARG	= "list_tarballs";
	public final static String ROOTFS_LOC_VAR				= "ROOTFS_LOC";
	/**
	 * Same key string as MAKEINSTALL_LOC_ARG, so both constants name one setting.
	 */
	public final static String INSTALL_LOC_ARGS				= "install_loc";
	public final static String MAKEALL_OTHER_ARGS_ARG		= "make_all_args";
	public final static String MAKEINSTALL_OTHER_ARGS_ARG	= "make_install_args";
	public final static String MAKEINSTALL_LOC_ARG			= "install_loc";
	public final static String MAKECLEAN_OTHER_ARGS_ARG		= "make_clean_args";
	public final static String ROOTFS_IMAGE_TYPE_ARG	    = "rootfs_image_type";
	/**
	 * Matches the space that getDynamicSettingStore puts between image formats.
	 */
	public final static String ROOTFS_IMAGE_TYPE_SEPARATOR	= " ";
	public final static String ROOTFS_SIZE_ARG			    = "output_size";
	public final static String ROOTFS_INCLUDE_BOOT_ARG      = "include_boot";
	
	/**
	 * getListPackagesFromSetting splits on this; a single ':' has no special meaning as a regex.
	 */
	public final static String LIST_PACKAGES_SEPARATOR		= ":";
	
	public final static String COMPILER_PREFIX				= "compiler_prefix";

	public final static String OUTPUT_DIR 					= "output";
	public final static String ROOTFS_DIR 					= "rootfs";

	public final static String FILESYSTEM_TOOLS_PACKAGE_NAME="filesystem-tools";
}
