#!/usr/bin/env bash
# Called by Maven (generate-sources): opens the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes on the class path, and runs aapt to make R and the resource apk
# that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-open $T/generated-sources/r
mkdir -p $T/aar-open $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

res_args=()
packages=()
for scope in main test; do
  [ $scope = main ] && classes=$T/classes || classes=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    # The test folder holds every AAR; those of the main code are open already.
    [ $scope = test ] && [ -f $T/aar/main/$(basename "$aar") ] && continue
    dir=$T/aar-open/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $classes
    done
    if [ $scope = main ] && [ -d "$dir/res" ]; then
      # aapt1 does not read three forms that newer AARs use.
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
      res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      # androidx.cardview's R is one of the project's own sources.
      [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
    fi
  done
done

aapt package -f -m --auto-add-overlay -I $FRAMEWORK -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -A src/main/assets -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.elnonix.kingscupcast
EOF
