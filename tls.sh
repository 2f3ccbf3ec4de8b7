#!/bin/bash
# Test-only TLS material for the server replacement (stubs/server), made fresh by keytool in target/tls:
# server.p12 (a self-signed key and certificate for every host name the app calls), truststore.p12 (that
# certificate alone) and hosts (all names -> the loopback address given, 127.0.0.1 by default), which
# Surefire's argLine hands to the JVM.
set -euo pipefail
quiet() { local out; out=$("$@" 2>&1) || { echo "$out" >&2; return 1; }; }
ADDRESS=${1:-127.0.0.1}
cd "$(dirname "$0")"
HOSTS="health.example api.example app.example api.service.example api.health.example api.health-app.example
 health-api.example health-app.example device-service.example share.example"
SAN=$(printf 'dns:%s,' $HOSTS); SAN=${SAN%,}
rm -rf target/tls && mkdir -p target/tls && cd target/tls
quiet keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=health.example \
  -ext SAN=$SAN -keystore server.p12 -storetype PKCS12 -storepass changeit
quiet keytool -exportcert -alias server -keystore server.p12 -storepass changeit -file server.crt
quiet keytool -importcert -noprompt -alias server -file server.crt -keystore truststore.p12 \
  -storetype PKCS12 -storepass changeit
echo "$ADDRESS localhost" $HOSTS > hosts
