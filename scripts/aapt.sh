#!/usr/bin/env bash
# Compiles the app's resources with Debian's aapt, as the Maven build's generate-sources step:
# R classes for the app and the AndroidX libraries, a resource package that Robolectric loads,
# and the AndroidX classes unpacked into the output folder (Maven puts no AAR on a class path).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$root/target}
aar=$out/aar
mkdir -p "$out/generated-sources/r" "$out/robolectric-config/com/android/tools"

res_args=(-S "$root/src/main/res")
packages=com.zalrolix.core:com.zalrolix.mydeals:com.zalrolix.common:com.zalrolix.resources
mkdir -p "$out/classes"
for file in "$aar"/*.aar; do
    lib=${file%.aar}
    [ -d "$lib" ] && [ "$lib" -nt "$file" ] || { rm -rf "$lib"; mkdir -p "$lib"; (cd "$lib" && unzip -qo "$file"); }
    [ -f "$lib/AndroidManifest.xml" ] || continue
    [ -f "$lib/classes.jar" ] && (cd "$out/classes" && unzip -qo "$lib/classes.jar")
    [ -d "$lib/res" ] || continue
    # Debian's aapt takes <id name="x"/> only as <item type="id" name="x"/>.
    find "$lib/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$lib/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)
done

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$packages"

cat > "$out/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_custom_package=com.zalrolix.wrendaes
PROPS
