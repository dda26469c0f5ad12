#!/bin/bash
# Run by exec-maven-plugin in generate-sources (working dir = ${basedir}).
# Args: <build dir> <framework-res.apk>
#  1. explodes every AAR that maven-dependency-plugin copied to $T/aars and unzips its classes.jar
#     (+ libs/*.jar) into $T/classes, so it is on the compile and test class path;
#     (AARs in $T/support-aars first have their support-library class names rewritten to AndroidX);
#     AARs in $T/class-aars give their classes only; AARs in $T/test-aars (Robolectric's androidx.test deps) go to $T/test-classes
#  2. aapt v1: R.java for the app and for every library package (--extra-packages) into
#     $T/generated-sources/r, and the resource apk $T/resources.ap_ (with the AARs' assets) for Robolectric
#  3. writes $T/test-classes/com/android/tools/test_config.properties (Robolectric binary resources)
set -euo pipefail
T=$1; FW=$2
MANIFEST=src/main/AndroidManifest.xml
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
rm -rf "$T/aar" "$T/assets" "$T/generated-sources/r"; mkdir -p "$T/aar" "$T/assets" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=(); pkgs=()
# Alphabetical order. For aapt the first -S wins on a duplicate resource; in the tested sets the only
# duplicates (2 colors in appcompat and core) have identical values, so the order does not matter.
for aar in "$T"/aars/*.aar "$T"/support-aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  if [[ "$aar" == "$T"/support-aars/* ]]; then
    java -cp "$T/tools/asm-9.7.1.jar:$T/tools/asm-commons-9.7.1.jar" src/build/Jetify.java "$d/classes.jar" "$d/androidx.jar"
    mv "$d/androidx.jar" "$d/classes.jar"
  fi
  unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi; done
  # android:lStar (core 1.9) is newer than framework-res (API 29), which aapt links against
  if [ -f "$d/res/values/values.xml" ]; then sed -i '/name="android:lStar"/d' "$d/res/values/values.xml"; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$T/assets/"; fi
  p=$(pkg "$d/AndroidManifest.xml")
  if [[ " ${pkgs[*]} " != *" $p "* ]]; then pkgs+=("$p"); fi
done
for aar in "$T"/class-aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" classes.jar -d "$d"
  unzip -qo "$d/classes.jar" -d "$T/classes"
done
for aar in "$T"/test-aars/*.aar; do
  if [ ! -f "$aar" ]; then continue; fi
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d "$T/test-classes"
done
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S src/main/res "${res[@]}" -A "$T/assets" -I "$FW" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$(pkg "$MANIFEST")
PROPS
