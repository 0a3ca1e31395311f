#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes into the class folders, res/ handed to aapt)
# and makes R for the app and for each AAR package with resources, plus target/resources.ap_.
# Called by Maven in generate-sources: resources.sh <basedir> <target>
set -euo pipefail
base=$1; target=$2
gen=$target/generated-sources/r; unpacked=$target/aar
rm -rf "$gen" "$unpacked"; mkdir -p "$gen" "$unpacked" "$target/classes" "$target/test-classes" "$base/src/main/assets"
args=(); packages=()
unpack() { # aar, class folder
  local aar=$1 dir=$unpacked/$(basename "$1" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qq -o "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? = 11 ]; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$target"/aars/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars-test/*.aar; do [ -f "$aar" ] && unzip -q -o "$aar" classes.jar -d "$unpacked/test" && { unzip -qq -o "$unpacked/test/classes.jar" -x "META-INF/*" -d "$target/test-classes" 2>/dev/null || [ $? = 11 ]; }; done
extra=$(IFS=:; echo "${packages[*]}:com.baidu.facemoji.input")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${args[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -F "$target/resources.ap_"
