#!/usr/bin/env bash
# Unzips each AAR of target/aar-files into target/aars/<name>/, puts its classes (and libs/*.jar)
# into target/classes, and lists the res folders and packages that aapt links against.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p aars classes
: > aars/res-dirs.txt
: > aars/packages.txt
for aar in aar-files/*.aar; do
	name=$(basename "$aar" .aar)
	rm -rf "aars/$name" && mkdir -p "aars/$name"
	unzip -q -o "$aar" -d "aars/$name"
	for jar in "aars/$name/classes.jar" "aars/$name"/libs/*.jar; do
		[ -f "$jar" ] && unzip -q -o "$jar" -d classes
	done
	if [ -d "aars/$name/res" ] && [ -n "$(ls -A "aars/$name/res")" ]; then
		echo "$PWD/aars/$name/res" >> aars/res-dirs.txt
		sed -n 's/.*package="\([^"]*\)".*/\1/p' "aars/$name/AndroidManifest.xml" | head -1 >> aars/packages.txt
	fi
done
