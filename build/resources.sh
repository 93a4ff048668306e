#!/bin/sh
# Links src/main/res with the AARs' resources against Debian's framework resources (API 29),
# and writes R for this project's packages and for each AAR's package into the sources.
# usage: resources.sh BASEDIR BUILD_DIR SOURCES_DIR FRAMEWORK_RES
set -e
base=$1 build=$2 sources=$3 framework=$4
work=$build/res-link
rm -rf "$work" && mkdir -p "$work/flat"
packages=com.adyen.checkout.dropin
for aar in "$build"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$work/$name" 2>/dev/null || true
  [ -d "$work/$name/res" ] || continue
  # API 31's android:lStar is not in the API 29 framework
  find "$work/$name/res" -name '*.xml' -exec sed -i '/android:lStar/d' {} +
  aapt2 compile --dir "$work/$name/res" -o "$work/flat/$name.zip"
  packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -1)
done
aapt2 compile --dir "$base/src/main/res" -o "$work/flat/app.zip"
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  --extra-packages "$packages" --java "$sources" -o "$build/resources.apk" "$work"/flat/*.zip
