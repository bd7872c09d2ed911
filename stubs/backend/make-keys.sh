#!/bin/bash
# Stand-in for the real services' certificates: makes a self-signed key pair for the backend stand-in
# (Backend.java) with the JDK's keytool. Usage: make-keys.sh <output dir>
# Writes <dir>/server.p12 (key, alias backend), <dir>/backend.pem (its certificate) and <dir>/trust.p12
# (a trust store holding it); password stubpass. Does nothing when both stores exist.
set -e
dir=${1:?usage: make-keys.sh <output dir>}
[ -f "$dir/server.p12" ] && [ -f "$dir/trust.p12" ] && exit 0
kt="${JAVA_HOME:+$JAVA_HOME/bin/}keytool"
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/trust.p12" "$dir/backend.pem"
"$kt" -genkeypair -keystore "$dir/server.p12" -storetype PKCS12 -storepass stubpass -keypass stubpass \
	-alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
	-ext SAN=dns:backend.example,dns:api.backend.example,dns:service.example,dns:api.service.example,dns:staging.example
"$kt" -exportcert -keystore "$dir/server.p12" -storepass stubpass -alias backend -rfc -file "$dir/backend.pem"
"$kt" -importcert -noprompt -keystore "$dir/trust.p12" -storetype PKCS12 -storepass stubpass \
	-alias backend -file "$dir/backend.pem"
