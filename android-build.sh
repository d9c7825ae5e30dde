#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): puts the AARs' classes into target/classes, compiles the
# resources with Debian's aapt, writes the library R classes and BuildConfig, and tells Robolectric
# where the manifest and the resource table are.
# Arguments: ads enabled (true/false), path of framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")"
ads="${1:-false}"
framework="${2:-/usr/share/android-framework-res/framework-res.apk}"
t=target
gen=$t/generated-sources/r
rm -rf "$t/aar" "$t/aar-res" "$gen" "$t/public-res"
mkdir -p "$t/aar" "$t/aar-res" "$gen/com/pelletix/ai" "$t/classes" "$t/test-classes/com/android/tools" "$t/public-res/values"

res_args=()
packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # An empty jar (exit 11: nothing to extract) is fine.
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$t/classes" || [ $? -eq 11 ]; fi
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # This aapt knows API 29: leave out folders qualified for later APIs, and write what it can't read
    # in the form it can.
    mkdir -p "$t/aar-res/$name"
    for d in "$dir"/res/*; do
      if ! [[ "$(basename "$d")" =~ -v(3[0-9]|[4-9][0-9])($|-) ]]; then cp -r "$d" "$t/aar-res/$name/"; fi
    done
    find "$t/aar-res/$name" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
    res_args+=(-S "$t/aar-res/$name")
  fi
  [ -n "$pkg" ] && packages+=("$pkg")
done

# The committed R.java keeps its ids: each field becomes a <public> entry.
awk '/public static final class/ { type = $5 }
     /public static int/ { gsub(/;/, ""); name = $4; if (type == "style") gsub(/_/, ".", name);
       printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, $6 }' \
  src/main/java/com/pelletix/ai/R.java > "$t/public.lines"
{ echo '<resources>'; cat "$t/public.lines"; echo '</resources>'; } > "$t/public-res/values/public.xml"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.pelletix.ai$' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S "$t/public-res" -S src/main/res "${res_args[@]}" -I "$framework" \
  -F "$t/resources.ap_" -J "$gen" --extra-packages "$extra"
# The app's own R is the committed one.
rm -f "$gen/com/pelletix/ai/R.java"

cat > "$gen/com/pelletix/ai/BuildConfig.java" <<EOF
package com.pelletix.ai;

public final class BuildConfig {
    private BuildConfig() {}

    public static final boolean ADS_ENABLED = $ads;
}
EOF

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.pelletix.ai
EOF
