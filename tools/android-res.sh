#!/bin/bash
# Unpacks the AARs that copy-dependencies put in target/aar, merges their classes into
# target/classes, links all resources with Debian's aapt (R for the app, its own packages and
# every library package), writes BuildConfig, and tells Robolectric where the linked resources are.
set -e
cd "$(dirname "$0")/.."
T=target
for f in $T/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
done
# test-only AARs (androidx.test:monitor, which Robolectric needs): classes only
for f in $T/aar-test/*.aar; do
  unzip -p "$f" classes.jar > $T/aar-test/classes.jar && unzip -q -o $T/aar-test/classes.jar -d $T/test-classes -x 'META-INF/*' 2>/dev/null || true
done
python3 tools/fixres.py $T/aar/*/res/values*/values*.xml
res=(-S src/main/res); pk=(ir.co.quaberex.dastine ir.co.quaberex.dastinemodule net.obrevan.ekyc)
for d in $T/aar/*/; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pk+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pk[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --non-constant-id -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F $T/resources.ap_
mkdir -p $T/generated-sources/r/ir/co/quaberex/dastine
cat > $T/generated-sources/r/ir/co/quaberex/dastine/BuildConfig.java <<J
package ir.co.quaberex.dastine;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ir.selviro.special.dastine";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "SelviRo";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "2.8.0";
}
J
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ir.selviro.special.dastine
P
# The stand-in server's key and certificate (a SubjectAltName for every host in stubs/standin/hosts)
# and a truststore holding that certificate, which tests and the start command trust.
S=$T/standin
if [ ! -f $S/truststore.p12 ] || [ stubs/standin/hosts -nt $S/truststore.p12 ]; then
  rm -rf $S; mkdir -p $S
  san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' stubs/standin/hosts)
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext "san=${san}ip:127.0.0.1" -storetype PKCS12 -keystore $S/standin.p12 -storepass standin -keypass standin
  keytool -exportcert -alias standin -storetype PKCS12 -keystore $S/standin.p12 -storepass standin -file $S/standin.cer
  keytool -importcert -noprompt -alias standin -file $S/standin.cer -storetype PKCS12 -keystore $S/truststore.p12 -storepass standin
fi
