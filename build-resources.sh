#!/usr/bin/env bash
# Unpacks the AARs fetched into target/aars, links the app's resources with Debian's aapt
# and writes the config through which Robolectric loads them.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-res $t/gen && mkdir -p $t/aar-res $t/gen $t/classes $t/test-classes/com/android/tools
res=() packages=()
for f in $t/aars/*; do
  name=$(basename "$f" | sed 's/\.[^.]*$//')
  if [[ $f == *.jar ]]; then unzip -qo "$f" -d $t/classes; continue; fi
  d=$t/aar-res/$name && mkdir -p "$d" && unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  if [ -d "$d/res" ]; then
    # Debian's aapt 1 reads neither <id name=...> nor the API 31 attribute android:lStar.
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/gen \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# R.java of the app is written by hand: it must name the ids that aapt gave.
app=$t/gen/com/meltetro/mobile/R.java
sed -n 's/.*int \([A-Za-z_0-9]*\) = \(0x7f[0-9a-f]*\);/\1=\2;/p' src/main/java/com/meltetro/mobile/R.java |
while read -r entry; do
  grep -q " $entry" $app || { echo "aapt did not give R.java's $entry" >&2; exit 1; }
done
rm $app
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
cat > $t/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.meltetro.mobile
CONF
