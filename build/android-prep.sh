#!/bin/bash
# generate-sources: unzip AARs, their classes into target/(test-)classes, then aapt:
# R.java for the app + every library package, and the resource APK for Robolectric.
# usage: android-prep.sh AAPT FRAMEWORK_RES_APK MANIFEST APP_RES TARGET_DIR R_OUT_DIR RES_APK [ASSETS_DIR]
set -euo pipefail
AAPT=$1 FRAMEWORK=$2 MANIFEST=$3 APP_RES=$4 TARGET=$5 R_OUT=$6 RES_APK=$7 ASSETS=${8:-}

command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }

unpack() { # $1 = dir of .aar files, $2 = class output dir
  local aar name dir jar
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$TARGET/aar/$name
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
      done
      touch "$dir/.unpacked"
    fi
  done
}
unpack "$TARGET/aar-files" "$TARGET/classes"
unpack "$TARGET/aar-test-files" "$TARGET/test-classes"
rm -f "$TARGET/classes/META-INF/MANIFEST.MF" "$TARGET/test-classes/META-INF/MANIFEST.MF"

res_args=(-S "$APP_RES")   # on a clash the first -S wins: the app's res first
pkgs=()
for aar in "$TARGET"/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  dir=$TARGET/aar/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  # a library with a non-empty R.txt has code that reads <its package>.R
  if [ -s "$dir/R.txt" ]; then
    pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    if [ -n "$pkg" ] && [[ " ${pkgs[*]-} " != *" $pkg "* ]]; then pkgs+=("$pkg"); fi
  fi
done

mkdir -p "$R_OUT" "$(dirname "$RES_APK")"
cmd=("$AAPT" package -f -m --auto-add-overlay
     -M "$MANIFEST" -I "$FRAMEWORK" "${res_args[@]}"
     -J "$R_OUT" -F "$RES_APK")
if [ -n "$ASSETS" ] && [ -d "$ASSETS" ]; then cmd+=(-A "$ASSETS"); fi
if [ ${#pkgs[@]} -gt 0 ]; then cmd+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
echo "[aapt] ${cmd[*]}"
"${cmd[@]}"
