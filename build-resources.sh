#!/usr/bin/env bash
# Unpacks the support library aars (classes into target/classes, res/ for aapt), then has aapt
# make R and target/resources.ap_ from src/main/res. Run by Maven in generate-sources.
set -euo pipefail
repo=$1 version=$2
out=target/aars
mkdir -p "$out" target/classes target/generated-sources/r
res=() packages=()
for name in support-compat support-core-utils support-core-ui support-fragment support-media-compat \
            support-vector-drawable animated-vector-drawable appcompat-v7; do
  dir=$out/$name
  if [ ! -d "$dir" ]; then
    unzip -qo "$repo/com/android/support/$name/$version/$name-$version.aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d target/classes
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# Robolectric's own test dependencies that come as aars
for aar in androidx/test/monitor/1.8.0/monitor-1.8.0 \
           androidx/test/espresso/espresso-idling-resource/3.7.0/espresso-idling-resource-3.7.0; do
  name=$(basename "$(dirname "$(dirname "$aar")")")
  [ -f "$out/$name.jar" ] || unzip -p "$repo/$aar.aar" classes.jar > "$out/$name.jar"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
