#!/bin/bash
# Unpacks the library AARs onto the class paths and links the app's resources with Debian's aapt:
# R for the app and each library with resources, and target/resources.ap_ for Robolectric.
set -e
target=$1
res=() packages=()
for kind in main test; do
    classes=$target/classes; [ $kind = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$target"/aar/$kind/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -qqo "$jar" -x 'META-INF/*' -d "$classes" || [ $? = 11 ]; }
        done
        if [ $kind = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
    -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
