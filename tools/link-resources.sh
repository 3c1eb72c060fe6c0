#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path (target/classes,
# test-only AARs in target/test-classes), and links the app's and the AARs' resources with Debian's aapt into
# R.java (target/generated-sources/r) and target/resources.ap_, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD/target
rm -rf "$base/aar-x" "$base/generated-sources/r"
mkdir -p "$base/aar-x" "$base/generated-sources/r" "$base/classes" "$base/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for aar in "$base"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$base/aar-x/$name
  unzip -q -o "$aar" -d "$dir"
  out=$base/classes
  case $name in monitor-*|espresso-*) out=$base/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qq -o "$jar" -x 'META-INF/*' -d "$out" 2>/dev/null || [ $? -eq 11 ]; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 10 reads neither <id name=".."/> nor formats on android: attrs, nor forward @id/ references
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --non-constant-id -J "$base/generated-sources/r" \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$base/resources.ap_"
cat > "$base/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$base/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=norravio.android.dada
PROPS
