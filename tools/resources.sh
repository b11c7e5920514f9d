#!/usr/bin/env bash
# Unpacks each AAR of target/aar-files into target/aar and its classes into target/classes (where
# javac and the tests see them), compiles src/main/res with the resources of every AAR into one
# resource apk with Debian's aapt, writes the app's R and an R for each library package, and the
# test config through which Robolectric finds the apk and the manifest.
# Usage: tools/resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
res=$target/aar-res
assets=$target/assets
gen=$target/generated-sources/r
mkdir -p "$target/classes"
for file in "$target"/aar-files/*.aar; do
  dir=$target/aar/$(basename "$file" .aar)
  [ -d "$dir" ] && continue
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$file")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$target/classes" && jar xf "$jar" && rm -rf META-INF/MANIFEST.MF); fi
  done
done

rm -rf "$res" "$assets" "$gen"
mkdir -p "$res" "$assets" "$gen" "$target/test-classes/com/android/tools"

# aapt 1 refuses some forms that newer AARs use: rewrite them in a copy
args=()
for aar in "$target"/aar/*/; do
  name=$(basename "$aar")
  if [ -d "$aar/assets" ]; then cp -r "$aar/assets/." "$assets/"; fi
  [ -d "$aar/res" ] || continue
  cp -r "$aar/res" "$res/$name"
  perl "$base/tools/aapt-compat.pl" "$res/$name"
  args+=(-S "$res/$name")
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -J "$gen" -F "$target/resources.ap_" -A "$assets" --output-text-symbols "$target" \
  -S "$base/src/main/res" "${args[@]}"

# Each library reads its own R: its classes extend the app's, whose ids cover every library
app=$(find "$gen" -name R.java)
sed -i 's/public static final class/public static class/' "$app"
for manifest in "$target"/aar/*/AndroidManifest.xml; do
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
  [ -n "$package" ] && [ "$package" != com.EvleZa.ADMonitor ] || continue
  dir=$gen/${package//.//}
  [ -f "$dir/R.java" ] && continue
  mkdir -p "$dir"
  {
    echo "package $package;"
    echo "public final class R {"
    sed -n 's/^    public static class \([a-z]*\) {$/  public static final class \1 extends com.EvleZa.ADMonitor.R.\1 {}/p' "$app"
    echo "}"
  } > "$dir/R.java"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.EvleZa.ADMonitor
CONFIG
