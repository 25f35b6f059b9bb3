#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes), has Debian's aapt make the R classes (the app's and each AAR's) and the
# resources package Robolectric reads, and builds the app's native library with gcc.
# Usage (from pom.xml): build/android-resources.sh <java.home>
set -euo pipefail
java_home=$1
t=target
res=() packages=()
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/native"
for aar in "$t"/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*'
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  case $package in android.support.*|android.arch.*) continue ;; esac  # classes only: Glide loads them
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$package")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/betterthink.ap_"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$t/native/libnative-lib.so" src/main/cpp/native-lib.c
