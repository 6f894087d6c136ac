#!/bin/sh
# Prepares an Android app for a plain-JVM (Robolectric) Maven build. Called by Maven
# (maven-antrun-plugin, phase generate-sources) after maven-dependency-plugin has copied
# all AAR dependencies to target/aar-files. Needs: sh, unzip, aapt (Debian package aapt),
# /usr/share/android-framework-res/framework-res.apk (Debian package android-framework-res).
#   1. unpack every AAR to target/aar/<name>/ and its classes.jar (+ libs/*.jar) into
#      target/classes, so javac and surefire see the library bytecode;
#   2. aapt: R.java for the app AND every AAR package (--extra-packages) + resources.apk;
#   3. write com/android/tools/test_config.properties for Robolectric.
set -eu
BASE=$1; TARGET=$2; PKG=$3; FRAMEWORK=$4
AAR_FILES=$TARGET/aar-files
AAR_DIR=$TARGET/aar
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes
R_DIR=$TARGET/generated-sources/r
APK=$TARGET/resources.apk

rm -rf "$AAR_DIR" "$R_DIR"
mkdir -p "$AAR_DIR" "$CLASSES" "$R_DIR" "$TEST_CLASSES/com/android/tools"

RES_ARGS=""
PACKAGES=""
for aar in "$AAR_FILES"/*.aar; do
  d="$AAR_DIR/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$CLASSES"; fi
  done
  [ -d "$d/res" ] && RES_ARGS="$RES_ARGS -S $d/res"
  p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && PACKAGES="$PACKAGES:$p"
done

# --- make AAR resources digestible for aapt v1 + API-29 framework-res -------------
# a) drop resource dirs for API >= 30 (they use attrs such as android:lStar that the
#    API-29 framework-res does not know); defaults in the base dirs are used instead
find "$AAR_DIR" -path '*/res/*' -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -prune -exec rm -rf {} +
# b) aapt2-only syntax and API-30+ attr references in values files
MACROS="$TARGET/aapt-macros.sed"
grep -ho '<macro name="[^"]*">[^<]*</macro>' "$AAR_DIR"/*/res/values*/*.xml 2>/dev/null \
  | sed 's|<macro name="\([^"]*\)">\([^<]*\)</macro>|s#@macro/\1\\([<"]\\)#\2\\1#g|' > "$MACROS" || true
grep -rlZ --include='*.xml' -e '"@id/' -e '<id name=' -e '<macro ' -e '@macro/' -e '%</dimen>' \
    -e 'android:lStar' -e '<attr format="[^"]*" name="android:' "$AAR_DIR" \
  | xargs -0 -r sed -i \
      -e 's|"@id/|"@+id/|g' \
      -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
      -e '/<macro name=/d' \
      -e 's|<dimen name="\([^"]*\)">\([^<]*%\)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g' \
      -e 's|<attr name="android:lStar"[[:space:]]*/>|<attr name="android_lStar" format="float"/>|' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
      -f "$MACROS" -f "$MACROS" -f "$MACROS"

ASSETS=""
[ -d "$BASE/src/main/assets" ] && ASSETS="-A $BASE/src/main/assets"

# app res first = highest priority; AAR res dirs are overlays (--auto-add-overlay)
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  $ASSETS \
  -J "$R_DIR" \
  -F "$APK" \
  --extra-packages "$PACKAGES" \
  -S "$BASE/src/main/res" $RES_ARGS

cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$PKG
PROPS

# --- resource holders: package res, one top-level class per R inner class ------------
# The app reads its resource ids through holder classes (IdRes, LayoutRes, ...); they are
# generated from aapt's R for the app package, with the same field names and values.
HOLDERS=$R_DIR/res
mkdir -p "$HOLDERS"
awk -v out="$HOLDERS" '
  BEGIN {
    n["id"]="IdRes"; n["layout"]="LayoutRes"; n["string"]="StringRes"; n["drawable"]="DrawableRes";
    n["color"]="ColorRes"; n["style"]="StyleRes"; n["xml"]="XmlRes"; n["array"]="ArrayIds";
    n["dimen"]="DimenIds"; n["raw"]="MapStyleIds"; n["bool"]="BoolRes"; n["animator"]="AnimatorRes";
    n["anim"]="AnimRes"; n["menu"]="MenuRes"
  }
  /public static final class [a-z]+ \{/ {
    c = $5; f = ""
    if (c in n) { f = out "/" n[c] ".java"; print "package res;\n\npublic final class " n[c] " {" > f }
    next
  }
  f != "" && /public static final int [A-Za-z0-9_]+=/ { print "    " $0 > f; next }
  f != "" && /^    }/ { print "}" > f; close(f); f = "" }
' "$R_DIR/$(echo "$PKG" | tr . /)/R.java"
