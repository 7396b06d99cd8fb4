#!/usr/bin/env bash
# The Android part of the Maven build (generate-sources), run by exec-maven-plugin from the root:
#  - target/src: src/main/java without the files listed in EXCLUDED_SOURCES (pom.xml)
#  - each AAR of target/aars.txt unpacked; its classes go to target/classes (test-only AARs to
#    target/test-classes), its resources beside the app's for aapt
#  - aapt: R classes (target/generated-sources/r) and the resource table (target/resources.ap_)
#  - assets: src/main/assets and the stub servers' certificate (certs/)
#  - BuildConfig from the pom's settings, and Robolectric's test_config.properties
set -euo pipefail
root=$(pwd)
target=$root/target
gen=$target/generated-sources/r

# Sources, without the excluded files.
rm -rf "$target/src"
mkdir -p "$target/src"
cp -rs "$root/src/main/java/." "$target/src/"
for f in $EXCLUDED_SOURCES; do
  rm -f "$target/src/$f"
done

# AARs.
aardir=$target/aar
mkdir -p "$aardir" "$target/classes" "$target/test-classes" "$gen"
resdirs=()
packages=(com.itv.doi com.selfie.selfie co.evrato.itv.videoplayer co.evrato.mercury)
while read -r line; do
  file=$(grep -o '/[^ ]*\.aar' <<<"$line") || continue
  scope=$(awk -F: '{print $5}' <<<"$line")
  name=$(basename "$file" .aar)
  dir=$aardir/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$file" -d "$dir"
    if [ -d "$dir/res" ]; then
      # Resource forms that aapt v1 doesn't take.
      rm -rf "$dir"/res/*-v3[1-9]* "$dir"/res/*-v[4-9][0-9]*
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
    fi
    touch "$dir/.done"
  fi
  out=$target/classes
  [ "$scope" = test ] && out=$target/test-classes
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$out" -x "META-INF/*" 2>/dev/null || [ $? = 11 ]; }
  done
  if [ "$scope" != test ] && [ -d "$dir/res" ]; then
    resdirs+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done < "$target/aars.txt"

# Assets: src/main/assets and the stub servers' certificate, which the Tectonic SDK pins.
rm -rf "$target/assets"
mkdir -p "$target/assets/certs"
[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$target/assets/"
[ -f "$STUBS_CERT" ] && cp "$STUBS_CERT" "$target/assets/certs/"
assets=(-A "$target/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${resdirs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/resources.ap_"

mkdir -p "$gen/co/evrato/fancompanion"
cat > "$gen/co/evrato/fancompanion/BuildConfig.java" <<EOF
package co.evrato.fancompanion;

public final class BuildConfig {
  public static final boolean DEBUG = "debug".equals("$BUILD_TYPE");
  public static final String APPLICATION_ID = "co.evrato.fancompanion";
  public static final String BUILD_TYPE = "$BUILD_TYPE";
  public static final String LVIS_HOST = "$LVIS_HOST";
  public static final String LVIS_PROJECT = "$LVIS_PROJECT";
  public static final String TECTONIC_URL = "$TECTONIC_URL";
  public static final String CPT_HOST = "$CPT_HOST";
  public static final String S3_ENDPOINT = "$S3_ENDPOINT";
  public static final String SNS_URL = "$SNS_URL";
  public static final String INSTAGRAM_OEMBED_URL = "$INSTAGRAM_OEMBED_URL";
}
EOF

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=co.evrato.fancompanion
EOF
