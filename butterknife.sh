#!/bin/bash
# butterknife.sh BASEDIR BUILDDIR: runs butterknife-compiler 8.8.1 over the classes that use Butter Knife
# and have no committed _ViewBinding; the bindings go to BUILDDIR/generated-sources/butterknife.
set -euo pipefail
base=$1; build=$2; out="$build/generated-sources/butterknife"
rm -rf "$out" "$build/butterknife-classes"; mkdir -p "$out" "$build/butterknife-classes"
files=()
while IFS= read -r f; do
  compgen -G "${f%.java}[_\$]*ViewBinding.java" >/dev/null || files+=("$f")
done < <(grep -rlE '@(BindView|OnClick|OnCheckedChanged|OnItemClick|OnLongClick|OnTouch)\b' "$base/src/main/java" | grep -v '_ViewBinding\.java$' | sort)
[ ${#files[@]} -gt 0 ] || exit 0
exclude=$(sed -n 's|.*<exclude>\(.*\)</exclude>.*|\1|p' "$base/pom.xml")
keep=(); for f in "${files[@]}"; do rel=${f#$base/src/main/java/}; grep -qxF "$rel" <<<"$exclude" || keep+=("$f"); done
[ ${#keep[@]} -gt 0 ] || exit 0
javac -J--add-exports=jdk.compiler/com.sun.tools.javac.tree=ALL-UNNAMED -J--add-exports=jdk.compiler/com.sun.tools.javac.code=ALL-UNNAMED \
  -J--add-exports=jdk.compiler/com.sun.tools.javac.util=ALL-UNNAMED -nowarn -encoding UTF-8 -source 8 -target 8 -proc:only \
  -processorpath "$(ls "$build"/butterknife-processor/*.jar | paste -sd:)" -s "$out" -d "$build/butterknife-classes" \
  -cp "$(cat "$build/compile-classpath.txt"):$build/classes" -sourcepath "$base/src/main/java:$base/stubs/lib:$build/generated-sources/r" \
  "${keep[@]}" 2>&1 | grep -v '^Note:' || true
echo "butterknife: $(find "$out" -name '*_ViewBinding.java' | wc -l) bindings for ${#keep[@]} classes"
