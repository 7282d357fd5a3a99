#!/bin/sh
# Unpacks the AARs' classes onto the class paths (the test-only ones, such as Robolectric's
# androidx.test monitor, onto the test run's class path) and makes R and resources.ap_ with Debian's aapt.
set -e
T=target
mkdir -p $T/classes $T/test-aar-classes $T/generated-sources/r
RES="" ; PKGS="com.veltevio.script:com.script"
for aar in $T/aars/*.aar; do
  d=$T/aars/$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "../$(basename "$aar")")
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../aars/$(basename "$aar" .aar)/classes.jar")
  if [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
for aar in $T/test-aars/*.aar; do
  [ -f "$T/aars/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > $T/test-aars/classes.jar
  (cd $T/test-aar-classes && unzip -qo ../test-aars/classes.jar)
done
jar cf $T/test-aars.jar -C $T/test-aar-classes .
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  --extra-packages "$PKGS" -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets -J $T/generated-sources/r -F $T/resources.ap_
