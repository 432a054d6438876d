#!/usr/bin/env bash
# Makes R (target/generated-sources/r) and the resource package Robolectric loads
# (target/resources.ap_) from src/main/res and the AARs' res, linked against Debian's framework.
set -euo pipefail
cd "$(dirname "$0")"
aars=../android-libs/target/aars
mkdir -p target/generated-sources/r
args=()
while read -r dir; do args+=(-S "$dir"); done < "$aars/res-dirs.txt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-J target/generated-sources/r \
	-M ../src/main/AndroidManifest.xml -S ../src/main/res "${args[@]}" \
	--extra-packages "$(paste -sd: "$aars/packages.txt")" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-F target/resources.ap_
