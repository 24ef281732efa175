#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test},
# puts their classes (classes.jar + libs/*.jar) into target/classes or target/test-classes,
# copies the PullToRefresh apklib's sources for javac, and runs Debian's aapt to make R.java
# (app + library packages) and target/resources.ap_.
set -euo pipefail
B=$1; T=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$T/aar-x" "$T/generated-sources/aapt" "$T/generated-sources/apklib"
mkdir -p "$T/aar-x" "$T/generated-sources/aapt" "$T/generated-sources/apklib" "$T/classes" "$T/test-classes"
RES=(); PKGS=()
for apklib in "$T/aar/main"/*.apklib; do
  [ -e "$apklib" ] || continue
  d="$T/aar-x/apklib/$(basename "$apklib" .apklib)"; mkdir -p "$d"
  unzip -q -o "$apklib" -d "$d"
  [ -d "$d/src" ] && cp -r "$d/src/." "$T/generated-sources/apklib/"
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for kind in main test; do
  dest="$T/classes"; [ "$kind" = test ] && dest="$T/test-classes"
  for aar in "$T/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar-x/$kind/$(basename "$aar" .aar)"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      unzip -qq -o "$j" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]  # 11: nothing to exclude
    done
    if [ "$kind" = main ]; then
      [ -d "$d/res" ] && RES+=(-S "$d/res")
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" \
  -I "$FW" -J "$T/generated-sources/aapt" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$T/resources.ap_"
