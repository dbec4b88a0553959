#!/bin/bash
# Packages src/main/res and src/main/AndroidManifest.xml into target/resources.ap_ with Debian's aapt.
# The committed R.java stays the app's R: a public.xml made from it pins every resource that res/
# defines to the id R.java gives it (ids from layouts are declared there as <item type="id"> too). Usage: package-res.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
fw="$1"; out=target; res="$out/res"
rm -rf "$res" && mkdir -p "$res" && cp -r src/main/res/. "$res/"
aapt_pkg() { aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S "$res" -I "$fw" "$@"; }
# First pass: the names that res/ defines.
mkdir -p "$out/res-names" && aapt_pkg -m -J "$out/res-names" --output-text-symbols "$out"
# R.java's ids for those names ("type name id" per line), then public.xml.
awk '/public static final class/ { t = $5 } /public static final int/ { gsub(/;/, ""); printf "%s %s 0x%08x\n", t, $5, $7 }' \
  src/main/java/com/nortavo/android/R.java > "$out/r-java-ids.txt"
mkdir -p "$res/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk 'NR == FNR { id[$1 " " $2] = $3; next } $1 == "int" && ($2 " " $3) in id {
         if ($2 == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", $3
         printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $2, $3, id[$2 " " $3] }' "$out/r-java-ids.txt" "$out/R.txt"
  echo '</resources>'; } > "$res/values/public.xml"
aapt_pkg -F "$out/resources.ap_"
