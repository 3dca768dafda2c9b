#!/usr/bin/env bash
# Run by Maven (initialize): unpacks the AARs that maven-dependency-plugin copied to target/aar,
# puts their classes into target/classes, links the app's and every AAR's res with Debian's aapt
# into target/resources.ap_, writes the R classes and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
GEN=$T/generated-sources/aapt
STAMP=$T/aapt.stamp
if [ -f "$STAMP" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml pom.xml build -newer "$STAMP" | head -1)" ]; then
  exit 0
fi
rm -rf "$T/aar-x" "$GEN"
mkdir -p "$T/aar-x" "$GEN" "$T/classes/com/android/tools"
RES=()
for aar in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
  done
  [ -d "$d/res" ] || continue
  rm -rf "$d"/res/*-v3[0-9] "$d"/res/*-v3[0-9]-*
  find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/(<attr name="android:[A-Za-z]+") format="[a-z|]+"/\1/g' \
    -e 's/<attr format="[a-z|]+" (name="android:[A-Za-z]+")/<attr \1/g' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' \
    -e 's/"@id\//"@+id\//g' \
    -e 's/<dimen name="([^"]+)">(-?[0-9.]+)<\/dimen>/<item type="dimen" format="float" name="\1">\2<\/item>/g' \
    -e 's/<dimen name="([^"]+)">(-?[0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="\1">\2<\/item>/g'
  RES+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${RES[@]}" -J "$GEN" --extra-packages ui -F "$T/resources.ap_"
APP=$GEN/com/seltaria/easyrecipes/R.java
sed -i 's/public static final class/public static class/' "$APP"
# A small R for each library, whose inner classes extend the app's R (where every id lives).
for d in "$T"/aar-x/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ ! -f "$GEN/${pkg//.//}/R.java" ] || continue
  mkdir -p "$GEN/${pkg//.//}"
  { echo "package $pkg; public final class R {"
    cut -d' ' -f2 "$d/R.txt" | sort -u | sed 's/.*/public static final class & extends com.seltaria.easyrecipes.R.& {}/'
    echo "}"; } > "$GEN/${pkg//.//}/R.java"
done
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.seltaria.easyrecipes
EOF
touch "$STAMP"
