# AAR 的类解进 classes，资源由 aapt 编成 r.apk 和 R
set -e
cd target; rm -rf aar; mkdir -p aar gen
for a in $(grep -o '/.*aar$' aars); do
  d=aar/$(basename $a .aar); unzip -qo $a -d $d; unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && res="$res -S $d/res"
  pk=$pk:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
done
rm -r aar/*/res/*-v3*
perl -i -pe 'BEGIN { open F, "aar/material-1.12.0/res/values/values.xml"; /<macro name="(\w+)">(.*?)</ and $m{$1}=$2 while <F> }
  $_ = "" if /<macro /; s/\@macro\/(\w+)/$m{$1}/g; s/<id name=/<item type="id" name=/g; s/"\@id\//"\@+id\//g;
  s/<dimen( name="\w+">[^<]*%)<\/dimen>/<item type="dimen"$1<\/item>/; s/<attr format="[^"]*" name="android:/<attr name="android:/g;
  s/"android:lStar"/"android_lStar" format="float"/' aar/*/res/*/*.xml
aapt p -f -m -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk $res --auto-add-overlay --extra-packages ${pk#:} -J gen -F r.apk
javac -d classes $(find gen -name R.java)
