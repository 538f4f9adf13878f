#!/bin/sh
# Create Image: makes the images of rootfs_image_type (space-separated: ext2, ext3, ext4, tar, cpio or
# splitted) from ROOTFS_LOC in the output folder. /boot is left out unless include_boot is "true";
# output_size is the ext size in KB (0 or empty: fit the content).
set -e
: "${ROOTFS_LOC:?ROOTFS_LOC is not set}"
out=$(dirname "$ROOTFS_LOC")
stage="$out/.stage"
part="$out/.part"
trap 'rm -rf "$stage" "$part"' EXIT
rm -rf "$stage"
cp -a "$ROOTFS_LOC" "$stage"
if [ "$include_boot" != true ] && [ -d "$stage/boot" ]; then
	find "$stage/boot" -mindepth 1 -delete
fi

# ext_image TYPE FOLDER IMAGE SIZE_KB
ext_image() {
	kb=$4
	if [ -z "$kb" ] || [ "$kb" = 0 ]; then
		kb=$(( $(du -sk "$2" | cut -f1) * 3 / 2 + 4096 ))
	fi
	rm -f "$3"
	mke2fs -q -F -t "$1" -d "$2" "$3" "${kb}k"
}

# One ext image per ext2/3/4 line of the fstab, each leaving out the other mount points.
splitted_images() {
	fstab="$stage/etc/fstab"
	if [ ! -f "$fstab" ]; then
		echo "create_image.sh: splitted images need $ROOTFS_LOC/etc/fstab" >&2
		exit 1
	fi
	points=$(awk '$3 ~ /^ext[234]$/ { print $2 }' "$fstab")
	awk '$3 ~ /^ext[234]$/ { print $2, $3 }' "$fstab" | while read -r point type; do
		rm -rf "$part"
		cp -a "$stage$point" "$part"
		for other in $points; do
			[ "$other" != "$point" ] || continue
			case "$other" in
			"${point%/}"/*) find "$part/${other#"${point%/}"/}" -mindepth 1 -delete 2>/dev/null || true ;;
			esac
		done
		if [ "$point" = / ]; then name=rootfs; else name=$(echo "${point#/}" | tr / _); fi
		ext_image "$type" "$part" "$out/$name.$type" ""
	done
}

for type in $rootfs_image_type; do
	case "$type" in
	ext2|ext3|ext4) ext_image "$type" "$stage" "$out/rootfs.$type" "$output_size" ;;
	tar) tar -C "$stage" -cf "$out/rootfs.tar" . ;;
	cpio) (cd "$stage" && find . | cpio -o -H newc --quiet) > "$out/rootfs.cpio" ;;
	splitted) splitted_images ;;
	*) echo "create_image.sh: unknown image type $type" >&2; exit 1 ;;
	esac
done
