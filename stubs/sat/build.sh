#!/bin/sh
# Builds the SAT device stand-in (stubs/sat/sat.c, not the real SAT library) as
# libsat_v3_0_0_3_x64.so in the given directory (default /opdv/application, the program's folder),
# where SATLib loads it from.
set -e
out="${1:-/opdv/application}"
here="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -Wextra -fvisibility=hidden -o "$out/libsat_v3_0_0_3_x64.so" "$here/sat.c" -lpthread
echo "built $out/libsat_v3_0_0_3_x64.so"
