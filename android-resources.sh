#!/usr/bin/env bash
# Links the app's and the AndroidX AARs' resources with Debian's aapt: R classes go to
# target/generated-sources/r, the resource package to target/resources.ap_ (Robolectric reads it).
# Each AAR's classes are unpacked into target/classes (test-only AARs:
# target/test-aar-classes, on the tests' class path), since
# Maven puts no AAR on a class path.
set -euo pipefail
cd "$(dirname "$0")"
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
res_args=(-S src/main/res)
packages=()
mkdir -p target/aar target/classes target/test-aar-classes target/generated-sources/r
for aar in target/test-aars/*.aar; do
    if [ ! -f "target/aars/$(basename "$aar")" ] && unzip -l "$aar" classes.jar >/dev/null 2>&1; then
        unzip -q -o -p "$aar" classes.jar > target/test-aar.jar
        unzip -q -o target/test-aar.jar -d target/test-aar-classes
    fi
done
rm -f target/test-aar.jar
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        # aapt 10 reads <id name="x"/> in values.xml as an error.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
    -J target/generated-sources/r ${extra:+--extra-packages "$extra"} -F target/resources.ap_
