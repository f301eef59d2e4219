#!/usr/bin/env bash
# Test TLS material for the replacement servers, made at build time with keytool:
# a self-signed certificate whose SANs list every host name in stubs/hosts, in a keystore
# for the servers and a truststore that the test JVM trusts (javax.net.ssl.trustStore).
set -e
out="$1/tls"
[ -f "$out/truststore.jks" ] && exit 0
mkdir -p "$out"
here=$(cd "$(dirname "$0")" && pwd)
san=$(awk '!/^#/ && NF==2 {printf "%sdns:%s", sep, $2; sep=","}' "$here/hosts")
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=localhost" -ext "san=dns:localhost,ip:127.0.0.1,$san" \
  -keystore "$out/server.jks" -storepass changeit -keypass changeit -storetype JKS -noprompt
keytool -exportcert -alias server -keystore "$out/server.jks" -storepass changeit -file "$out/server.cer"
keytool -importcert -alias server -file "$out/server.cer" -keystore "$out/truststore.jks" \
  -storepass changeit -storetype JKS -noprompt
