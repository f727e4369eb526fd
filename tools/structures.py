#!/usr/bin/env python3
"""Writes the blank placeholder structure templates (gzip-compressed NBT, as the game stores them) into
src/main/resources/data/jujutsu_origins/structures/. Run once from the project root; not part of the build.
Each template holds only the blocks the code looks for in it: the throne seat, the arenas' floors, and the lobby's
floor and ceiling."""
import gzip, os, struct

DATA_VERSION = 3465  # the game's data version for 1.20.1


def payload(v):
    if isinstance(v, dict):
        out = b""
        for k, x in v.items():
            out += bytes([kind(x)]) + name(k) + payload(x)
        return out + b"\0"
    if isinstance(v, list):
        return bytes([kind(v[0]) if v else 0]) + struct.pack(">i", len(v)) + b"".join(payload(x) for x in v)
    if isinstance(v, str):
        return name(v)
    return struct.pack(">i", v)


def kind(v):
    return 10 if isinstance(v, dict) else 9 if isinstance(v, list) else 8 if isinstance(v, str) else 3


def name(s):
    b = s.encode()
    return struct.pack(">H", len(b)) + b


def template(path, size, blocks):
    palette = sorted({b for _, b in blocks})
    tag = {"DataVersion": DATA_VERSION, "size": list(size), "palette": [{"Name": b} for b in palette],
           "blocks": [{"pos": list(p), "state": palette.index(b)} for p, b in blocks], "entities": []}
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with gzip.GzipFile(path, "wb", mtime=0) as f:
        f.write(b"\x0a" + name("") + payload(tag))


def arena(edge, floor_y):
    """An arena footprint edge x edge, with only its floor, at the floor line the quest sites use."""
    return (edge, floor_y + 1, edge), [((x, floor_y, z), "minecraft:stone") for x in range(edge) for z in range(edge)]


DIR = "src/main/resources/data/jujutsu_origins/structures/"
template(DIR + "sukuna_ribcage.nbt", (1, 1, 1), [])
# centred on the throne anchor, so that the seat (60, 31, 134) lies under SukunaDomainGenerator.getThronePos
template(DIR + "sukuna_innate_domain_v1.nbt", (121, 32, 145), [((60, 31, 134), "minecraft:stone")])
template(DIR + "cursed_maze.nbt", *arena(140, 12))
template(DIR + "sukuna_domain_arena.nbt", *arena(161, 8))
template(DIR + "tropical_beach_arena.nbt", *arena(181, 6))
# a room 9 x 9: a floor, and a ceiling 4 above it (the lobby handler looks for a floor with a ceiling 3 to 14 above)
template(DIR + "jujutsu_lobby.nbt", (9, 5, 9), [((x, y, z), "minecraft:stone") for x in range(9) for z in range(9) for y in (0, 4)])
