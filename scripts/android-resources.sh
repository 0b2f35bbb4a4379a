#!/usr/bin/env bash
# Puts the AARs on the class paths and makes R and resources.ap_ with Debian's aapt (run by Maven at generate-sources).
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
mkdir -p $t/classes $t/test-classes/com/android/tools $t/aars/unpacked $t/generated-sources/r
res_args=() packages=(com.fenretix.sdk.wepay com.welmebex.wepay com.zallevel.common)
unpack() { # aar, class folder, "res" when its resources go into R
  local aar=$1 out=$t/aars/unpacked/$(basename "$1" .aar)
  if [ ! -d "$out" ]; then
    mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    for jar in "$out"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true; done
    # this aapt rejects format= on android: attributes inside declare-styleable
    [ -d "$out/res/values" ] && sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g' "$out"/res/values/values.xml
  fi
  if [ "${3:-}" = res ] && [ -d "$out/res" ] && [ -n "$(ls "$out/res")" ]; then
    res_args+=(-S "$out/res")
    packages+=("$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
}
for aar in $t/aars/main/*.aar; do unpack "$aar" $t/classes res; done
for aar in $t/aars/provided/*.aar; do [ -f "$aar" ] && unpack "$aar" $t/classes; done
for aar in $t/aars/test/*.aar; do [ -e "$t/aars/main/$(basename "$aar")" ] || unpack "$aar" $t/test-classes; done
mkdir -p src/main/assets
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.minelin.wahu | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$(realpath $t)/resources.ap_
android_custom_package=com.minelin.wahu
PROPS
