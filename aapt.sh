# Unpacks each AAR's classes into target/classes and compiles all resources with aapt into the app's R
# (com.meizu.wearable.mstore.R) and the app-manager's (com.meizu.flyme.appstore.appmanager.R).
set -e
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
for a in target/test-aar/*.aar; do unzip -p "$a" classes.jar > target/test-aar/classes.jar && unzip -qo target/test-aar/classes.jar -d target/test-classes -x 'META-INF/*' || true; done
res="-S src/main/res"; pkgs=":com.meizu.flyme.appstore.appmanager"
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*' || true
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
[ -d src/main/assets ] && res="$res -A src/main/assets"
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml $res \
  ${pkgs:+--extra-packages ${pkgs#:}} -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_resource_apk=%s/target/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\n' "$PWD" "$PWD" \
  > target/test-classes/com/android/tools/test_config.properties
