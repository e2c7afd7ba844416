#!/usr/bin/env bash
# Puts the AARs that Maven copied to target/aar to use: each is unpacked, its classes join the class
# path (androidx.test's, the tests' only), and aapt makes R and the compiled resources from
# the app's resources and theirs.
set -euo pipefail
cd "$(dirname "$0")/target"
res=() pkgs=()
for f in aar/*.aar; do
  d=${f%.aar}
  mkdir -p "$d" && (cd "$d" && jar xf "../${f#aar/}")
  case $d in aar/androidx.test.*) out=test-classes ;; *) out=classes ;; esac
  mkdir -p $out && (cd $out && jar xf "../$d/classes.jar")
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
mkdir -p generated-sources/r assets
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
