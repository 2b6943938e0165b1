#!/usr/bin/env bash
# Developer check: links res with aapt and compiles all of src/main/java into a private temp dir,
# so that several people can check at once. Prints javac's errors. Needs one `mvn -q generate-sources` first.
set -u
root=$(cd "$(dirname "$0")/.." && pwd); t=$root/target
cp=$(cat "$t/classpath.txt" 2>/dev/null) || { (cd "$root" && mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null); cp=$(cat "$t/classpath.txt"); }
work=$(mktemp -d); trap 'rm -rf "$work"' EXIT
# the support libraries' classes alone (target/classes also holds the app's own, maybe stale, classes)
lib=$t/libclasses
if [ ! -d "$lib" ]; then mkdir -p "$lib.tmp"; for j in "$t"/aar/*/classes.jar "$t"/aar/*/libs/*.jar; do [ -f "$j" ] && { unzip -q -o "$j" -x 'META-INF/*' -d "$lib.tmp" || true; }; done; mv "$lib.tmp" "$lib"; fi
pk="raldezo.gesture.common:raldezo.common:raldezo.utils:raldezo.material:raldezo.notification:raldezo.gesture"
for d in "$t"/aar/*/; do [ -d "$d/res" ] && grep -q . <(ls "$d/res") && pk=$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); done
# the app's R packages only; the support R classes come from target/rcache
hash=$(find "$root/src/main/res" "$root/src/main/AndroidManifest.xml" -type f -exec md5sum {} + | sort | md5sum | cut -c1-12)
rc=$t/rcache/$hash
if [ ! -d "$rc/classes" ]; then
  mkdir -p "$rc/src" "$rc/classes"
  res=(); for n in design appcompat-v7 recyclerview-v7 cardview-v7 coordinatorlayout transition support-media-compat support-compat; do
    d=$(ls -d "$t"/aar/com.android.support.$n-* | head -1); res+=(-S "$d/res"); done
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$root/src/main/res" "${res[@]}" \
    --extra-packages "$pk" -J "$rc/src" -F "$rc/app.ap_" || { rm -rf "$rc"; exit 1; }
  find "$rc/src" -name R.java > "$rc/list"
  javac -nowarn -d "$rc/classes" -cp "$lib:$cp" @"$rc/list" 2>&1 | tail -5
fi
# files the pom's compiler excludes leave out of the build are left out here too
sed -n 's|.*<exclude>\(.*\)</exclude>.*|src/main/java/\1|p' "$root/pom.xml" > "$work/ex"
(cd "$root" && find src/main/java stubs -name '*.java' 2>/dev/null | grep -vxF -f "$work/ex") | sed "s|^|$root/|" > "$work/list"
javac -Xmaxerrs 100000 -nowarn -proc:none -d "$work" -cp "$rc/classes:$lib:$cp" @"$work/list" 2>&1
