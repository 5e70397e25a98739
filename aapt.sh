#!/bin/sh
# Maven runs this in generate-sources: unpacks the support AARs and makes R with aapt.
set -e
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $fw ] ||
  { apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null; }
t=target; mkdir -p $t/classes $t/gen
res= pk=
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $t/classes
  for j in $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $t/classes; done
  [ ! -d $d/res ] || res="$res -S $d/res"
  [ ! -s $d/R.txt ] || pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay --extra-packages ${pk#:} -I $fw -M src/main/AndroidManifest.xml \
  -S src/main/res $res -J $t/gen -F $t/resources.ap_
javac --release 8 -nowarn -d $t/classes $(find $t/gen -name R.java)
