#!/bin/sh
# Unpacks the support libraries' AARs (classes onto the class path, res for aapt), then compiles the
# app's resources with theirs: R.java for each package, and the resource table that Robolectric loads.
set -e
t=target; res=""; pkgs=""
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
for a in $t/aar-files/*.aar; do
  n=$(basename $a .aar); d=$t/aar/$n
  mkdir -p $d && (cd $d && jar xf ../../../$a)
  case $n in androidx.test.monitor) dest=$t/test-classes ;; *) dest=$t/classes ;; esac
  (cd $dest && jar xf ../aar/$n/classes.jar)
  [ -d $d/res ] || continue
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $( [ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "${pkgs#:}"
