#!/bin/bash
# Developer aid: compiles the given Kotlin files (default: every .kt in src/main/java) against the
# libraries, the Java sources and a freshly linked R, and prints the compiler's errors.
# Needs the same preparation as build/check.sh.
set -uo pipefail
BASE=$(cd "$(dirname "$0")/.." && pwd); T=$BASE/target
W=$(mktemp -d /tmp/kcheck-XXXX); mkdir -p "$W/r"
M=~/.m2/repository/org/jetbrains
KCP=$(ls $M/kotlin/kotlin-compiler-embeddable/2.2.21/*.jar $M/kotlin/kotlin-stdlib/2.2.21/*.jar $M/kotlin/kotlin-script-runtime/2.2.21/*.jar $M/kotlin/kotlin-reflect/*/kotlin-reflect-*.jar $M/kotlin/kotlin-daemon-embeddable/2.2.21/*.jar $M/annotations/13.0/*.jar $M/kotlinx/kotlinx-coroutines-core-jvm/*/*.jar 2>/dev/null | grep -v sources | tr '\n' ':')
aapt2 compile --dir "$BASE/src/main/res" -o "$W/app.zip" >/dev/null 2>&1
OV=(); for f in $(ls -r "$T"/flat/0*.zip 2>/dev/null); do OV+=(-R "$f"); done
[ -d "$T/generated-sources/r" ] && (cd "$T/generated-sources/r" && find . -name R.java ! -path './com/example/myapp/*' -exec cp --parents {} "$W/r/" \;)
aapt2 link -o "$W/app.ap_" --manifest "$BASE/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  --auto-add-overlay "${OV[@]}" -R "$W/app.zip" --java "$W/r" > /dev/null 2>&1
FILES=("$@"); [ ${#FILES[@]} -eq 0 ] && mapfile -t FILES < <(find "$BASE/src/main/java" -name '*.kt')
java -cp "$KCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -nowarn \
  -cp "$(cat "$T/cp.txt"):/tmp/check-aar-classes" -Xjava-source-roots="$BASE/src/main/java,$BASE/stubs/java,$W/r" \
  -d "$W/out" "${FILES[@]}" 2>&1 | grep -E 'error:|exception' | head -200
rm -rf "$W"
