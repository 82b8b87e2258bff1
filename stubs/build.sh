#!/bin/sh
# Builds the native stand-ins with gcc and installs them where assets/extras.xml names them.
# Usage: build.sh JAVA_HOME OUT_DIR APP_DATA_DIR
set -e
JH=$1
OUT=$2
DATA=$3
DIR=$(dirname "$0")
CFLAGS="-shared -fPIC -O2 -Wall -I$JH/include -I$JH/include/linux"
mkdir -p "$OUT"
gcc $CFLAGS -o "$OUT/librecognition.so" "$DIR/recognition.c" -lzinnia -lm
gcc $CFLAGS -o "$OUT/libcc.so" "$DIR/conversion.c" -lopencc
gcc $CFLAGS -o "$OUT/libcolorpen.so" "$DIR/colorpen.c" -lm
# Installing the package starts the app's data folder afresh.
rm -rf "$DATA"
mkdir -p "$DATA/lib"
cp "$OUT"/*.so "$DATA/lib/"
