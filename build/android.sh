#!/usr/bin/env bash
# Puts the classes of the AAR dependencies on the class path, makes R with aapt from the app's
# resources and theirs, and writes Robolectric's test_config.properties.
set -euo pipefail
framework="$1"
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar/x"
res=(); pkgs=()
unpack() { # aar, destination of its classes
  local d="$t/aar/x/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")_$(basename "$1" .aar)"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$1" -d "$d"; }
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  local p; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
  return 0
}
while IFS= read -r a; do unpack "$a" "$t/classes"; done < <(find "$t/aar/main" -name '*.aar' | sort)
while IFS= read -r a; do
  [ -f "$t/aar/main/${a#"$t/aar/test/"}" ] || unpack "$a" "$t/test-classes"
done < <(find "$t/aar/test" -name '*.aar' | sort)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -A "$base/src/main/assets" -S "$base/src/main/res" "${res[@]}" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.ellavia.hover1
P
