#!/usr/bin/env bash
# Unpacks the AARs and the apklib that Maven copied to target/aar, puts their classes on the
# class path (target/classes) and makes R for the app and for each library with aapt.
set -euo pipefail
T=target
rm -rf "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=(com.yalantis.phoenix me.nereo.multi_image_selector)
for f in "$T"/aar/*.aar "$T"/aar/*.apklib; do
    [ -e "$f" ] || continue
    d="${f%.*}"
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$f" -d "$d"
        # an apklib brings sources and res only; its libs/ holds an old support-v4
        [ "${f##*.}" = aar ] && for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*'
        done
    fi
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -F "$T/resources.ap_" --extra-packages "$extra"
