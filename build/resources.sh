#!/bin/sh
# Unpacks the support-library AARs (classes into target/classes, res/ to aapt) and runs Debian's
# aapt: R for com.taldalia.avatar and the extra packages, and target/resources.ap_ (with
# src/main/assets when there) for Robolectric.
# Arguments: versionCode versionName (from pom.xml).
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-unpacked
RES="-S src/main/res"
EXTRA="com.taldalia.avatarlauncher:com.taldalia.resources"
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  if [ ! -f "$dir/.done" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $T/classes; fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES="$RES -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    EXTRA="$EXTRA:$pkg"
  fi
done
ASSETS=""
if [ -d src/main/assets ]; then ASSETS="-A src/main/assets"; fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --version-code "$1" --version-name "$2" \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml $RES $ASSETS \
  --extra-packages "$EXTRA" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
