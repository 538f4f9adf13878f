#!/bin/sh
# Clean Rootfs: removes the output folder (rootfs, images, fakeroot state, tags).
set -e
: "${ROOTFS_LOC:?ROOTFS_LOC is not set}"
rm -rf "$(dirname "$ROOTFS_LOC")"
