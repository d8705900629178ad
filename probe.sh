#!/bin/bash
# usage: probe.sh TestClass  -> runs, prints failures
cd /work/wt/job9
mvn -q -B test -Dtest="$1" > /tmp/job9_mvn.log 2>&1
echo "rc=$?"
python3 - "$1" <<'PY'
import re,sys,glob
for f in glob.glob('target/surefire-reports/TEST-*%s.xml'%sys.argv[1].split('#')[0]):
    s=open(f,errors='replace').read()
    for m in re.finditer(r'<testcase name="(.*?)".*?time="(.*?)"',s): print(m.group(1),m.group(2))
    for m in re.finditer(r'<(failure|error)[^>]*>(.*?)</(failure|error)>',s,re.S):
        t=m.group(2); lines=[l for l in t.split('\n') if 'videoshow' in l or 'xvideo' in l or not l.strip().startswith('at ')]
        print('\n'.join(lines[:40])); print('=====')
    i=s.find('<system-out>'); 
    out=s[i:]
    for l in out.split('\n'):
        if 'PROBE' in l: print(l[:300])
    for m in re.finditer(r'\n(\S*(Exception|Error)[^\n]*)\n((\s+at [^\n]*\n){1,8})',out):
        if 'Connect' in m.group(1): continue
        print(m.group(0)[:1500]); print('---')
PY
