#!/usr/bin/env bash
# Run by Maven (phase generate-sources): unpacks the AARs' classes onto the class paths,
# makes every R class with Debian's aapt, and writes the resource apk and the config
# Robolectric loads the app's resources from.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/aapt"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar-x" "$T/generated-sources/aapt" "$T/assets"

res_args=()
packages=()
for aar in "$T"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  if [ -f "$T/aar/main/$name.aar" ]; then dest="$T/classes"; else dest="$T/test-classes"; fi
  x="$T/aar-x/$name"
  mkdir -p "$x"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$x" 2>/dev/null || true
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] || continue
    # META-INF/services files are merged, not overwritten.
    unzip -qo "$jar" -x 'META-INF/services/*' 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || true
    unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || true
    for svc in $(unzip -Z1 "$jar" 'META-INF/services/*' 2>/dev/null | grep -v '/$' || true); do
      mkdir -p "$dest/META-INF/services"
      unzip -p "$jar" "$svc" >> "$dest/$svc"
      echo >> "$dest/$svc"
    done
  done
  # Main resources only: test AARs' resources are not needed by the app.
  if [ "$dest" = "$T/classes" ] && [ -d "$x/res" ]; then
    # Debian's aapt (Android 10) reads neither <id name=".."/> in values nor attributes newer than API 29.
    find "$x/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' \
      -e 's#<attr name="android:(lStar)"\s*/>#<attr name="android_\1" format="float"/>#g' \
      -e 's#<item name="android:lStar"#<item name="android_lStar"#g' {} +
    find "$x/res" -path '*color*' -name '*.xml' -exec sed -i -E 's#android:lStar=#app:lStar=#g' {} +
    res_args+=(-S "$x/res")
    pkg=$(unzip -p "$aar" AndroidManifest.xml | grep -oE 'package="[^"]+"' | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_" \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.miritro.app
EOF

# One self-signed certificate for the stand-ins (stubs/), naming every host in stubs/hosts:
# the tests trust it, and the stand-in serves https with it.
if [ ! -f "$T/stubs.jks" ] || [ stubs/hosts -nt "$T/stubs.jks" ]; then
  rm -f "$T/stubs.jks"
  san=$(awk '!/^#/ && NF>1 {print "dns:"$2}' stubs/hosts | paste -sd, -)
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs \
    -ext "SAN=$san,ip:127.0.0.1" -keystore "$T/stubs.jks" -storetype JKS \
    -storepass stubs-pass -keypass stubs-pass >/dev/null 2>&1
fi
