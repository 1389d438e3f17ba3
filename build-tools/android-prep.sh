#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after dependency:copy-dependencies has
# copied every AAR to target/aars/{main,test}/<groupId>.<artifactId>.aar. It
#  0. unpacks each AAR into target/aars/{main,test}/<name>/ and patches library resources for aapt v1;
#  1. puts the AARs' classes on the class paths: unpacks every main AAR's classes.jar (+ libs/*.jar) into
#     target/classes and every test-only AAR's into target/test-classes (Maven itself puts no AAR on a class path);
#  2. runs Debian's aapt (v1) over src/main/res + every AAR's res/: R.java for the app package and for every
#     library package (into the compiled source root), and a resources apk for Robolectric;
#     then makes the view binding classes of the app's layouts (build-tools/ViewBindingGen.java) beside R.java;
#  3. writes com/android/tools/test_config.properties (read by Robolectric 4.18.1) into target/test-classes.
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?build directory}; APP_PKG=${3:?app package}; RDIR=${4:?R.java output (a compiled source root)}
AARS="$OUT/aars"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "android-prep: needs Debian's aapt + android-framework-res (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
shopt -s nullglob

# 0. unpack the AARs (jar = the JDK's tool, always there with Maven)
for f in "$AARS"/main/*.aar "$AARS"/test/*.aar; do
  d="${f%.aar}"; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
done
# make newer AAR resources (built for aapt2) palatable to aapt v1 (patches the unpacked copies only):
#   <id name="x"/>                        -> <item type="id" name="x"/>   (aapt2-only syntax)
#   <attr format="..." name="android:y"/> -> <attr name="android:y"/>     (v1: "has already been defined")
#   "@id/x" in layouts/xml/menus          -> "@+id/x"                     (v1 rejects forward id references)
for v in "$AARS"/main/*/res/values*/*.xml; do
  sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' "$v"
done
for v in "$AARS"/main/*/res/*/*.xml; do
  case "$v" in */res/values*) continue;; esac
  sed -i -E 's#"@id/#"@+id/#g' "$v"
done

# 1. AAR classes
merge_jars() { # $1 = aar dir, $2 = destination dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$j")
  done
  rm -rf "$2/META-INF/MANIFEST.MF" "$2/module-info.class"
}
mkdir -p "$OUT/classes" "$OUT/test-classes/com/android/tools" "$RDIR"
for d in "$AARS"/main/*/; do merge_jars "$d" "$OUT/classes"; done
for d in "$AARS"/test/*/; do
  [ -d "$AARS/main/$(basename "$d")" ] || merge_jars "$d" "$OUT/test-classes"
done

# 2. aapt: app res first (highest priority), then library res; R for app + all library packages
S_ARGS=()
[ -d "$BASE/src/main/res" ] && S_ARGS+=(-S "$BASE/src/main/res")
PKGS=()
for d in "$AARS"/main/*/; do
  [ -d "$d/res" ] && S_ARGS+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -v "^$APP_PKG\$" | sort -u | paste -sd: -)
A_ARGS=()
[ -d "$BASE/src/main/assets" ] && A_ARGS+=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${S_ARGS[@]}" "${A_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$RDIR" -F "$OUT/resources.ap_"
java "$BASE/build-tools/ViewBindingGen.java" "$BASE/src/main/res/layout" "$RDIR" "$APP_PKG"

# 3. Robolectric build-system API properties (read by 4.18.1's DefaultManifestFactory)
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-prep: $(ls -d "$AARS"/main/*/ | wc -l) main AARs, R for $APP_PKG + $(echo "$EXTRA" | tr ':' '\n' | grep -c .) library packages"
