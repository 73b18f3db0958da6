#!/usr/bin/env bash
# Does for this Maven build what Android's Gradle plugin would with the AARs that pom.xml fetches:
# unpacks them, puts their classes into target/classes (on every class path of the build), links
# the app's res/ with theirs through aapt into a resource APK, writes R.java for the app and for
# every library package and Robolectric's test config, and lays out the sources to compile
# (src/main/java and stubs/ together).
set -euo pipefail
target=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
res=$target/aar-res r=$target/generated-sources/r rlib=$target/generated-sources/r-lib
rm -rf "$res" "$r" "$rlib" "$target/src"
mkdir -p "$res" "$r" "$rlib" "$target/src"

args=() pkgs=()
for file in "$target"/aar/*.aar; do
  name=$(basename "$file" .aar) dir=${file%.aar}
  rm -rf "$dir"
  unzip -qqo "$file" classes.jar 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || [ $? -eq 11 ] # 11: no res/
  [ "$name" = test-monitor ] || unzip -qqo "$dir/classes.jar" -d "$target/classes"
  # The file picker's own screen is built on the old support library and Glide 3, which cannot
  # sit beside AndroidX and Glide 4: only its classes come in, and stubs/ replaces the screen.
  [ "$name" = exfilepicker ] && continue
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  cp -r "$dir/res" "$res/$name"
  # This aapt (Android 10) reads an older form of ids, of re-declared android: attributes and of
  # id references in layouts.
  find "$res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
  find "$res/$name" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  args+=(-S "$res/$name")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
  -I "$framework" -J "$r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$target/resources.ap_"
# The app's code reads only its own R; the libraries' R go to javac alone.
find "$r" -name R.java ! -path '*/org/s112/szmj/*' | while read -r f; do
  mkdir -p "$rlib/$(dirname "${f#"$r"/}")" && mv "$f" "$rlib/${f#"$r"/}"
done

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=org.s112.szmj
CONFIG

cp -r "$root/src/main/java/." "$target/src/"
[ ! -d "$root/stubs" ] || cp -r "$root/stubs/." "$target/src/"
