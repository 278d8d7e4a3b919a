#!/usr/bin/env bash
# Unpacks the AARs copied by Maven and builds the R classes and resource apk with Debian's aapt.
# Usage: android.sh main|test (run by exec-maven-plugin from the project directory).
set -euo pipefail
t=$PWD/target
unpack() { # $1 aar, $2 class folder; leaves the AAR's files in $x
  x=$t/aar/x/$(basename "$1" .aar)
  rm -rf "$x" && mkdir -p "$x" "$2" && unzip -qo "$1" -d "$x"
  for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  return 0
}
if [ "$1" = test ]; then
  for a in "$t"/aar/test/*.aar; do unpack "$a" "$t/test-classes"; done
  mkdir -p "$t/test-classes/com/android/tools"
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.snookerpilot.tv\n' \
    "$t/manifest/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
  exit 0
fi
gen=$t/generated-sources/r m=$t/manifest/AndroidManifest.xml
rm -rf "$gen" "$t/res" && mkdir -p "$gen" "$t/res" "$t/manifest"
# Robolectric reads the manifest in the apk; createComposeRule() launches ComponentActivity, declared nowhere else
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true"/>\n    </application>#' \
  src/main/AndroidManifest.xml > "$m"
args=(-S src/main/res) pkgs=()
for a in "$t"/aar/compile/*.aar; do
  unpack "$a" "$t/classes"
  n=$(basename "$a" .aar)
  if [ -d "$x/res" ]; then
    cp -r "$x/res" "$t/res/$n" && args+=(-S "$t/res/$n")
    { grep -rlE '<id name=|android:lStar' "$t/res/$n" || true; } | xargs -r sed -i -E \
      -e 's#<id name=#<item type="id" name=#g' -e 's#<attr name="android:lStar" */>##g' -e 's# android:lStar="[^"]*"##g'
  fi
  if [ -s "$x/R.txt" ]; then pkgs+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d'"' -f2)"); fi
done
[ -d src/main/assets ] && args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$m" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F "$t/resources.ap_"
# androidx.core reads <X>_android_lStar: give it the index of <X>_lStar
find "$gen" -name R.java -exec sed -i -E 's/^( *public static (final )?int )(\w+)_lStar *= *([0-9]+);/&\n\1\3_android_lStar=\4;/' {} +
