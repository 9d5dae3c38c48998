#!/bin/bash
set -e
T=target pcp=$3 PKG=com.zalrenix.mcpe.minecraft.rainimator.skins
mkdir -p $T/aar $T/classes $T/gen $T/ids/values $T/jars
res=() pkgs=
for a in ${1//:/ }; do
  d=$T/aar/$(basename $a .aar)
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  if [ -d $d/res ]; then
    find $d/res -path '*values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e '/<declare-styleable/,/<\/declare-styleable>/s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    res+=(-S $d/res)
  fi
  pkgs=$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
done
rm -rf $T/classes/META-INF
(echo '<resources>'; grep -rhoE '@\+id/\w+' src/main/res $T/aar/*/res | sort -u | sed 's#@+id/\(.*\)#<item type="id" name="\1"/>#'
 echo '</resources>') > $T/ids/values/ids.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -S $T/ids -J $T/gen --extra-packages ${pkgs#:} -F $T/app.ap_
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
cp=
for j in ${2//:/ }; do
  case $j in
    *android-all*|*test-parameter-injector*) cp -f $j $T/jars/; j=$T/jars/${j##*/}; zip -qd $j 'META-INF/*.kotlin_module';;
    *.aar) continue;;
  esac
  cp=$cp:$j
done
kc() {
  java -cp $pcp org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -nowarn -cp $cp \
    -Xnullability-annotations=@android.annotation:warn -Xplugin=$(tr : '\n' <<< $pcp | grep android-extensions) \
    -P "plugin:org.jetbrains.kotlin.android:package=$PKG,plugin:org.jetbrains.kotlin.android:variant=main;src/main/res" "$@"
}
kc -d $T/classes src/main/java stubs
kc -d $T/test-classes -Xfriend-paths=$T/classes src/test/java
