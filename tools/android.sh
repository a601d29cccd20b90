#!/usr/bin/env bash
# Android part of the build, run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aar
# (their classes go to target/classes, Robolectric's androidx ones to target/test-classes) and makes R and the
# resources apk (target/resources.ap_) with Debian's aapt.
set -euo pipefail
t=target
mkdir -p $t/aars $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/*.aar; do
  n=$(basename "$aar" .aar) d=$t/aars/$(basename "$aar" .aar)
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  case "$n" in androidx.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    # an R class only for the libraries whose own classes read it
    uses=$(unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\$" || true)
    [ "$uses" = 0 ] || pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "$extra" \
  -F $t/resources.ap_
