#!/usr/bin/env bash
# Build step run by Maven (generate-sources): what plain Maven can't do for an Android app.
# Unpacks the AAR libraries onto the class paths, links all resources with Debian's aapt2 into R
# classes and the resource package Robolectric reads, and copies the app's sources without the
# files listed in build/excluded.txt (they stay out of the build until they compile).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
tool() { java -cp "$T/tools/*" build/Tools.java "$@"; }
mkdir -p $T/aar $T/res $T/classes $T/test-classes $T/generated-sources/r $T/kae

# The synthetic-views compiler plugin, relocated for the plain compiler.
[ -f $T/kae/kae.jar ] || tool relocate $T/kae-in/kotlin-android-extensions-*.jar $T/kae/kae.jar

links=() packages=()
unpack() { # AAR, destination of its classes
  local aar=$1 dest=$2 name; name=$(basename "$aar" .aar)
  local dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    case $name in
      refresh-*|jiaozivideoplayer-*) tool jetify "$aar" $T/aar/$name.aar; aar=$T/aar/$name.aar ;;
    esac
    unzip -q -o "$aar" -d "$dir"
    case $name in
      wechat-sdk-android-*) tool java6 "$dir/classes.jar" "$dir/classes6.jar"; mv "$dir/classes6.jar" "$dir/classes.jar" ;;
    esac
  fi
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f $T/res/$name.zip ] || aapt2 compile --dir "$dir/res" -o $T/res/$name.zip
    links+=(-R $T/res/$name.zip)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
IFS=: read -ra aars < $T/aars.txt || true
for a in "${aars[@]}"; do [ -n "$a" ] && unpack "$a" $T/classes; done
IFS=: read -ra aars < $T/test-aars.txt || true
for a in "${aars[@]}"; do [ -n "$a" ] && unpack "$a" $T/test-classes; done

aapt2 compile --dir src/main/res -o $T/res/app.zip
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt2 link -I $FW --manifest src/main/AndroidManifest.xml --auto-add-overlay "${links[@]}" -R $T/res/app.zip \
  "${assets[@]}" --stable-ids build/stable-ids.txt --java $T/generated-sources/r \
  --custom-package com.norrefen.livemall --extra-packages "$extra" -o $T/resources.ap_

# Robolectric finds the manifest and the linked resources through this file.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.norrefen.livemall
PROPS

rm -rf $T/src-copy && cp -r src/main/java $T/src-copy
{ grep -v '^\s*\(#\|$\)' build/excluded.txt || true; } | while read -r f; do rm -f "$T/src-copy/$f"; done
