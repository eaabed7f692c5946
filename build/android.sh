#!/bin/bash
# Does what the Android Gradle plugin would do before javac: unpacks the AARs that Maven resolved
# (their classes into target/classes, androidx.test's into target/android-test), makes R for the
# app and for each library package with Debian's aapt, and writes the resource apk and the
# test_config.properties that Robolectric reads.
set -euo pipefail
target=$(readlink -f "$1")
top=$(dirname "$target")
framework=/usr/share/android-framework-res/framework-res.apk
aars="$target/aar"
mkdir -p "$aars" "$target/classes" "$target/android-test/com/android/tools" "$target/generated-sources/r"

res=(-S "$top/src/main/res")
packages=()
IFS=: read -ra files < "$target/aars.txt" || true
for aar in "${files[@]}"; do
    dir="$aars/$(basename "$aar" .aar)"
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    case "$aar" in */androidx/test/*) out="$target/android-test" ;; *) out="$target/classes" ;; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview.R is kept in src/main/java as it is.
    if [ -n "$package" ] && [ "$package" != androidx.cardview ]; then packages+=("$package"); fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$top/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
    --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/android-test/resources.ap_"

cat > "$target/android-test/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/android-test/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.obroren.currentaffairs
PROPS
