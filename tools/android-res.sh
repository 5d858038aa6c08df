#!/usr/bin/env bash
# Android part of the Maven build (BUILD-NOTES.md): unpacks the AARs that Maven copied to target/aar, puts
# their classes on the class path, links the app's and the libraries' resources with Debian's aapt (R for
# every package, and the resources apk that Robolectric reads), then compiles R and the protocol classes.
set -euo pipefail
cp="$1"
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar/unpacked $t/generated-sources/r
mkdir -p $t/aar/unpacked $t/classes $t/test-classes $t/generated-sources/r
res_args=()
pkgs=()
for scope in main test; do
  for aar in $t/aar/$scope/*.aar; do
    n=$(basename "$aar" .aar)
    [ $scope = test ] && [ -f $t/aar/main/$n.aar ] && continue
    d=$t/aar/unpacked/$n
    out=$t/classes
    [ $scope = test ] && out=$t/test-classes
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    if [ $scope = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # what Debian's aapt v1 can't read in newer library XML
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name="\([^"]*\)"[ ]*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
      res_args+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I $framework -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
javac -J-Xmx3g -nowarn -encoding UTF-8 -source 8 -target 8 -Xlint:-options -d $t/classes -cp "$cp" \
  $(find $t/generated-sources/r $t/generated-sources/protobuf/java -name '*.java' 2>/dev/null)
# where Robolectric finds the manifest and the linked resources
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.zenbeto.ngdes
PROPS
