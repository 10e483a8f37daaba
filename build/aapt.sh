#!/usr/bin/env bash
# Android build step, run by Maven in generate-sources from the project's root: unpacks the AARs
# that maven-dependency-plugin copied (classes onto the class path, res/ into aapt), then has
# Debian's aapt make R and the resource APK that Robolectric loads through test_config.properties.
set -e
t=target
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    [ -d "$d" ] && continue # a test copy of a main AAR
    unzip -q -o "$aar" -d "$d"
    out=$t/classes
    case $aar in */test/*) out=$t/test-classes ;; esac
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $out -x 'META-INF/*'
    if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
        # aapt v1 rejects the <id name="x"/> form
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
        pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1))
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
    "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
