#!/usr/bin/env python3
"""Finds the largest set of src/main/java and stubs files that compiles whole (closed under
references) and writes it as the compile set (maven-compiler-plugin includes) into pom.xml.
Run from the project after `mvn -q -B generate-sources` (AAR classes in target/classes, R in
target/generated-sources/aapt). `--no-write` only prints the count. Files that README lists as left out of the build stay out."""
import glob, os, re, subprocess, sys

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt'], capture_output=True)
cp = open('target/cp.txt').read().strip() + ':target/classes'
cur = sorted(glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/**/*.java', recursive=True))
readme = open('README.md').read()
left = set(re.findall(r'^- `([^`]+\.java)`', readme.split('## First-commit files left out of the build')[-1], re.M)) if 'left out of the build' in readme else set()
cur = [f for f in cur if re.sub(r'^src/main/java/', '', f) not in left]
while True:
    with open('target/compileset.txt', 'w') as f:
        f.write('\n'.join(cur) + '\n')
    r = subprocess.run(['javac', '-d', 'target/compileset-out', '-proc:none', '-nowarn', '-Xmaxerrs', '1000000',
                        '-encoding', 'UTF-8', '-cp', cp, '-sourcepath', 'target/generated-sources/aapt',
                        '@target/compileset.txt'], capture_output=True, text=True)
    bad = set(re.findall(r'^(\S+\.java):\d+: error:', r.stderr, re.M))
    if r.returncode == 0 or not bad:
        break
    cur = [f for f in cur if f not in bad]
print(len(cur), 'files compile whole')
if '--no-write' not in sys.argv:
    rel = sorted(set(re.sub(r'^(src/main/java|stubs)/', '', f) for f in cur))
    inc = '            <include>**/R.java</include>\n' + ''.join('            <include>%s</include>\n' % f for f in rel)
    pom = open('pom.xml').read()
    pom = re.sub(r'(<includes>\n)(.*?)(          </includes>)', lambda m: m.group(1) + inc + m.group(3), pom, count=1, flags=re.S)
    open('pom.xml', 'w').write(pom)
