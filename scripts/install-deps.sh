#!/usr/bin/env bash
# Installs the Debian packages the build needs: aapt (compiles res/ and assets/ into the
# resource apk that Robolectric reads) and android-framework-res (the framework-res.apk aapt links against).
set -e
need=""
command -v aapt >/dev/null 2>&1 || need="$need aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || need="$need android-framework-res"
if [ -n "$need" ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends $need
fi
