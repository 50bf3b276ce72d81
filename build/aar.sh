#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (main and test), then runs Debian's aapt over the app's
# resources and every library's: it writes R for the app and for each library package, and the resources
# APK (target/resources.ap_) that Robolectric reads.
# Usage: build/aar.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
res_dirs=()
packages=()
# these libraries' R stand in src/main/java (first commit): aapt must not write a second one
own_r=" androidx.cardview androidx.lifecycle.process androidx.savedstate.ktx "

unpack() { # <aar> <classes dir>
    local aar=$1 classes=$2 name dir
    name=$(basename "$aar" .aar)
    dir=$target/aar-x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # a library built on the old support library is pointed at AndroidX (build/Jetify.java)
        if unzip -p "$dir/classes.jar" | grep -a -c -E 'android/support/(annotation|design|v7|v4/(view|widget|content|app/Fragment))' > /dev/null; then
            java -cp "$target/jetifier/*" build/Jetify.java "$dir/classes.jar" "$dir/classes-x.jar"
            mv "$dir/classes-x.jar" "$dir/classes.jar"
        fi
        # aapt 10 reads neither <id name=> nor format= on android: attrs, and wants @+id outside values/
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's/<id name=/<item type="id" name=/g' \
                -e 's/\(<attr name="android:[A-Za-z]*"\) format="[a-z|]*"/\1/g' \
                -e 's/<attr format="[a-z|]*" \(name="android:\)/<attr \1/g' {} +
            find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
        fi
    fi
    mkdir -p "$classes"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes" || [ $? -eq 1 ]; fi
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        local package
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        case "$own_r" in *" $package "*) ;; *) packages+=("$package") ;; esac
    fi
}

for aar in "$target"/aar/main/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$target/classes"
done
for aar in "$target"/aar/test/*.aar; do
    [ -f "$aar" ] && [ ! -f "$target/aar/main/$(basename "$aar")" ] && unpack "$aar" "$target/test-aar-classes"
done

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    "${assets[@]}" --extra-packages "$extra" -I "$framework" -F "$target/resources.ap_"
