#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes.jar and libs/*.jar onto the class path) and runs
# Debian's aapt over the app's resources and each AAR's res/, making R.java and resources.ap_.
# usage: android-res.sh <target dir> <R.java output dir>
set -euo pipefail
target=$1; gen=$2; base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$gen" "$target/aar"
res_args=(); pkgs="com.jalvadex.common:com.jalvadex.user:com.jalvadex.devicesetting:com.jalvadex.appar:com.example.playback:com.example.livestream"
for scope in main test; do
  out="$target/classes"; [ "$scope" = test ] && out="$target/test-classes"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      unzip -qo "$aar" -d "$dir.tmp"
      for jar in "$dir.tmp/classes.jar" "$dir.tmp"/libs/*.jar; do
        [ -e "$jar" ] || continue
        unzip -qqo "$jar" -d "$out" -x "META-INF/*" || [ $? -le 1 ]  # an empty jar only warns
      done
      mv "$dir.tmp" "$dir"
    fi
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      case "$pkg" in com.tencent.bugly.nativecrashreport|"") ;; *) pkgs="$pkgs:$pkg";; esac
    fi
  done
done
mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" --extra-packages "$pkgs"
