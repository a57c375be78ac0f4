#!/usr/bin/env bash
# Turns the AARs that Maven copied to target/aars into what a plain JVM build can use:
# their classes unpacked into target/classes, and R classes plus a resource APK made by aapt
# from src/main/res and every library's res/, for Robolectric's binary resource mode.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar
stamp="$out/.done"
[ -f "$stamp" ] && [ "$stamp" -nt pom.xml ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer "$stamp" | head -1)" ] && exit 0
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/generated-sources/r
packages=()
resdirs=()
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes -x META-INF/MANIFEST.MF module-info.class >/dev/null 2>&1 || true
  done
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$dir/res" ]; then
    # aapt v1 (framework API 29) cannot read a few newer forms; mend the unpacked copies only.
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    resdirs+=(-S "$dir/res")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.apk \
  --extra-packages "$extra" --min-sdk-version 23 --target-sdk-version 35
touch "$stamp"
