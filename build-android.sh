#!/bin/sh
# Android build steps that Maven has no plugin for, run by the pom in generate-sources:
# unpacks the support-library AARs, makes R and target/resources.ap_ with aapt, builds
# native-lib for the host JVM, and makes the survey API stand-in's certificate.
# Arguments: framework-res.apk, the AARs' packages joined by ':', the JDK's home.
set -e
mkdir -p target/classes target/generated-sources/r target/native
S=""
for f in target/aar/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d target/classes; fi
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I "$1" -J target/generated-sources/r --extra-packages "$2" -F target/resources.ap_
g++ -shared -fPIC -I"$3/include" -I"$3/include/linux" src/main/cpp/native-lib.cpp -o target/native/libnative-lib.so
if [ ! -f target/stub-truststore.p12 ]; then
  "$3/bin/keytool" -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example,dns:governance-api.example,dns:survey-host.example \
    -storetype PKCS12 -keystore target/stub-keystore.p12 -storepass changeit
  "$3/bin/keytool" -exportcert -alias stub -keystore target/stub-keystore.p12 -storepass changeit -file target/stub.cer
  "$3/bin/keytool" -importcert -noprompt -alias stub -file target/stub.cer \
    -storetype PKCS12 -keystore target/stub-truststore.p12 -storepass changeit
fi
