#!/usr/bin/env bash
# Does the Android part of the build that Maven can't: unpacks each AAR that Maven copied to
# target/aars, puts its classes into target/classes, and runs Debian's aapt over the app's and the AARs' resources,
# which gives com.dalvevo.android.R, the libraries' R classes and target/resources.ap_ (Robolectric).
set -euo pipefail
cd "$(dirname "$0")"
gen=target/generated-sources/r
mkdir -p target/classes "$gen"
res=()
packages=()
for file in target/aars/*.aar; do
  aar="${file%.aar}/"
  if [ ! -d "$aar" ]; then mkdir -p "$aar" && (cd "$aar" && jar xf "../$(basename "$file")"); fi
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    if [ -f "$jar" ]; then (cd target/classes && jar xf "$OLDPWD/$jar"); fi
  done
  if [ -d "$aar"res ]; then res+=(-S "$aar"res); fi
  if [ -s "$aar"R.txt ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
  fi
done
rm -rf target/classes/META-INF/*.SF target/classes/META-INF/*.RSA
aapt package -f -m --auto-add-overlay --custom-package com.dalvevo.android \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_ 2> target/aapt.log || { cat target/aapt.log >&2; exit 1; }
