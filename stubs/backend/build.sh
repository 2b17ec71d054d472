#!/bin/sh
# Usage: sh stubs/backend/build.sh <outdir>
# Builds each stubs/backend/packages/<res>.sql into one SQLite file <res>.db and zips it (deflate,
# single entry <res>.db, as PackageDownloader.extractFlat expects) into <outdir>/<res>-<version>.zip,
# version = the PRAGMA user_version the SQL sets, and copies content/. ReplacementServer serves that directory.
set -e
out=${1:?usage: build.sh <outdir>}
mkdir -p "$out"
# readable data files the server answers from (word lists, ...)
cp -r "$(dirname "$0")/content" "$out/"
# self-signed certificate for the https hosts (HttpsTunnel serves it; tests trust it with javax.net.ssl.trustStore)
[ -f "$out/server.p12" ] || keytool -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -alias server \
	-keyalg RSA -validity 3650 -dname CN=dictapp.example -ext SAN=dns:api.dictapp.example,dns:api.weixin.qq.com,dns:api.example >/dev/null 2>&1
python3 - "$(dirname "$0")/packages" "$out" <<'PY'
import glob, os, sqlite3, sys, tempfile, zipfile
src, out = sys.argv[1:]
for sql in sorted(glob.glob(os.path.join(src, '*.sql'))):
    res = os.path.basename(sql)[:-4]
    with tempfile.TemporaryDirectory() as tmp:
        db = os.path.join(tmp, res + '.db')
        con = sqlite3.connect(db)
        with open(sql, encoding='utf-8') as f:
            con.executescript(f.read())
        version = con.execute('PRAGMA user_version').fetchone()[0]
        con.close()
        for old in glob.glob(os.path.join(out, res + '-*.zip')):
            os.remove(old)
        # fixed entry date: the same SQL gives the same zip, so size and MD5 stay put
        entry = zipfile.ZipInfo(res + '.db', date_time=(1980, 1, 1, 0, 0, 0))
        entry.compress_type = zipfile.ZIP_DEFLATED
        with zipfile.ZipFile(os.path.join(out, '%s-%d.zip' % (res, version)), 'w') as z, open(db, 'rb') as f:
            z.writestr(entry, f.read())
PY
