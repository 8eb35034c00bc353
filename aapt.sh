#!/bin/bash
# Run by Maven (generate-sources) after dependency:copy-dependencies has copied every
# AAR to target/aars/compile/ or target/aars/test/ (test scope, e.g. androidx.test:monitor).
#  1. unzips each AAR's classes.jar into target/classes (test AARs: target/test-classes),
#     which puts the library classes on Maven's compile and test classpath;
#  2. runs aapt over the app's res + every library's res, writing R.java for the app package
#     and for every library package, plus the resource table target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

explode() { # <aar> <classes dest>
  local dir="$T/aar-unpacked/$(basename "$1" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" "$2"
  unzip -qo "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2"; fi
}

res_args=()
pkgs=()
for aar in "$T"/aars/compile/*.aar; do
  explode "$aar" "$T/classes"
  dir="$T/aar-unpacked/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$aar" ] && explode "$aar" "$T/test-classes"
done

mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -F "$T/resources.ap_"
