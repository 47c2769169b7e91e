#!/usr/bin/env bash
# Makes the app's resources with Debian's aapt (v1): the resource apk Robolectric reads, R.java for the app's
# packages and for every library with resources, and merges the AARs' classes into this module's classes.
# Arguments: the module's build directory (the AARs are copied to its aar-files/) and the app's src/main.
set -euo pipefail
target=$1
main=$2
aars=$target/aars
# Nothing to do when the resource apk is newer than the app's res, its manifest and the AARs.
if [ -f "$target/resources.ap_" ] && [ -z "$(find "$main/res" "$main/AndroidManifest.xml" "$target/aar-files" \
    -newer "$target/resources.ap_" | head -n 1)" ]; then
  exit 0
fi
rm -rf "$aars"
mkdir -p "$aars"
for file in "$target"/aar-files/*.aar; do
  unzip -q -o "$file" -d "$aars/$(basename "$file" .aar)"
done
framework=/usr/share/android-framework-res/framework-res.apk

# aapt v1 is stricter than aapt2: materialdrawer's layouts refer forward to ids with @id/, and one of its
# dimens has no unit. Mend them in the unpacked copy.
drawer=$(ls -d "$aars"/materialdrawer*)
sed -i 's#"@id/#"@+id/#g' "$drawer"/res/layout*/*.xml
sed -i 's#<dimen name="material_drawer_selected_background_alpha">\([0-9.]*\)</dimen>#<item name="material_drawer_selected_background_alpha" type="dimen" format="float">\1</item>#' \
  "$drawer"/res/values/values.xml

# Some libraries' values declare ids with aapt2's <id> tag, which aapt v1 reads as <item type="id">.
sed -i 's#<id name=#<item type="id" name=#g' "$aars"/*/res/values/values.xml 2>/dev/null || true

res=(-S "$main/res")
packages=ua.lanlador.tv.core
mkdir -p "$target/classes"
for aar in "$aars"/*/; do
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  fi
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
done

gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$packages"

config=$target/classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$(realpath "$main/AndroidManifest.xml")
android_resource_apk=$(realpath "$target/resources.ap_")
android_custom_package=ru.lanlador.tv
PROPS
