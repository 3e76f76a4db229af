#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied, then compiles all Android
# resources (app + libraries) with Debian's aapt v1.  POSIX sh, no bashisms.
#
# usage: android-res.sh BUILD_DIR MANIFEST APP_RES FRAMEWORK_APK [R_MODE] [APP_R_PACKAGES]
#   APP_R_PACKAGES  colon-separated library packages whose R the app's own code names
#   R_MODE full  (default) aapt --extra-packages: a full copy of R.java per library package
#          stubs  aapt writes the app's R only; each library package gets a tiny R whose
#                 nested classes extend the app's (static field lookup walks superclasses)
#   BUILD_DIR/aars       AARs (+ their .pom) of compile/runtime scope, repository layout
#   BUILD_DIR/test-aars  AARs of test scope, repository layout
# writes:
#   BUILD_DIR/classes          classes.jar (+ libs/*.jar) of every compile/runtime AAR
#   BUILD_DIR/test-classes     classes.jar of every test-scope AAR (androidx.test:monitor, ...)
#   BUILD_DIR/aar-unpacked/    one folder per AAR, named groupId:artifactId
#   BUILD_DIR/generated-sources/r   R.java for the app package and every library package
#                                   whose classes use their own R
#   BUILD_DIR/resources.ap_    resources.arsc + binary manifest + compiled res, and the assets
#                              folder beside the manifest when there is one (Robolectric reads it)
set -eu

T=$1
MANIFEST=$2
APPRES=$3
FRAMEWORK=$4
R_MODE=${5:-full}
APP_R_PACKAGES=${6:-}
ASSETS=$(dirname "$MANIFEST")/assets

U=$T/aar-unpacked
GEN=$T/generated-sources/r
AP=$T/resources.ap_
rm -rf "$U" "$GEN"
mkdir -p "$U" "$GEN" "$T/aars" "$T/classes" "$T/test-classes"

# key of an AAR from its repository-layout path: g/r/o/u/p/artifact/version/artifact-version.aar
key_of() {
  v_dir=$(dirname "$1"); a_dir=$(dirname "$v_dir"); g_dir=$(dirname "$a_dir")
  echo "$(echo "$g_dir" | tr / .):$(basename "$a_dir")"
}

# 1. unpack --------------------------------------------------------------------------
unpack() { # $1 = aar root, $2 = class output dir
  [ -d "$1" ] || return 0
  (cd "$1" && find . -name '*.aar' | sed 's|^\./||' | sort) | while read -r rel; do
    k=$(key_of "$rel")
    d=$U/$k
    mkdir -p "$d"
    unzip -q -o "$1/$rel" -d "$d"
    cp "$1/$(dirname "$rel")"/*.pom "$d/pom.xml" 2>/dev/null || true
    echo "$k" > "$d/key"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      # META-INF (manifests, *.version, kotlin_module) is left out; unzip -x complains
      # when a jar has no META-INF, so only pass -x when there is one.
      if unzip -Z1 "$j" | grep -q '^META-INF/'; then
        unzip -q -o "$j" -x 'META-INF/*' -d "$2"
      else
        unzip -q -o "$j" -d "$2"
      fi
    done
  done
}
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-classes"

# Only compile/runtime AARs take part in resource linking.
LIBS=$(cd "$T/aars" && find . -name '*.aar' | sed 's|^\./||' | while read -r rel; do key_of "$rel"; done | sort)

# 2. order the libraries: dependents before their dependencies (aapt v1: first -S wins)
# edges come from each AAR's own POM, so exclusions and version mediation don't hide them.
EDGES=$U/edges.txt
: > "$EDGES"
for k in $LIBS; do
  echo "$k $k" >> "$EDGES"
  [ -f "$U/$k/pom.xml" ] || continue
  awk '
    /<dependencyManagement>/ {dm=1} /<\/dependencyManagement>/ {dm=0}
    /<exclusions>/ {ex=1} /<\/exclusions>/ {ex=0}
    /<dependency>/ {g=""; a=""}
    /<groupId>/    && !ex {s=$0; gsub(/.*<groupId>[ \t]*|[ \t]*<\/groupId>.*/, "", s); g=s}
    /<artifactId>/ && !ex {s=$0; gsub(/.*<artifactId>[ \t]*|[ \t]*<\/artifactId>.*/, "", s); a=s}
    /<\/dependency>/ {if (!dm) print g ":" a}
  ' "$U/$k/pom.xml" | while read -r dep; do
    if echo "$LIBS" | grep -qx "$dep"; then echo "$k $dep" >> "$EDGES"; fi
  done
