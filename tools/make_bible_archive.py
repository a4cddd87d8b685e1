#!/usr/bin/env python3
"""Make src/main/assets/BibleArchive, the SQLite 3 KJV text database the app reads.

The text comes from Debian's bible-kjv-text package, read through the `bible`
command (package bible-kjv): `bible -f Gen1:1-Rev22:21` prints every verse,
one per line, as e.g. "Ge1:1 In the beginning ...".  Standard library only.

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
FIRST_NT = NAMES.index("Matthew")  # 39
LINE = re.compile(r"^(\d?[A-Za-z]+)(\d+):(\d+) (.*)$")


def clean(text):
    text = re.sub(r"\s+", " ", text).strip().replace("'", "\u2019")
    bad = set(text) & set("|%<>&")
    assert not bad, "unexpected characters %r in %r" % (bad, text)
    return text


def read_bible():
    """Return [(abbr, [[verse text, ...] per chapter])] in canonical order."""
    out = subprocess.run(["bible", "-f", "-p", "/usr/lib", "Gen1:1-Rev22:21"],
                         check=True, capture_output=True, text=True).stdout
    books = []
    for line in out.splitlines():
        if not line.strip():
            continue
        m = LINE.match(line)
        assert m, "unparsable line: %r" % line
        abbr, chap, verse, text = m.group(1), int(m.group(2)), int(m.group(3)), m.group(4)
        if not books or books[-1][0] != abbr:
            books.append((abbr, []))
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
    for i, (abbr, chapters) in enumerate(books):
        db.execute("INSERT INTO BOOKS VALUES (?, ?, ?, ?, ?, ?)",
                   (i + 1, abbr, str(i + 1), NAMES[i], "OT" if i < FIRST_NT else "NT", len(chapters)))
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
