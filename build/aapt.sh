#!/bin/bash
# Unpacks each AAR (classes.jar, res/, AndroidManifest.xml) to target/aar/<name>/ and its classes into target/classes
# (Maven has no AAR support; the output folder is on every class path); then makes R.java for the app and for every library
# package, and the packaged resources (target/res.ap_) that Robolectric reads, with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
gen=target/generated-sources/r
mkdir -p $gen target/classes
res=(); pkgs=()
for f in target/aar-files/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  if [ ! -f "$d/AndroidManifest.xml" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "../../../$f" classes.jar AndroidManifest.xml res)
    [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../../$d/classes.jar")
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  [ -n "$p" ] && pkgs+=("$p")
done
for f in target/test-aar/*.aar; do  # Robolectric's own AARs, for the test class path only
  [ -f "${f%.aar}.jar" ] || (cd target/test-aar && jar xf "$(basename "$f")" classes.jar && mv classes.jar "$(basename "$f" .aar).jar")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $gen -F target/res.ap_
