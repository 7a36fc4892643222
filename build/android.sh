#!/usr/bin/env bash
# Android build step, run by Maven (exec-maven-plugin) in generate-sources, from the project root.
# 1. Unpacks the AARs that maven-dependency-plugin copied into target/aar: their jars go into
#    target/classes (library AARs) or target/aar/test-classes, which surefire adds to the test class
#    path (the androidx.test AARs that Robolectric brings).
# 2. Compiles src/main/res with the libraries' res through Debian's aapt into R.java for the app
#    and every library package, and into target/resources.ap_.
# 3. Points Robolectric at those resources (com/android/tools/test_config.properties).
set -euo pipefail
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install aapt android-framework-res"; exit 1; }
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar/x"

res_args=() packages=()
unpack() { # $1 = folder of copied AARs, $2 = where their classes go
    local aar dir jar
    [ -d "$1" ] || return 0
    for aar in $(find "$1" -name '*.aar' | sort); do
        dir=$T/aar/x/$(dirname "${aar#$1/}" | tr / .)  # group.artifact.version: names alone collide
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                # exit 11: the jar held nothing but META-INF
                [ -f "$jar" ] && { unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; }
            done
        fi
        if [ "$2" = "$T/classes" ]; then
            if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/aar/test-classes"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.fenmemex.medremindplus
PROPS
