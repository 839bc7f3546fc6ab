#!/bin/sh
# Part of the project's replacement backend server (a stand-in for the real backend, which can't be had):
# makes its self-signed TLS key stubs/server.p12 for every host name in stubs/hosts, and stubs/truststore.p12
# holding just that certificate, for -Djavax.net.ssl.trustStore. Run from the repository root.
set -e
PASS=changeit
SAN=$(grep -v '^#' stubs/hosts | awk 'NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }')
rm -f stubs/server.p12 stubs/truststore.p12
keytool -genkeypair -alias tuimao -keyalg RSA -keysize 2048 -validity 36500 \
	-dname "CN=appapi.example, O=tuimao replacement server" -ext "SAN=$SAN" \
	-storetype PKCS12 -keystore stubs/server.p12 -storepass "$PASS" -keypass "$PASS"
keytool -exportcert -alias tuimao -keystore stubs/server.p12 -storepass "$PASS" -file stubs/server.cer
keytool -importcert -noprompt -alias tuimao -file stubs/server.cer \
	-storetype PKCS12 -keystore stubs/truststore.p12 -storepass "$PASS"
rm -f stubs/server.cer
