#!/bin/sh
# Builds the three bundles, assembles an Eclipse 4.34 IDE from Maven Central around them and starts it
# on the display it is given. Headless: xvfb-run -a -s "-screen 0 1280x900x24" start/run.sh
# Settings (environment): MEISTER_KB_DIR (KB folder, seeded from stubs/kb when empty),
# MEISTER_WORKSPACE (Eclipse workspace), MEISTER_TARGET (build folder name, default target).
# Further arguments go to Eclipse.
set -e
cd "$(dirname "$0")/.."
root=$(pwd)
t=${MEISTER_TARGET:-target}
out=$root/start/$t
kb=${MEISTER_KB_DIR:-$out/kb}
ws=${MEISTER_WORKSPACE:-$out/workspace}

mvn -q -B -DtargetName="$t" install -DskipTests
rm -rf "$out/plugins" "$out/configuration"
mvn -q -B -DtargetName="$t" -Prun -f start/pom.xml package
echo "org.eclipse.ui/defaultPerspectiveId=com.elvilix.meister.ui.MeisterPerspective" > "$out/customization.ini"
java start/Assemble.java "$out/plugins" "$out/configuration" "$out/customization.ini"

mkdir -p "$kb"
if [ -z "$(ls -A "$kb")" ] && [ -d stubs/kb ]; then
	cp -R stubs/kb/. "$kb/"
fi
kb=$(cd "$kb" && pwd)

exec java -Delvilix.kb.dir="$kb" -cp "$out/plugins/org.eclipse.osgi-3.22.0.jar" start/Launch.java \
	-configuration "$out/configuration" -data "$ws" -consoleLog -nosplash "$@"
