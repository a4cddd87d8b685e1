#!/usr/bin/env python3
"""Make src/main/assets/BibleArchive, the SQLite 3 KJV text database the app reads.

The text comes from Debian's sword-text-kjv package (module engKJV2006eb), read with
Debian's diatheke: `diatheke -b engKJV2006eb -o w -f internal -k "Gen 1:1-Rev 22:21"`
prints every verse, one per line, as e.g. "Genesis 1:1: In the <w ...>beginning</w> ...".
The `w` option keeps who="Jesus" on the words of Christ.  Each verse keeps exactly two
kinds of markup, the ones the app reads: <q>...</q> around the words of Christ and
<i>...</i> around the translators' added words; paragraph marks (\u00b6) are dropped
with the rest of the markup.  Standard library only.

Usage: tools/make_bible_archive.py [output-path]
Writes table BOOKS (66 rows, canonical order) and BOOK1..BOOK66
(CHAPTER, VNUMBER, VERSE), deleting any existing output file first.
"""
import os
import re
import sqlite3
import subprocess
import sys

NAMES = [
    "Genesis", "Exodus", "Leviticus", "Numbers", "Deuteronomy", "Joshua",
    "Judges", "Ruth", "1 Samuel", "2 Samuel", "1 Kings", "2 Kings",
    "1 Chronicles", "2 Chronicles", "Ezra", "Nehemiah", "Esther", "Job",
    "Psalms", "Proverbs", "Ecclesiastes", "Song of Solomon", "Isaiah",
    "Jeremiah", "Lamentations", "Ezekiel", "Daniel", "Hosea", "Joel", "Amos",
    "Obadiah", "Jonah", "Micah", "Nahum", "Habakkuk", "Zephaniah", "Haggai",
    "Zechariah", "Malachi",
    "Matthew", "Mark", "Luke", "John", "Acts", "Romans", "1 Corinthians",
    "2 Corinthians", "Galatians", "Ephesians", "Philippians", "Colossians",
    "1 Thessalonians", "2 Thessalonians", "1 Timothy", "2 Timothy", "Titus",
    "Philemon", "Hebrews", "James", "1 Peter", "2 Peter", "1 John", "2 John",
    "3 John", "Jude", "Revelation",
]
ABBRS = [
    "Ge", "Exo", "Lev", "Num", "Deu", "Josh", "Jdgs", "Ruth", "1Sm", "2Sm", "1Ki", "2Ki",
    "1Chr", "2Chr", "Ezra", "Neh", "Est", "Job", "Psa", "Prv", "Eccl", "SSol", "Isa", "Jer",
    "Lam", "Eze", "Dan", "Hos", "Joel", "Amos", "Obad", "Jonah", "Mic", "Nahum", "Hab", "Zep",
    "Hag", "Zec", "Mal", "Mat", "Mark", "Luke", "John", "Acts", "Rom", "1Cor", "2Cor", "Gal",
    "Eph", "Phi", "Col", "1Th", "2Th", "1Tim", "2Tim", "Titus", "Phmn", "Heb", "Jas", "1Pet",
    "2Pet", "1Jn", "2Jn", "3Jn", "Jude", "Rev",
]
FIRST_NT = NAMES.index("Matthew")  # 39
# Some lines start with markup left over from an earlier entry (a psalm title, line group
# starts); the reference "Book C:V: " comes after it.
LINE = re.compile(r"^(?:<title.*?</title>)?\s*(?:<[^>]*>\s*)*([^<>]+?) (\d+):(\d+): (.*)$")
KEEP = [
    (re.compile(r'<q [^>]*who="Jesus"[^>]*>'), "<q>"),
    (re.compile(r'<transChange type="added">'), "<i>"),
    (re.compile(r"</transChange>"), "</i>"),
]
TAG = re.compile(r"<(/?)(q|i)>|<[^>]*>")


def clean(text):
    for pattern, tag in KEEP:
        text = pattern.sub(tag, text)
    text = TAG.sub(lambda m: m.group(0) if m.group(2) else "", text)
    # The module's own paragraph marks and a few leftover "\\nd " name markers go too.
    text = text.replace("\u00b6", "").replace("\\nd ", "")
    text = re.sub(r"<(q|i)>\s+", r" <\1>", text)
    text = re.sub(r"\s+</(q|i)>", r"</\1> ", text)
    text = re.sub(r"\s+", " ", text).strip().replace("'", "\u2019")
    bad = set(TAG.sub("", text)) & set("|%<>&")
    assert not bad, "unexpected characters %r in %r" % (bad, text)
    for tag in ("q", "i"):
        assert text.count("<%s>" % tag) == text.count("</%s>" % tag), text
    return text


def read_bible():
    """Return [(name, [[verse text, ...] per chapter])] in canonical order."""
    out = subprocess.run(["diatheke", "-b", "engKJV2006eb", "-o", "w", "-f", "internal",
                          "-k", "Gen 1:1-Rev 22:21"],
                         check=True, capture_output=True, text=True).stdout
    books = []
    for line in out.splitlines():
        if not line.strip() or line.strip() == "(engKJV2006eb)":
            continue
        m = LINE.match(line)
        assert m, "unparsable line: %r" % line
        name, chap, verse, text = m.group(1), int(m.group(2)), int(m.group(3)), m.group(4)
        if not books or books[-1][0] != name:
            books.append((name, []))
        chapters = books[-1][1]
        if chap != len(chapters):
            assert chap == len(chapters) + 1 and verse == 1, line
            chapters.append([])
        assert verse == len(chapters[-1]) + 1, "verse out of order: " + line
        chapters[-1].append(clean(text))
    return books


def main():
    root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    path = sys.argv[1] if len(sys.argv) > 1 else os.path.join(root, "src", "main", "assets", "BibleArchive")
    books = read_bible()
    n_chapters = sum(len(c) for _, c in books)
    n_verses = sum(len(v) for _, c in books for v in c)
    assert len(books) == 66 and len({a for a, _ in books}) == 66, len(books)
    assert (n_chapters, n_verses) == (1189, 31102), (n_chapters, n_verses)
    assert len(books[18][1]) == 150 and len(books[18][1][118]) == 176

    os.makedirs(os.path.dirname(os.path.abspath(path)), exist_ok=True)
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.execute("CREATE TABLE BOOKS (BOOKID INTEGER, ABBR TEXT, TABLEID TEXT, "
               "NAME TEXT, TESTAMENT TEXT, CHAPTERS INTEGER)")
    for i, (_, chapters) in enumerate(books):
        db.execute("INSERT INTO BOOKS VALUES (?, ?, ?, ?, ?, ?)",
                   (i + 1, ABBRS[i], str(i + 1), NAMES[i], "OT" if i < FIRST_NT else "NT", len(chapters)))
        table = "BOOK%d" % (i + 1)
        db.execute("CREATE TABLE %s (CHAPTER INTEGER, VNUMBER INTEGER, VERSE TEXT)" % table)
        db.executemany("INSERT INTO %s VALUES (?, ?, ?)" % table,
                       ((c + 1, v + 1, text) for c, verses in enumerate(chapters)
                        for v, text in enumerate(verses)))
        db.execute("CREATE INDEX %s_CV ON %s (CHAPTER, VNUMBER)" % (table, table))
    db.commit()
    db.execute("VACUUM")
    db.close()
    print("books: %d, chapters: %d, verses: %d -> %s" % (len(books), n_chapters, n_verses, path))


if __name__ == "__main__":
    main()
