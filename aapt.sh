#!/bin/sh
# Called by Maven (generate-sources). Unpacks the AARs that maven-dependency-plugin copied to
# target/aar/{compile,test}, puts their classes on the class path, runs aapt, and builds the
# photofilters stand-in's empty native part (stubs/native).
set -e
T=$PWD/target
x() { mkdir -p "$2" && unzip -qo "$1" -d "$2"; }
RES= PKGS=com.facebook.ads
for a in "$T"/aar/compile/*.aar; do
  d=$T/aar/x/$(basename "$a" .aar)
  x "$a" "$d"
  x "$d/classes.jar" "$T/classes"
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
for a in "$T"/aar/test/*.aar; do
  d=$T/aar/x/$(basename "$a" .aar)
  x "$a" "$d"
  x "$d/classes.jar" "$T/test-classes"
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/native"
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res $RES \
  --auto-add-overlay --extra-packages "$PKGS" -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" \
  > "$T/test-classes/com/android/tools/test_config.properties"
gcc -shared -fPIC -o "$T/native/libNativeImageProcessor.so" stubs/native/NativeImageProcessor.c
