#!/usr/bin/env bash
# Links the app's res/ with the AARs' res/ (unzipped by unpack-aars.sh) using Debian's aapt2
# against framework-res.apk: writes R.java for the app and each library package into
# $OUT/generated-sources/r and the resource package Robolectric loads into $OUT/resources.ap_,
# which also holds the libraries' assets (each build/libs/target/aar/*/assets).
# Usage: link-resources.sh [OUT]   (OUT defaults to build/app/target)
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$root/build/app/target}
aars=$root/build/libs/target/aar
framework=/usr/share/android-framework-res/framework-res.apk
work=$out/aapt
rm -rf "$work" "$out/generated-sources/r"
mkdir -p "$work" "$out/generated-sources/r"
args=(); packages=(); assets=()
for dir in "$aars"/*/assets; do [ -d "$dir" ] && assets+=(-A "$dir"); done
while read -r dir; do
  [ -n "$dir" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  zip=$work/$(basename "$dir").zip
  aapt2 compile --dir "$dir/res" -o "$zip"
  args+=(-R "$zip"); packages+=("$pkg")
done < "$aars/order.txt"
aapt2 compile --dir "$root/src/main/res" -o "$work/app.zip"
aapt2 link -o "$out/resources.ap_" -I "$framework" --manifest "$root/src/main/AndroidManifest.xml" \
  --java "$out/generated-sources/r" --custom-package net.norlavia.newgps \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" --auto-add-overlay "${assets[@]}" "${args[@]}" -R "$work/app.zip"
# aapt2 writes Manifest.java for the custom permission; the app's own Manifest.java holds it.
rm -f "$out/generated-sources/r/net/norlavia/newgps/Manifest.java"
