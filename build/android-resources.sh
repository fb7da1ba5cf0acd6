#!/usr/bin/env bash
# Before compile: unpacks the Android libraries that Maven only copies (AAR, apklib),
# makes R with Debian's aapt and writes Robolectric's test_config.properties.
# $1 = the build folder (target).
set -euo pipefail
cd "$(dirname "$0")/.."
out=$(realpath -m "$1")
libs=$out/android-libs
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/robolectric/com/android/tools"

res_args=(-S src/main/res)
packages=()
for aar in "$libs"/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$libs/$name
	if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
		rm -rf "$dir" && mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		unzip -q -o "$dir/classes.jar" -d "$out/classes"
	fi
	[ -d "$dir/res" ] && res_args+=(-S "$dir/res")
	packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

# Robolectric's own AARs (androidx.test) go on the test class path only
for aar in "$libs"/test/*.aar; do
	mkdir -p "$out/test-classes"
	unzip -q -o -d "$out/test-classes" "$aar" classes.jar
	unzip -q -o "$out/test-classes/classes.jar" -d "$out/test-classes" && rm "$out/test-classes/classes.jar"
done

ptr=$out/pulltorefresh
if [ ! -d "$ptr/src" ]; then
	rm -rf "$ptr" && mkdir -p "$ptr"
	unzip -q -o "$libs"/com.github.chrisbanes.pulltorefresh.library.apklib -d "$ptr"
fi
res_args+=(-S "$ptr/res")
packages+=(com.handmark.pulltorefresh.library)

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
	-J "$out/generated-sources/r" -F "$out/resources.ap_" "${res_args[@]}" "${assets[@]}" \
	--extra-packages "$extra"
# the first commit keeps its own Manifest.java; the libraries need none
find "$out/generated-sources/r" -name Manifest.java -delete

root=$(pwd)
{
	echo "android_merged_manifest=$root/src/main/AndroidManifest.xml"
	echo "android_resource_apk=$out/resources.ap_"
	echo "android_custom_package=com.drariza.learningEnglish"
	if [ -d src/main/assets ]; then echo "android_merged_assets=$root/src/main/assets"; fi
} > "$out/robolectric/com/android/tools/test_config.properties"
