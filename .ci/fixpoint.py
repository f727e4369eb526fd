#!/usr/bin/env python3
"""Finds the first-commit files that compile against stubs/ and writes them into mod/pom.xml's include list.

Run from the project's root after `mvn -B -q -f stubs/pom.xml compile`:  python3 .ci/fixpoint.py
Compiles the candidates with javac, drops each file that has an error, and repeats until none has one.
"""
import os, re, subprocess, sys, tempfile

ROOT = os.path.abspath(os.path.dirname(__file__) + "/..")
SRC = os.path.join(ROOT, "src/main/java")
cp = os.path.join(ROOT, "stubs/target/classes") + ":" + subprocess.run(
    ["mvn", "-B", "-q", "-f", os.path.join(ROOT, "stubs/pom.xml"), "dependency:build-classpath",
     "-Dmdep.outputFile=/dev/stdout"], capture_output=True, text=True, check=True).stdout.strip()
files = sorted(os.path.join(d, f) for d, _, fs in os.walk(SRC) for f in fs if f.endswith(".java"))
out = tempfile.mkdtemp()
while True:
    with open(os.path.join(out, "args"), "w") as a:
        a.write("\n".join(files))
    r = subprocess.run(["javac", "-nowarn", "-proc:none", "-encoding", "UTF-8", "--release", "17", "-Xmaxerrs", "100000",
                        "-XDshould-stop.ifError=FLOW", "-cp", cp, "-d", out, "@" + os.path.join(out, "args")],
                       capture_output=True, text=True)
    bad = {m.group(1) for m in re.finditer(r"^(/\S+\.java):\d+: error:", r.stderr, re.M)}
    print(f"{len(files)} files, {len(bad)} with errors", file=sys.stderr)
    if not bad:
        break
    files = [f for f in files if f not in bad]
pom = os.path.join(ROOT, "mod/pom.xml")
text = open(pom).read()
lines = "".join(f"                        <include>{os.path.relpath(f, SRC)}</include>\n" for f in files)
text = re.sub(r"(<!-- FILES BEGIN -->\n).*?(\s*<!-- FILES END -->)", lambda m: m.group(1) + lines.rstrip("\n") + m.group(2),
              text, flags=re.S)
open(pom, "w").write(text)
print(f"compiled {len(files)} of 476 first-commit files")
