#!/bin/sh
# Populate Rootfs: copies each sub-package of list_packages (":"-separated <package id>/<sub-package>)
# from $WORKSPACE_LOC/<package id>/_install/<sub-package>/ into ROOTFS_LOC, then, with a compiler
# prefix, strips the ELF files.
set -e
: "${ROOTFS_LOC:?ROOTFS_LOC is not set}"
mkdir -p "$ROOTFS_LOC"
IFS=:
for entry in $list_packages; do
	[ -n "$entry" ] || continue
	src="$WORKSPACE_LOC/${entry%%/*}/_install/${entry#*/}"
	if [ ! -d "$src" ]; then
		echo "populate_rootfs.sh: no folder $src for the sub-package $entry" >&2
		exit 1
	fi
	cp -a "$src/." "$ROOTFS_LOC/"
done
unset IFS
if [ -n "$compiler_prefix" ]; then
	find "$ROOTFS_LOC" -type f | while read -r file; do
		if [ "$(head -c 4 "$file" | tail -c 3)" = ELF ]; then
			"${compiler_prefix}strip" "$file"
		fi
	done
fi
