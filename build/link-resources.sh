#!/usr/bin/env bash
# Unpacks the AAR libraries onto the class path (target/classes) and links the app's resources with theirs
# through Debian's aapt: R.java for com.zennolix and every library package, and target/resources.ap_ for Robolectric.
set -e
T=target
mkdir -p $T/classes $T/aarx $T/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
# support-v4 22.2.0's fragment classes first (ActionBarSherlock 4.4.0 needs its FragmentManagerImpl)
if [ ! -f $T/aarx/.v22 ]; then
  rm -rf $T/aarx/v22 && mkdir -p $T/aarx/v22 && unzip -qo $T/aar22/support-v4-22.2.0.aar -d $T/aarx/v22
  for j in $T/aarx/v22/classes.jar $T/aarx/v22/libs/*.jar; do
    unzip -qo "$j" 'android/support/v4/app/*' -d $T/classes || true
  done
  touch $T/aarx/.v22
fi
RES=()
PKGS=()
for a in $T/aar/*.aar; do
  n=$(basename "$a" .aar)
  case "$n" in
    com.android.support.support-fragment|com.android.support.support-v4) continue;;
  esac
  d=$T/aarx/$n
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then
        if [ "$n" = com.android.support.loader ]; then
          unzip -qo "$j" -x 'android/support/v4/app/LoaderManager*' -x 'META-INF/*' -d $T/classes || true
        else
          unzip -qo "$j" -x 'META-INF/*' -d $T/classes || true
        fi
      fi
    done
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then PKGS+=("$p"); fi
done
# Robolectric's own AAR dependencies (androidx.test) go onto the test class path
mkdir -p $T/test-aar-classes
for a in $T/aar-test/*.aar; do
  d=$T/aarx/test-$(basename "$a" .aar)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $T/test-aar-classes || true; fi
    touch "$d/.done"
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I $FW --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_
