#!/usr/bin/env bash
# Does what the Android build tools would, for Maven (pom.xml runs it in generate-sources):
# unpacks the classes of the AARs the pom names (test-only ones into target/test-classes) and
# runs Debian's aapt for R.java and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p "$out/classes" "$out/test-classes" "$out/aars" "$out/generated-sources/r"

unpack() { # aar, classes folder
  # last group part plus file name: lifecycle and core both have a runtime-1.1.1.aar
  local dir="$out/aars/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")-$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'
  true
}
main=$(tr ':' '\n' < "$out/aars-main.txt")
for aar in $main; do unpack "$aar" "$out/classes"; done
for aar in $(tr ':' '\n' < "$out/aars-test.txt"); do
  grep -qxF "$aar" <<< "$main" || unpack "$aar" "$out/test-classes"
done

# androidx.core 1.0.0 has the same resources as support-compat 28: its R is made from them.
compat=$(ls -d "$out"/aars/support-support-compat-*/res)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res -S "$compat" -A src/main/assets \
  --extra-packages android.support.compat:androidx.core \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
