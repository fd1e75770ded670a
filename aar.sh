#!/bin/sh
# Run by Maven in generate-sources: unpacks each AAR that maven-dependency-plugin listed in
# target/aars.txt, puts its classes in target/classes and makes R and target/res.apk with aapt.
set -e
cd target
mkdir -p classes gen aar
res="" pkgs=""
for a in $(tr ':' ' ' < aars.txt); do
    d=aar/$(basename "$a" .aar)
    rm -rf "$d"
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    if [ -s "$d/R.txt" ]; then pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"; fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res -J gen -F res.apk
javac -nowarn -d classes $(find gen -name R.java)
