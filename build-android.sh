#!/bin/bash
# Called by Maven at generate-sources: puts the classes of the AARs that Maven copied into
# target/aars on the class paths, and runs aapt once over the app's res and every AAR's res,
# which writes R for the app and each library package and the resource table Robolectric reads.
set -e
target="$1"
android_jar="$2"
cd "$(dirname "$0")"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=()
for scope in main test; do
    [ "$scope" = main ] && classes="$target/classes" || classes="$target/test-classes"
    [ -d "$target/aars/$scope" ] || continue
    for aar in $(find "$target/aars/$scope" -name '*.aar' | sort); do
        rel="${aar#$target/aars/$scope/}"
        dir="$target/aar-unpacked/${rel%.aar}"
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -d "$classes"
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$android_jar" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
# the project commits its own Manifest.java
rm -f "$target/generated-sources/r/com/a007/robot/icanhelp/Manifest.java"
