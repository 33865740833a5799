#!/usr/bin/env bash
# Called by the Maven build at generate-sources (see pom.xml):
#  1. unpacks each AAR that Maven copied to target/aar/{main,test} and puts its classes on the
#     class path (main AARs into target/classes, test AARs into target/test-classes);
#  2. compiles src/main/res with the AARs' res folders into R classes and target/resources.ap_
#     with Debian's aapt;
#  3. writes the test config that tells Robolectric where the manifest and resources are.
set -euo pipefail
base=$1
target=$2
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

for scope in main test; do
    [ "$scope" = main ] && out=$target/classes || out=$target/test-classes
    find "$target/aar/$scope" -name '*.aar' 2>/dev/null | sort | while read -r aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        find "$dir" \( -name classes.jar -o -path '*/libs/*.jar' \) | while read -r jar; do
            unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
        done
    done
done

res_args=()
for res in $(find "$target/aar/main" -type d -name res -path '*/res' | sort); do
    [ -n "$(ls -A "$res")" ] && res_args+=(-S "$res")
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:com.android.databinding.library:com.android.databinding.library.baseAdapters \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.talvovio
CONF
