#!/usr/bin/env bash
# Turns the project's AAR dependencies into something Maven and Robolectric can use:
#  1. unzips every AAR listed by maven-dependency-plugin:build-classpath (target/aar/*.txt),
#  2. extracts classes.jar and libs/*.jar into target/classes (main AARs) or target/test-classes
#     (test-only AARs such as androidx.test:monitor), so javac, kotlinc and surefire see them,
#  3. rewrites the few AAR resource constructs that aapt v1 cannot read (see fix_res below),
#  4. runs aapt v1 against the API 29 framework-res.apk: the app's R.java plus one R.java per
#     library package (--extra-packages) and the resource apk that Robolectric loads.
# Usage: android-res.sh <basedir> <build-dir> <app-package>
set -euo pipefail
basedir=$1; build=$2; app_pkg=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }

exploded=$build/aar/exploded
rm -rf "$exploded"; mkdir -p "$exploded" "$build/classes" "$build/test-classes"

# classpath files hold ':'-separated paths in Maven's resolution order (dependents first)
read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t main_aars < <(read_list "$build/aar/main.txt")
mapfile -t all_aars  < <(read_list "$build/aar/test.txt")

JDK_BIN=${JAVA_HOME:+$JAVA_HOME/bin/}
extract() { # $1 = zip, $2 = destination directory; unzip(1) if installed, else the JDK's jar tool
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && "${JDK_BIN}jar" xf "$1"); fi
}

fix_res() { # aapt v1 (Android 10) rejects some things that aapt2-built AARs contain
  local res=$1
  # <id name="x"/>  ->  <item name="x" type="id"/>   (lifecycle 2.3+, savedstate 1.1+)
  # <attr format=".." name="android:x"/> inside declare-styleable -> no format (constraintlayout 2)
  # <dimen name="x">30%</dimen> -> fraction item (material 1.6)
  find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  # "@id/x" used before any "@+id/x" (material layouts): make every layout reference declaring
  find "$res" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
}

res_args=(); pkgs=()
declare -A seen main_set
for a in "${main_aars[@]}"; do main_set[$a]=1; done
for aar in "${all_aars[@]}"; do
  name=$(basename "$aar" .aar)
  [ -n "${seen[$name]:-}" ] && continue; seen[$name]=1
  dir=$exploded/$name
  extract "$aar" "$dir"
  if [ -n "${main_set[$aar]:-}" ]; then dest=$build/classes; else dest=$build/test-classes; fi
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && extract "$j" "$dest"
  done
  rm -rf "$dest/META-INF/MANIFEST.MF"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    fix_res "$dir/res"; res_args+=(-S "$dir/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
done
# the application id of the manifest gets an R of its own too (the code imports it beside the app's)
p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$basedir/src/main/AndroidManifest.xml" | head -1)
[ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

gen=$build/generated-sources/r; out=$build/robolectric   # R.java is kept there for reference only
rm -rf "$gen" "$out"; mkdir -p "$gen" "$out/assets"
# merged assets: libraries' first, the app's last so that it wins
for a in "${all_aars[@]}"; do d=$exploded/$(basename "$a" .aar)/assets; [ -d "$d" ] && cp -r "$d/." "$out/assets/"; done
[ -d "$basedir/src/main/assets" ] && cp -r "$basedir/src/main/assets/." "$out/assets/"
app_res=(); [ -d "$basedir/src/main/res" ] && app_res=(-S "$basedir/src/main/res")
assets=(); [ -n "$(ls -A "$out/assets")" ] && assets=(-A "$out/assets")
# the first -S wins: app, then libraries in resolution order; later ones are overlays
aapt package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" -I "$FRAMEWORK_RES" \
  "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  --custom-package "$app_pkg" ${extra:+--extra-packages "$extra"} \
  -J "$gen" -F "$out/resources.ap_"
# Compile the R classes here, once, straight into target/classes: as sources, 48 R.java files of
# ~2 MB each cost kapt and javac about a minute per build. Kotlin, javac and kapt read them there.
find "$gen" -name R.java > "$build/aar/r-sources.txt"
"${JDK_BIN}javac" -nowarn -proc:none -g:none --release 17 -encoding UTF-8 -d "$build/classes" @"$build/aar/r-sources.txt"
echo "android-res: ${#all_aars[@]} AARs, $(( ${#res_args[@]} / 2 )) res dirs, R for $app_pkg + ${#pkgs[@]} library packages"
