#!/usr/bin/env bash
# Unpacks the support AARs onto the class path and links the app's resources with aapt.
# Arguments: project dir, build dir, extra R packages of the app (colon-separated).
set -eu
base=$1; target=$2; extra=$3
aars=$target/aar; mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=(); pkgs=$extra
for f in "$target"/aar-files/*.aar; do
  name=$(basename "$f" .aar); dir=$aars/$name
  if [ ! -d "$dir" ] || [ "$f" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$f" -d "$dir"
  fi
  out=$target/classes
  case "$name" in androidx.test*) out=$target/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]
  done
done
# consumer first: the first -S with a resource wins
for name in com.android.support.design com.android.support.appcompat-v7 com.android.support.recyclerview-v7 \
    com.android.support.cardview-v7 com.android.support.coordinatorlayout com.android.support.transition \
    com.android.support.support-media-compat com.android.support.support-compat; do
  dir=$(ls -d "$aars/$name"-* 2>/dev/null | head -1)
  [ -n "$dir" ] && [ -d "$dir/res" ] || continue
  res_args+=(-S "$dir/res")
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$pkgs" -J "$target/generated-sources/r" -F "$target/app.ap_"
