#!/usr/bin/env bash
# Build step (Maven runs it in generate-sources with the AARs' paths, colon-separated): unpacks
# each AAR, puts its classes on the class path, rewrites its res/ for Debian's aapt 1 and has
# aapt make R for the app and each library package, and target/resources.ap_ for Robolectric.
set -e
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=() packages=()
IFS=: read -ra aars <<< "$1"
for aar in "${aars[@]}"; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  case $d in */monitor-*|*/espresso-idling-resource-*) classes=$t/test-classes ;; *) classes=$t/classes ;; esac
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $classes
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
  [ -d "$d/res" ] || continue
  rm -rf "$d"/res/*-v[3-9][0-9]
  find "$d/res" -name '*.xml' -exec sed -i -E -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="\1">\2<\/item>/g' \
    -e 's/(<attr name="android:[^"]+") format="[^"]*"/\1/g' -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
  find "$d/res" -path '*/values*' -prune -o -name '*.xml' -exec sed -i 's/="@id\//="@+id\//g' {} +
  res+=(-S "$d/res")
done
IFS=:
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "${packages[*]}" -F $t/resources.ap_
