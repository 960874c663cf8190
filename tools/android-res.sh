#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the classes of the AARs that Maven copied
# to target/aar/{main,test} into target/classes and target/test-classes, then lets Debian's aapt
# make R.java (the manifest package and every package whose R is used) and the resource APK, and
# writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
base=$1 out=$2 extra=$3
framework=/usr/share/android-framework-res/framework-res.apk
work=$out/aar/unpacked
rm -rf "$work" && mkdir -p "$work" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=() pkgs=("$extra")
for scope in main test; do
  dest=$out/classes; [ $scope = test ] && dest=$out/test-classes
  for aar in "$out/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$work/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    # Kotlin finds an AAR's top-level functions through its META-INF/*.kotlin_module.
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null && unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || true
    if [ $scope = main ]; then
      # Debian's aapt knows <item type="id"> but not the short <id> tag that newer AARs use.
      [ -d "$dir/res" ] && res+=(-S "$dir/res") && sed -i 's/<id name=/<item type="id" name=/' "$dir"/res/values*/*.xml 2>/dev/null || true
      pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done
# The app's assets, and the Flutter assets that the example host plays the Dart side with.
assets=$out/assets
rm -rf "$assets" && mkdir -p "$assets"
cp -r "$base/src/main/assets/." "$assets/" 2>/dev/null || true
cp -r "$base/example/assets/." "$assets/" 2>/dev/null || true
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$assets" -I "$framework" -J "$out/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
package=$(grep -o 'package="[^"]*"' "$base/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$out/resources.ap_
android_custom_package=$package
PROPS
