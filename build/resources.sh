#!/bin/bash
# Part of the Maven build (generate-sources): puts every unpacked AAR's classes on the class path,
# compiles the app's and the AARs' resources with aapt into sex.R, each AAR package's R and the
# resource APK, and writes the config through which Robolectric finds them.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for file in $T/aar/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -q -o "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -q -o "$aar/classes.jar" -d $T/classes
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes; done
  # the old support library is there for its classes; its resources clash with androidx's
  if [[ $aar != */com.android.support.* ]] && [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # aapt v1 reads <id name=".."/> only as an item
    grep -rl '<id name=' "$aar/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package sex --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
# the backend replacement's key, which the tests' JVM also trusts
[ -f $T/stub-keystore.p12 ] || keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=api.sampleapp.example -ext san=dns:api.sampleapp.example -storetype PKCS12 \
  -keystore $T/stub-keystore.p12 -storepass changeit -keypass changeit
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=sex
P
