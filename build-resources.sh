#!/bin/bash
# Unpacks the AARs in target/aar (their classes into target/classes) and compiles the app's
# resources with theirs: R sources and the .ap_ that Robolectric loads.
set -e
cd target
res=(-S ../src/main/res) packages=com.privivio.unitedpetroleum
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'
  if [ -d "$dir/res" ]; then
    # Debian's aapt reads ids declared as <item type="id">, not as <id>.
    sed -i 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#g' "$dir"/res/values/*.xml 2>/dev/null || true
    res+=(-S "$dir/res")
  fi
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J generated-sources/r -F resources.ap_
echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
