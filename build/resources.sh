#!/usr/bin/env bash
# Run by the Maven build from target/: unpacks each AAR that dependency:copy-dependencies put under
# aar/ in its own folder, puts its classes.jar on the main class path (androidx.test's on the test
# one), then links src/main/res with the AARs' res folders in one aapt run, which writes R.java for
# the app and the support libraries and the resource apk that Robolectric loads, so all ids agree.
set -euo pipefail
base=$1
framework=$2
rm -rf aar-x generated-sources/r
mkdir -p aar-x classes test-classes generated-sources/r
res=()
for aar in $(cd aar && find . -name '*.aar' | sort); do
  dir=aar-x/${aar%.aar}
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$base/target/aar/$aar")
  case $aar in
    ./androidx/test/*) dest=test-classes ;;
    *) dest=classes ;;
  esac
  if [ -f "$dir/classes.jar" ]; then
    (cd "$dest" && jar xf "$base/target/$dir/classes.jar")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" \
  -J generated-sources/r \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  -F resources.ap_
