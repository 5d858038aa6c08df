#!/usr/bin/env bash
# Compiles the sources that tools/sources.txt (main) or tools/test-sources.txt (test) bring into the build:
# kotlinc (K2JVMCompiler from kotlin-compiler-embeddable, with the kotlin-android-extensions plugin for main)
# on the Kotlin files with the Java files as its sources too, then javac on the Java files.
# A line of the list names a file or a folder; a line "-path" leaves that file or folder out.
# usage: compile.sh main|test <class path> <kotlin compiler class path>
set -euo pipefail
scope=$1 cp=$2 kcp=$3
t=target
if [ $scope = main ]; then list=tools/sources.txt out=$t/classes; else list=tools/test-sources.txt out=$t/test-classes; fi
# test-parameter-injector (brought by Robolectric) carries metadata that kotlinc 1.9 rejects
cp=$(echo "$cp" | tr ':' '\n' | grep -v test-parameter-injector | paste -sd: -)
printf "%s\n%s\n" "$cp" "$kcp" > $t/$scope-classpath.txt
files=$t/$scope-files.txt
grep -v '^\s*\(#\|$\)' $list | grep -v '^-' | while read -r p; do find "$p" -name '*.kt' -o -name '*.java'; done | sort -u > $files.in
grep '^-' $list | sed 's/^-//' | while read -r p; do find "$p" -name '*.kt' -o -name '*.java'; done | sort -u > $files.out || true
comm -23 $files.in $files.out > $files
kdir=$t/kotlin-$scope
rm -rf $kdir && mkdir -p $kdir
plugin=()
if [ $scope = main ]; then
  mkdir -p $t/kotlin-plugins/warning
  javac -nowarn -cp "$kcp" -d $t/kotlin-plugins/warning tools/kotlin-plugin/SyntheticWarning.java
  cp -r tools/kotlin-plugin/META-INF $t/kotlin-plugins/warning/
  (cd $t/kotlin-plugins/warning && jar cf ../warning.jar .)
  android=org.jetbrains.kotlin.android
  plugin=(-Xplugin=$t/kotlin-plugins/warning.jar,$t/kotlin-plugins/kotlin-android-extensions.jar
    -P "plugin:$android:package=com.zenbeto.ngdes,plugin:$android:variant=main;src/main/res,plugin:$android:experimental=true")
fi
if grep -q '\.kt$' $files; then
  java -Xmx4g -Xss8m -cp "$kcp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler "${plugin[@]}" \
    -Xnullability-annotations=@android.annotation:warn -no-stdlib -no-reflect -jvm-target 1.8 -nowarn -Xsuppress-version-warnings -cp "$cp" -d $kdir @$files
fi
if grep -q '\.java$' $files; then
  javac -J-Xmx3g -nowarn -encoding UTF-8 -source 8 -target 8 -Xlint:-options -proc:none -d $kdir \
    -cp "$kdir:$cp" $(grep '\.java$' $files)
fi
cp -r $kdir/. $out/
