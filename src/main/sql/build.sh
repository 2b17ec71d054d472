#!/bin/sh
# Usage: sh src/main/sql/build.sh <outdir>
# Builds <outdir>/<name>.db afresh from each src/main/sql/<name>.sql, and <outdir>/<name>.info
# holding the CRC32 of that file as decimal text (what FileChecksum.computeCrc32 computes).
set -e
out=${1:?usage: build.sh <outdir>}
mkdir -p "$out"
for sql in "$(dirname "$0")"/*.sql; do
	name=$(basename "$sql" .sql)
	python3 - "$sql" "$out/$name.db" "$out/$name.info" <<'PY'
import os, sqlite3, sys, zlib
sql, db, info = sys.argv[1:]
if os.path.exists(db):
    os.remove(db)
con = sqlite3.connect(db)
with open(sql, encoding='utf-8') as f:
    con.executescript(f.read())
con.close()
with open(db, 'rb') as f:
    crc = zlib.crc32(f.read()) & 0xffffffff
# no newline: SplashActivity parses the whole asset with Long.parseLong
with open(info, 'w') as f:
    f.write(str(crc))
PY
done
