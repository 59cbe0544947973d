#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path (target/classes),
# links all resources with Debian's aapt into R.java sources and a resources APK, and writes the
# config through which Robolectric finds them.
set -euo pipefail
out="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
x="$out/aar-x"
r="$out/generated-sources/r"
rm -rf "$x" "$r"
mkdir -p "$x" "$r" "$out/classes" "$x/ids/values"
res_args=(-S "$root/src/main/res")
pkgs=()
for aar in "$out"/aars/*.aar; do
  d="$x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/classes" -x 'META-INF/*'
  for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes" -x 'META-INF/*'; done
  if [ -d "$d/res" ]; then
    # aapt1 reads the older syntax only; these rewrites keep the meaning.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"\s*/>#<attr name="\1"/>#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"\s*/>#<attr name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
# Every id name used anywhere, declared once, so forward @id references resolve in aapt1.
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$root/src/main/res" "$x"/*/res 2>/dev/null \
    | sed -E 's#@\+?id/##' | sort -u | while read -r n; do
      grep -q "name=\"$n\"" "$root/src/main/res/values/ids.xml" 2>/dev/null || echo "<item type=\"id\" name=\"$n\"/>"
    done
  echo '</resources>'
} > "$x/ids/values/ids.xml"
res_args+=(-S "$x/ids")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.evvivan.qrbarcodereader.qrgenerator$' | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" \
  --extra-packages "$extra" -J "$r" -F "$out/resources.ap_"
cfg="$out/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.evvivan.qrbarcodereader.qrgenerator
CFG
