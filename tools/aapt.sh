#!/bin/bash
# The aapt step. Runs Debian's aapt (v1, Android 10) over the app's res/ and the res/ of every unpacked AAR:
#   - R.java for the app package (and the extra packages given), all resources, constant ids
#   - R.java for every AAR package with only the symbols of that AAR's R.txt, same ids (lib_r.py)
#   - a resources .ap_ (resources.arsc + compiled XML + manifest) for Robolectric's binary resource mode
#   - R.txt of the app (all symbols with their ids)
# Usage: aapt.sh MANIFEST APP_RES_DIR AARS_DIR GEN_DIR OUT_DIR [EXTRA_PACKAGES] [APP_ASSETS_DIR]
#   AARS_DIR: folder with one unpacked AAR per sub-folder (aars.sh)
#   GEN_DIR:  where the R.java files go (package folders are made)
#   OUT_DIR:  where resources.ap_, R.txt, the sanitized AAR res copies and an (empty) assets folder go
#   EXTRA_PACKAGES: colon-separated packages that get the app's whole R too (e.g. com.app:com.dradarex)
#   APP_ASSETS_DIR: the app's assets (e.g. src/main/assets): copied (after the AARs' assets) into OUT_DIR/assets,
#                   which aapt -A packs into the .ap_. Robolectric's binary resource mode reads assets from the
#                   .ap_ only (tested: test_config's android_merged_assets alone is not read)
# Env: AAPT (default aapt), FRAMEWORK_RES (default Debian's framework-res.apk, Android 10 / API 29)
# Needs: apt-get install aapt android-framework-res; python3
set -euo pipefail
MANIFEST=$1; APP_RES=$2; AARS=$3; GEN=$4; OUT=$5; EXTRA=${6:-}; APP_ASSETS=${7:-}
HERE=$(cd "$(dirname "$0")" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

args=(-S "$APP_RES")          # with several -S, the first one wins on a duplicate: the app's own res first
libs=()                       # PACKAGE=R.txt of each AAR, for lib_r.py
extra_pkgs=()
[ -n "$EXTRA" ] && extra_pkgs+=($(echo "$EXTRA" | tr ':' ' '))
for d in "$AARS"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt v1 refuses a few aapt2-only forms that newer AARs use: give it a rewritten copy of their res/
    s="$OUT/res/$(basename "$d")"
    if [ ! -d "$s" ] || [ "$d/.stamp" -nt "$s" ]; then
      python3 "$HERE/sanitize_res.py" "$d/res" "$s"
    fi
    args+=(-S "$s")
  fi
  p=""
  [ -f "$d/AndroidManifest.xml" ] && p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
  [ -z "$p" ] && continue
  if [ -s "$d/R.txt" ]; then
    libs+=("$p=$d/R.txt")
  elif [ -d "$d/res" ]; then
    extra_pkgs+=("$p")         # resources but no R.txt: fall back to the whole R
  fi
done
extra=$(printf '%s\n' "${extra_pkgs[@]}" | grep . | sort -u | paste -sd: - || true)

rm -rf "$GEN" "$OUT/assets"; mkdir -p "$GEN" "$OUT/assets"
for d in "$AARS"/*/assets; do [ -d "$d" ] && cp -r "$d"/. "$OUT/assets"/; done   # AAR assets first,
[ -n "$APP_ASSETS" ] && [ -d "$APP_ASSETS" ] && cp -r "$APP_ASSETS"/. "$OUT/assets"/ # the app's win
rm -f "$OUT/resources.ap_"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${args[@]}" \
  -A "$OUT/assets" \
  -J "$GEN" \
  -F "$OUT/resources.ap_" \
  --output-text-symbols "$OUT" \
  ${extra:+--extra-packages "$extra"}
[ ${#libs[@]} -gt 0 ] && python3 "$HERE/lib_r.py" "$OUT/R.txt" "$GEN" "${libs[@]}"
echo "aapt: $(( ${#args[@]} / 2 )) res folders; whole R for the app${extra:+ and $extra}; R from R.txt for ${#libs[@]} AAR packages -> $GEN; $OUT/resources.ap_"
python3 "$HERE/id_holders.py" "$GEN" "$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | sed 's/package="\(.*\)"/\1/')"
