#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied into target/aar-files (classes to the class path,
# res/ to aapt) and runs Debian's aapt to make the R classes and the resource apk Robolectric reads.
# Called by pom.xml (maven-antrun-plugin, generate-sources): android-resources.sh BASEDIR
set -euo pipefail
base=$1
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aar
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/aar-extra-res/values" "$target/generated-sources/r"

for file in "$target"/aar-files/*.aar "$target"/aar-test-files/*.aar; do
  [ -e "$file" ] || continue
  name=$(basename "$file" .aar)
  out=$aars/$name
  classes=$target/classes
  case "$file" in */aar-test-files/*) classes=$target/test-classes ;; esac
  [ -e "$out/.unpacked" ] && continue
  rm -rf "$out"; mkdir -p "$out"
  unzip -qo "$file" -d "$out"
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"
  done
  if [ -d "$out/res" ]; then
    # aapt 1 rejects a few forms that newer AAR resources use; rewrite them in the unpacked copy.
    find "$out/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
  fi
  touch "$out/.unpacked"
done

# Forward @id/ references in library layouts: declare every id the libraries' R.txt files name.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  cat "$aars"/*/R.txt 2>/dev/null | awk '$1 == "int" && $2 == "id" { print "  <item type=\"id\" name=\"" $3 "\"/>" }' | sort -u
  echo '</resources>'
} > "$target/aar-extra-res/values/aar_ids.xml"

resdirs=(-S "$base/src/main/res" -S "$target/aar-extra-res")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
packages=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${resdirs[@]}" "${assets[@]}" -J "$target/generated-sources/r" \
  --extra-packages "$extra" --output-text-symbols "$target" -F "$target/resources.ap_"