done
ORDER=$(tsort "$EDGES") || echo "android-res: dependency cycle among AARs, order is partial" >&2

# 3. make library resources digestible for aapt v1 ------------------------------------
#  - <id name="x"/> (aapt2 shorthand)            -> <item type="id" name="x"/>
#  - <attr name="android:foo" format="..."/> in a declare-styleable (re-defines a
#    framework attr; aapt v1: 'Attribute "android:alpha" has already been defined')
#                                               -> <attr name="android:foo"/>
for k in $LIBS; do
  [ -d "$U/$k/res" ] || continue
  find "$U/$k/res" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's|<id name="\([^"]*\)"[ \t]*/>|<item type="id" name="\1"/>|g' \
    -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
    -e 's|\(<attr name="android:[^"]*"\)[ \t]*format="[^"]*"|\1|g' {} +
done
#  - forward references (@id/x used before android:id="@+id/x" in the same file) are
#    fatal in aapt v1: declare every @+id of every non-values XML as an id resource.
IDS=$U/_ids/res/values
mkdir -p "$IDS"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for k in $LIBS; do if [ -d "$U/$k/res" ]; then echo "$U/$k/res"; fi; done | {
    cat; echo "$APPRES"; } | while read -r r; do
      find "$r" -path '*/values*' -prune -o -name '*.xml' -print
    done | xargs grep -oh '@+id/[A-Za-z0-9_.]*' 2>/dev/null | sed 's|@+id/||' | sort -u |
    sed 's|.*|  <item type="id" name="&"/>|'
  echo '</resources>'
} > "$IDS/ids.xml"

# 4. -S list and --extra-packages -----------------------------------------------------
APP_PKG=$(tr '\n' ' ' < "$MANIFEST" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
ALLCLASSES=$U/all-classes.bin
for k in $LIBS; do
  if [ -f "$U/$k/classes.jar" ]; then unzip -p "$U/$k/classes.jar" '*.class' 2>/dev/null || true; fi
done > "$ALLCLASSES"

set -- -S "$APPRES"
EXTRA=""
for k in $ORDER; do
  d=$U/$k
  if [ -d "$d/res" ]; then set -- "$@" -S "$d/res"; fi
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] || continue
  # a library needs its own R at run time only if its classes refer to it
  if grep -aqF "$(echo "$pkg" | tr . /)/R\$" "$ALLCLASSES"; then
    case ":$EXTRA:" in *":$pkg:"*) ;; *) EXTRA=${EXTRA:+$EXTRA:}$pkg ;; esac
  fi
done
set -- "$@" -S "$U/_ids/res"
for pkg in $(echo "$APP_R_PACKAGES" | tr : ' '); do
  case ":$EXTRA:" in *":$pkg:"*) ;; *) EXTRA=${EXTRA:+$EXTRA:}$pkg ;; esac
done
echo "aapt: library order: $(echo $ORDER)"
echo "aapt: extra packages: $EXTRA"

if [ "$R_MODE" = stubs ]; then R_EXTRA=""; else R_EXTRA=$EXTRA; fi
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "$@" \
  $([ -d "$ASSETS" ] && echo -A "$ASSETS") \
  ${R_EXTRA:+--extra-packages "$R_EXTRA"} \
  -J "$GEN" \
  --output-text-symbols "$U" \
  -F "$AP"

if [ "$R_MODE" = stubs ]; then
  APP_R=$GEN/$(echo "$APP_PKG" | tr . /)/R.java
  sed -i 's/public static final class /public static class /' "$APP_R"
  NESTED=$(sed -n 's/^ *public static class \([A-Za-z_]*\) {.*/\1/p' "$APP_R")
  for pkg in $(echo "$EXTRA" | tr : ' '); do
    dir=$GEN/$(echo "$pkg" | tr . /)
    mkdir -p "$dir"
    {
      echo "package $pkg;"
      echo "public final class R {"
      for c in $NESTED; do echo "  public static final class $c extends $APP_PKG.R.$c {}"; done
      echo "}"
    } > "$dir/R.java"
  done
fi
rm -f "$ALLCLASSES"
