#!/usr/bin/env bash
# Unzips the AARs listed (colon-separated) in $1 into $2: classes.jar and libs/*.jar into
# $2/classes, res/ and AndroidManifest.xml into $2/aar/<n>/. The order of the list is kept in
# $2/aar/order.txt (dependencies come before their dependents in Maven's list).
set -euo pipefail
list=$1; out=$2
mkdir -p "$out/classes" "$out/aar"
: > "$out/aar/order.txt"
[ -s "$list" ] || exit 0
n=0
tr ':' '\n' < "$list" | while read -r aar; do
  [ -n "$aar" ] || continue
  n=$((n + 1)); dir="$out/aar/$n"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
  done
  echo "$dir" >> "$out/aar/order.txt"
done
