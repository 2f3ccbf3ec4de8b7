#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has copied
# every AAR dependency to target/aar/<scope>/<groupId>.<artifactId>.aar. It
#  1. unzips each AAR to target/aar/<scope>/<groupId>.<artifactId>/ and its classes.jar (and
#     libs/*.jar) into target/classes (compile and runtime scope) or target/test-classes (test scope);
#  2. runs Debian's aapt over src/main/res plus each compile-scope AAR's res/ (later -S dirs are
#     overlays), writing R.java for the app and, via --extra-packages, for every library package
#     (library classes read their own R at run time), and target/resources.ap_ for Robolectric.
#     Runtime-scope AARs are the AndroidX twins of the support libraries (for utilcode): their
#     resources carry the same names, so only their R is made;
#  3. writes com/android/tools/test_config.properties, which Robolectric reads from the class path.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
APPLICATION_ID=com.zenvonia.jkln
R_PACKAGE=io.selvonix.lnjk   # the package attribute of src/main/AndroidManifest.xml

res=(-S src/main/res)
pkgs=()
for scope in compile runtime test; do
  classes=$T/classes; [ $scope = test ] && classes=$T/test-classes
  mkdir -p "$classes"
  for file in "$T"/aar/$scope/*.aar; do
    [ -e "$file" ] || continue
    aar=${file%.aar}
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    [ $scope = test ] && continue
    if [ $scope = compile ] && [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then res+=(-S "$aar/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  done
done

mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  --rename-manifest-package $APPLICATION_ID -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$R_PACKAGE
PROPS
