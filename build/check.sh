#!/bin/bash
# Developer aid: compiles every Java file of src/main/java and stubs/java (pom exclusions ignored)
# against the libraries and a freshly linked R, and lists the errors per file.
#   bash build/check.sh            -> /tmp/check-<pid>/errors.txt, summary per file on stdout
#   bash build/check.sh FILE...    -> only those files' errors are printed (all are compiled)
# Needs one `mvn -B generate-sources` and target/cp.txt (mvn dependency:build-classpath
# -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile) beforehand.
set -uo pipefail
BASE=$(cd "$(dirname "$0")/.." && pwd); T=$BASE/target
W=$(mktemp -d /tmp/check-XXXX)
LIB=/tmp/check-aar-classes
if [ ! -d "$LIB" ]; then
  mkdir -p "$LIB.tmp"
  for d in "$T"/aar/*/; do for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$LIB.tmp"; done; done
  mv "$LIB.tmp" "$LIB"
fi
mkdir -p "$W/r" "$W/out"
# R for the app's current res (library res flats as the build made them)
aapt2 compile --dir "$BASE/src/main/res" -o "$W/app.zip" 2>"$W/aapt.txt" || { cat "$W/aapt.txt"; exit 1; }
OV=(); for f in $(ls -r "$T"/flat/0*.zip 2>/dev/null); do OV+=(-R "$f"); done
aapt2 link -o "$W/app.ap_" --manifest "$BASE/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  --auto-add-overlay "${OV[@]}" -R "$W/app.zip" --java "$W/r" 2>>"$W/aapt.txt" || { cat "$W/aapt.txt"; exit 1; }
# library R classes as the build writes them (copied from the last build)
[ -d "$T/generated-sources/r" ] && (cd "$T/generated-sources/r" && find . -name R.java ! -path './com/example/myapp/*' -exec cp --parents {} "$W/r/" \;)
find "$BASE/src/main/java" "$BASE/stubs/java" "$W/r" -name '*.java' > "$W/sources.txt"
CP="$(cat "$T/cp.txt"):$LIB"; [ -d "$T/kotlin-snapshot" ] && CP="$CP:$T/kotlin-snapshot"
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -d "$W/out" -cp "$CP" @"$W/sources.txt" > "$W/errors.txt" 2>&1
echo "errors: $(grep -c ': error:' "$W/errors.txt") in $(grep ': error:' "$W/errors.txt" | cut -d: -f1 | sort -u | wc -l) files; full output: $W/errors.txt"
if [ $# -gt 0 ]; then for f in "$@"; do grep -A2 "$f" "$W/errors.txt"; done
else grep ': error:' "$W/errors.txt" | cut -d: -f1 | sed "s#$BASE/##" | sort | uniq -c | sort -rn | head -80; fi
