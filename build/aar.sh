#!/bin/bash
# Maven puts no AAR on a class path. Unpacks each AAR copied to target/$1 into target/aar/NAME
# and its classes into target/$2; with a third argument, Debian's aapt then makes the R classes
# (the app's and each AAR's package) and target/resources.ap_, which Robolectric reads.
set -e
cd "$(dirname "$0")/../target"
res=
packages=
mkdir -p "$2"
for a in "$1"/*.aar; do
    d=aar/$(basename "$a" .aar)
    mkdir -p "$d"
    (cd "$d" && jar xf "../../$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$2" && jar xf "../$j"); fi
    done
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
if [ -n "$3" ]; then
    mkdir -p generated-sources/r test-classes/com/android/tools
    aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
        -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
        --extra-packages "${packages#:}" -J generated-sources/r -F resources.ap_
    echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
fi
