#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars (their classes go to
# target/classes), builds the bundled station database from its SQL text, runs aapt for R and the
# resource apk, and writes the file by which Robolectric finds the app's resources.
set -euo pipefail
T=${1:-target}
S=() P=()
for f in $T/aars/*.aar; do
    d=${f%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    [ -d "$d/res" ] && S+=(-S "$d/res")
    [ -s "$d/R.txt" ] && P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
rm -rf $T/generated-sources/r
mkdir -p $T/assets $T/generated-sources/r $T/test-classes/com/android/tools
rm -f $T/assets/malaysia.data
sqlite3 $T/assets/malaysia.data < src/main/sql/malaysia.sql
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
    --extra-packages "$(IFS=:; echo "${P[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
    -m -J $T/generated-sources/r -F $T/resources.ap_ -A $T/assets
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.bradetia.my.stationalert
END
