#!/usr/bin/env bash
# Non-Maven part of the Android build, run by maven-antrun-plugin in generate-sources
# after maven-dependency-plugin listed the resolved AAR files in target/aar-{main,test}.txt.
#  1. unzip each AAR into target/aars/{main,test}/<NNN>-<artifact-version>/
#  2. put each AAR's classes.jar (and libs/*.jar) classes into target/classes (main)
#     or target/test-classes (test) - Maven puts no AAR on a class path by itself;
#  3. run Debian's aapt (v1) over the app's res + every main AAR's res/:
#     R.java for the app package AND every AAR package (--extra-packages) into
#     target/generated-sources/r, and target/android/resources.ap_ for Robolectric.
# usage: android-prepare.sh <project basedir> <build directory> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; framework=${3:-/usr/share/android-framework-res/framework-res.apk}
aapt=${AAPT:-aapt}
command -v "$aapt" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "missing $framework: apt-get install android-framework-res" >&2; exit 1; }

# unzip_to ZIP DIR [pattern-to-delete-afterwards...]
unzip_to() {
  local zip=$1 dir=$2; shift 2
  mkdir -p "$dir"
  if [ -z "${FORCE_JAR:-}" ] && command -v unzip >/dev/null; then
    unzip -q -o "$zip" -d "$dir"
  else  # the JDK's jar tool is always there (slower: one JVM per archive)
    (cd "$dir" && jar xf "$(realpath "$zip")")
  fi
  local pat
  for pat in "$@"; do rm -f "$dir"/$pat; done
}

for set in main test; do
  list=$target/aar-$set.txt; dst=$target/aars/$set
  rm -rf "$dst"; mkdir -p "$dst"
  [ "$set" = main ] && classes=$target/classes || classes=$target/test-classes
  mkdir -p "$classes"
  [ -s "$list" ] || continue
  n=0
  # the list is a class path: AAR files in the local repository, ':'-separated
  while IFS= read -r aar || [ -n "$aar" ]; do   # the list has no final newline
    [ -f "$aar" ] || continue
    n=$((n+1)); d=$dst/$(printf '%03d' $n)-$(basename "$aar" .aar)
    unzip_to "$aar" "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip_to "$jar" "$classes" 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA'
    done
  done < <(tr ':' '\n' < "$list")
done

# aapt 1 cannot read two things AGP's (aapt2-era) resource merger writes into AAR values files:
#  <id name="x"/> (aapt 1 wants <item type="id" name="x"/>), and a format on a framework
#  attribute inside declare-styleable (<attr format="float" name="android:alpha"/>:
#  "Attribute android:alpha has already been defined"). Rewrite both, meaning unchanged.
find "$target/aars/main" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'

gen=$target/generated-sources/r
out=$target/android
rm -rf "$gen"; mkdir -p "$gen" "$out/assets"

manifest_pkg() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -1; }
app_pkg=$(manifest_pkg "$base/src/main/AndroidManifest.xml")
res_args=(-S "$base/src/main/res")          # the first -S wins over the overlays after it
pkgs=()
for d in "$target"/aars/main/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(manifest_pkg "$d/AndroidManifest.xml")
  [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "${d%/}/res"); fi
done
r_pkg=com.snail.main   # the code's R package (the manifest names the application id)
pkgs+=(app app.core com.snail)   # R packages the code imports besides com.snail.main
extra=$( ( [ ${#pkgs[@]} -gt 0 ] && printf '%s\n' "${pkgs[@]}" ) | LC_ALL=C sort -u | paste -sd: - || true)
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")

echo "aapt: ${#res_args[@]} res args, extra packages: $extra"
"$aapt" package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" \
  -J "$gen" --custom-package "$r_pkg" \
  -F "$out/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
