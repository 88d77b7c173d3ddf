#!/usr/bin/env bash
# Unpacks the AAR/apklib dependencies (Maven puts no AAR on a class path), then runs Debian's aapt to
# make R for the app and every library package, and the resources apk that Robolectric loads.
# Called by the pom in generate-sources with the build directory as its argument.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$1
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/apklib-src"
res_args=(-S "$root/src/main/res")
packages=()
unpack_jars() { # $1 unpacked library, $2 class output folder
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$j")
  done
  rm -rf "$2/META-INF"
}
for f in "$t"/aars/*.aar "$t"/aars/*.apklib; do
  [ -f "$f" ] || continue
  d="$t/aar/$(basename "$f")"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$f")
    unpack_jars "$d" "$t/classes"
    [ -d "$d/src" ] && cp -r "$d/src/." "$t/apklib-src/"
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages+=("$p")
done
for f in "$t"/aars-test/*.aar; do
  [ -f "$f" ] && [ ! -f "$t/aars/$(basename "$f")" ] || continue
  d="$t/aar/test-$(basename "$f")"
  [ -d "$d" ] || { mkdir -p "$d" && (cd "$d" && jar xf "$f") && unpack_jars "$d" "$t/test-classes"; }
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$extra" -F "$t/resources.ap_"
# The checked-in com/talderex/daily/Manifest.java already holds the permission constants aapt makes.
rm -f "$t/generated-sources/r/com/talderex/daily/Manifest.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.talderex.daily
EOT
