#!/bin/sh
# Create SD Card Image: output/sdcard.img with an MBR, partition 1 FAT holding ROOTFS_LOC/boot and
# partition 2 ext4 holding the rest of the rootfs.
set -e
: "${ROOTFS_LOC:?ROOTFS_LOC is not set}"
if [ ! -d "$ROOTFS_LOC" ]; then
	echo "create_sdimg.sh: no rootfs in $ROOTFS_LOC: build the package first" >&2
	exit 1
fi
out=$(dirname "$ROOTFS_LOC")
tmp="$out/.sdcard"
trap 'rm -rf "$tmp"' EXIT
rm -rf "$tmp"
mkdir -p "$tmp"
export MTOOLS_SKIP_CHECK=1

# Partition 1: FAT, with /boot's files
boot_kb=0
[ -d "$ROOTFS_LOC/boot" ] && boot_kb=$(du -sk "$ROOTFS_LOC/boot" | cut -f1)
fat_mb=$(( boot_kb * 2 / 1024 + 16 ))
mkfs.vfat -C "$tmp/boot.img" $(( fat_mb * 1024 )) >/dev/null
if [ -n "$(ls -A "$ROOTFS_LOC/boot" 2>/dev/null)" ]; then
	mcopy -s -i "$tmp/boot.img" "$ROOTFS_LOC/boot"/* ::/
fi

# Partition 2: ext4, with the rest
cp -a "$ROOTFS_LOC" "$tmp/root"
[ -d "$tmp/root/boot" ] && find "$tmp/root/boot" -mindepth 1 -delete
root_mb=$(( $(du -sk "$tmp/root" | cut -f1) * 3 / 2 / 1024 + 8 ))
mke2fs -q -F -t ext4 -d "$tmp/root" "$tmp/root.img" "${root_mb}M"

img="$out/sdcard.img"
fat_start=2048
root_start=$(( fat_start + fat_mb * 2048 ))
rm -f "$img"
truncate -s $(( (root_start + root_mb * 2048) * 512 )) "$img"
printf 'label: dos\nstart=%s, size=%s, type=c\nstart=%s, size=%s, type=83\n' \
	"$fat_start" $(( fat_mb * 2048 )) "$root_start" $(( root_mb * 2048 )) | sfdisk -q "$img"
dd if="$tmp/boot.img" of="$img" bs=512 seek="$fat_start" conv=notrunc status=none
dd if="$tmp/root.img" of="$img" bs=512 seek="$root_start" conv=notrunc status=none
