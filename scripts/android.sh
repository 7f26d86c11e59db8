#!/usr/bin/env bash
# Puts the android.support AARs' classes on the class path and links the app's resources with
# Debian's aapt into R.java and target/resources.ap_, which Robolectric reads.
set -e
T=target
rm -rf $T/aar
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/test-classes/com/android/tools
res=""
pkgs=""
unpack() { # unpack AAR into its own folder, its jars into the given class folder
    local d=$T/aar/$(basename "$1" .aar)
    mkdir -p "$d"
    unzip -q -o "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$2"
    done
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
}
for a in $T/aars/*.aar; do unpack "$a" $T/classes; done
mainpkgs=$pkgs
mainres=$res
for a in $T/test-aars/*.aar; do unpack "$a" $T/test-classes; done
aapt package -f -m --auto-add-overlay -0 tpk -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $mainres -A src/main/assets \
    --extra-packages "${mainpkgs#:}" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=edu.gallavan.ceris.soil_explorer
PROPS
