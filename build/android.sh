#!/usr/bin/env bash
# Android build steps Maven has no plugin for: puts the classes of the library AARs on the class
# path, compiles the manifest and resources with Debian's aapt into R.java and the resources file,
# and tells Robolectric where they are. Run by Maven (exec plugin) in generate-sources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar"

# unzip exits 11 when nothing matched (an AAR whose jar holds only META-INF): not a failure
quiet_unzip() { unzip -qqo "$@" 2>/dev/null || [ $? -eq 11 ]; }

res_dirs=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    rm -rf "$dir"
    quiet_unzip "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$dir"
    # androidx.test comes with Robolectric: test class path only
    case "$name" in androidx.test*) out="$target/test-classes";; *) out="$target/classes";; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && quiet_unzip "$jar" -x 'META-INF/*' -d "$out"
    done
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=co.syteren.wallet
EOF
