#!/bin/sh
# Run by Maven before compiling, given the JDK's home: unpacks the support library's AARs, makes R
# and the resource APK with aapt, builds libfillmem and tells Robolectric where APK and manifest are.
set -e
t=target
res=
pkgs=
for aar in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    [ -d "$d/res" ] && res="$res -S $d/res"
    [ -s "$d/R.txt" ] && pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
done
mkdir -p $t/gen $t/native $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/app.apk
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" -o $t/native/libfillmem.so src/main/jni/fillmem.c
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/app.apk" \
    "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
