#!/bin/sh
# Generate Skeleton: creates ROOTFS_LOC and runs the project's internal/genrootfs.sh inside it.
# Run in the project folder.
set -e
: "${ROOTFS_LOC:?ROOTFS_LOC is not set}"
script="$(pwd)/internal/genrootfs.sh"
if [ ! -f "$script" ]; then
	echo "generate_skeleton.sh: the project has no skeleton script $script" >&2
	exit 1
fi
mkdir -p "$ROOTFS_LOC"
cd "$ROOTFS_LOC"
sh "$script"
