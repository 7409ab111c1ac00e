#!/bin/bash
# Unpacks the classes of the AAR dependencies into target/classes, writes each AAR's R class from its R.txt,
# and links the app's resources with aapt.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && (cd target/classes && unzip -q -o "../../$d/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ] && [ -n "$p" ]; then
    f=target/generated-sources/r/${p//.//}/R.java; mkdir -p "$(dirname "$f")"
    sort -k2,2 -s "$d/R.txt" | awk -v p="$p" 'BEGIN{print "package " p ";\npublic final class R {"}
      $2!=t{if(t!="")print "}"; t=$2; print "public static final class " t " {"}
      {n=$3; $1=$2=$3=""; v=$0; sub(/^ +/,"",v); if(v ~ /^\{/){print "public static final int[] " n " = " v ";"} else print "public static final int " n " = " v ";"}
      END{print "}\n}"}' > "$f"
  fi
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
python3 swap_types.py target/resources.ap_ target/generated-sources/r/com/fw/gps/rfhz/R.java
