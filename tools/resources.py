#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources: the splash /logo.png, the packs /1 /2 /3 /4
/5 /7 and the tunes /0.mid … /3.mid. Art is flat colour and tunes are silent; the layouts are the
ones the game's reading code fixes (see README.md)."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def pack(entries):
    """A pack: entry count (u16), count + 1 offsets (u32) from the end of the table, the entries."""
    offsets, pos = [], 0
    for e in entries:
        offsets.append(pos)
        pos += len(e)
    offsets.append(pos)
    return struct.pack('>H', len(entries)) + b''.join(struct.pack('>I', o) for o in offsets) + b''.join(entries)


def png(width, height, rgb):
    """A flat-coloured PNG image."""
    row = b'\x00' + bytes(rgb) * width
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height)) + chunk(b'IEND', b''))


COLOURS = [(0xe0, 0x40, 0x40), (0x40, 0xa0, 0xe0), (0xe0, 0xc0, 0x30), (0x50, 0xc0, 0x50),
           (0xc0, 0x60, 0xd0), (0xf0, 0x90, 0x30), (0x60, 0xd0, 0xc0), (0xd0, 0xd0, 0xd0)]


def sheet(sizes, frames=40, palettes=1, anim_steps=6, centre=False, bottom=False):
    """A sprite sheet: one flat module for each size, frame k shows module k mod the module count,
    animation k steps through the frames from k on. A frame's origin is its top left corner, its
    top middle (centre) or its bottom middle (bottom, for the cars and their shadows)."""
    out = bytearray([len(sizes)])
    for w, h in sizes:
        out += bytes([w, h])
    out.append(palettes)
    for p in range(palettes):
        out.append(len(COLOURS) + 1)
        out += bytes(3)
        for i in range(len(COLOURS)):
            out += bytes(COLOURS[(i + p) % len(COLOURS)])
    for m, (w, h) in enumerate(sizes):
        for y in range(h):
            for x in range(w):
                edge = x == 0 or y == 0 or x == w - 1 or y == h - 1
                out.append(1 + (m + (1 if edge else 0)) % len(COLOURS))
    out.append(frames)
    for f in range(frames):
        m = f % len(sizes)
        w, h = sizes[m]
        out += bytes([1, m, (-w // 2) & 0xff if centre or bottom else 0, (-h) & 0xff if bottom else 0, 0])
    out.append(frames)
    for a in range(frames):
        out.append(anim_steps)
        out += bytes((a + s) % frames for s in range(anim_steps))
    return bytes(out)


def texts():
    t = {1: '继续游戏', 2: '按键说明', 3: '音乐', 5: '重新开始', 6: '返回菜单', 7: '退出游戏',
         13: '确定吗？', 14: '否', 15: '是', 17: '返回', 18: '确定', 77: '公里', 78: '英里',
         96: '重试', 97: '继续', 181: '正在载入，请稍候', 182: '正在载入，请稍候',
         247: '北京', 248: '上海', 249: '杭州', 250: '广州', 251: '深圳', 252: '成都', 253: '全部',
         260: '赛道', 430: '确定', 431: '返回', 432: '按任意键继续'}
    for i in range(7):
        t[158 + i] = '项目说明 %d' % (i + 1)
    table = bytearray(struct.pack('>H', 433))
    for i in range(433):
        b = t.get(i, '').encode('utf-8')
        table += struct.pack('>H', len(b)) + b
    return bytes(table)


def languages(table):
    """A text entry: the language count, then one table for each language (count, then each text as
    its length and UTF-8 bytes). Every language holds the Chinese texts."""
    return bytes([6]) + table * 6


def car_record(index):
    """A car of /7: the sprite sheet of the car, the physics that loadCarRecord reads, then the colours
    and the stats that the loading screen reads from the same record."""
    # The first step (12) is also the count that the loading screen skips over: 13 + 2 * 12 bytes
    # from the byte after it, the end of the physics.
    steps = [12, 25, 40, 55, 70, 85, 100, 110, 120, 127]
    # sprite sheet, a byte, height, base speed, power, two shorts, top speed, step count
    r = bytearray(struct.pack('>hbbbbhhbh', 5 + index, 0, 12, 4, 80 + 5 * index, 0, 0, 100 + 5 * index, len(steps)))
    r += bytes(steps)
    r += struct.pack('>13hh', 60, 40, 30, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 40)
    r += bytes(11)
    r += bytes([len(COLOURS)]) + b''.join(bytes(c) for c in COLOURS)
    r += struct.pack('>hbbbhhh', 4 + index, 3 + index, 5, 2 + index, 0, 0, 0)
    return bytes(r)


def level_record(level):
    """A track record. The levels take the winner rules in turn: place, time, distance,
    collected items, first, place."""
    mode = [0, 1, 2, 3, 4, 0][level]
    thresholds = {2: (90, 75, 60), 3: (3, 2, 1)}.get(mode, (90, 120, 150))
    r = bytearray()
    r += bytes([mode]) + struct.pack('>hhh', *thresholds)
    r += bytes([0, 3, 3, 0, 0x34, [0, 0, 1, 2, 1, 2][level], 20, 60, 10])  # 3 rivals, 3 laps
    r += bytes([60] * 10)
    r += bytes([0, 0, 0, 0])
    r += bytes([0]) + struct.pack('>hhhhh', 0, 0, 0, 0, 0)
    r += bytes([64]) + bytes(6) + bytes(6)
    r += bytes([0, 0])
    r += bytes(64)
    assert len(r) == 120
    return bytes(r)


def rgb(c):
    return bytes([(c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff])


def track(level):
    """The track of a level, after its records, in the order that advance() step 3 reads it:
    colours and the background, the road's width and lanes, the prop references, shapes,
    stripes, the prop list, then the geometry: one packed word a segment (bit 15 a flag, bits 10-14
    the turn and 5-9 the slope as signed five-bit numbers, bits 0-4 lane flags), a colour band, four
    nibbles, two prop words, and five flag bytes."""
    t = bytearray()
    for c in (0x70a0e0, 0x508040, 0x5a8a4a, 0x606060, 0xa0b0c0):
        t += rgb(c)                                    # sky, ground, banner, band, fog
    t += struct.pack('>HB', 6000, 40)                  # fog start, ground height under the hills
    t += bytes([2, 0, 0]) + struct.pack('>HHH', 10, 0, 700)  # roadside image, its fade limits
    t += bytes(9)
    t += struct.pack(">HH", 300, 0)                    # half the road's width
    t += rgb(0xffffff) + rgb(0x808080)                 # spoke colours
    t += bytes([0x23])                                 # two lanes, both drawn
    t += rgb(0x303030)
    t += bytes(3) + bytes([1])                         # the camera car by the start line
    for c in (0x404040, 0x505050, 0x606060, 0x707070, 0x808080):
        t += rgb(c)
    t += struct.pack('>HHHH', 0, 0, 0, 0)
    t += rgb(0x909090) + rgb(0x707070)                 # wall colours of even and odd segments
    t += bytes(6)
    t += struct.pack('>HBBB', 0, 0, 0, 0) + bytes([0])
    t += struct.pack('>H', 1) + bytes([11, 0, 255, 255]) + struct.pack('>HHbB', 0, 0, 0, 0)
    t += struct.pack('>H', 0)                          # no shapes
    t += struct.pack('>H', 1) + struct.pack('>HB', 120, 3) + rgb(0x48a048) + rgb(0x40903f)
    t += bytes([0, 1]) + rgb(0x505050) + rgb(0x585858) + bytes([0, 0]) + bytes([0])
    # six item boxes (prop reference 0), on the left and the right of segments 6, 20 and 34
    t += struct.pack('>H', 6) + b''.join(bytes([0]) + struct.pack('>h', x) for x in (-150, 150) * 3)
    t += bytes([0])
    turns = [0] * 8 + [3] * 10 + [0] * 6 + [-3] * 8 + [0] * 6 + [2] * 10
    slopes = [0] * 20 + [2] * 4 + [-2] * 4 + [0] * 20
    n = len(turns)
    t += struct.pack('>H', n) + bytes([0, 1]) + bytes([90, 110, 160, 140])
    t += struct.pack('>10h', 0, n // 4, n // 2, 3 * n // 4, -1, -1, -1, -1, -1, -1)
    for i in range(n):
        t += struct.pack('>H', (turns[i] & 31) << 10 | (slopes[i] & 31) << 5)
    t += bytes(n)                                      # colour band 0
    t += bytes(2 * n)                                  # nibbles
    for i in range(n):
        box = {6: 0, 20: 2, 34: 4}.get(i)
        t += struct.pack('>HH', 0x1000 | box, 0x1000 | box + 1) if box is not None else bytes(4)
    t += bytes([0x40]) * n                             # stripe 0 along the road
    t += bytes(4 * n)
    return bytes(t)


def main():
    os.makedirs(OUT, exist_ok=True)
    def write(name, data):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
    write('logo.png', png(240, 320, (0x20, 0x40, 0x80)))
    lookup = bytes([3, 3, 0, 0, 0, 0, 0, 1, 2])
    write('1', pack([bytes(4), lookup, lookup, lookup]))
    # level n stands in entry levelTable[n][0] of /2
    entry_level = {0: 0, 4: 1, 3: 2, 1: 3, 2: 4, 5: 5}
    write('2', pack([bytes([1]) + level_record(entry_level[e]) + track(entry_level[e]) for e in range(6)]))
    table = texts()
    write('3', pack([languages(table), languages(table), sheet([(8, 8)], frames=1)]))
    write('4', pack([png(240, 48, (0x90, 0xa0, 0xc0)), png(240, 40, (0x40, 0x80, 0x40)), png(64, 16, (0x60, 0x60, 0x60))]))
    sheets = []
    for k in range(23):
        if k == 22:
            sheets.append(sheet([(200, 136), (200, 136)], frames=2, anim_steps=2, centre=True))
        elif k == 18:
            sheets.append(sheet([(24, 26), (24, 26), (24, 26)], frames=3, anim_steps=3))
        elif 5 <= k <= 9:
            sheets.append(sheet([(48, 32)] * 8, bottom=True))
        elif k == 4:
            sheets.append(sheet([(56, 8)] * 8, bottom=True))
        elif k == 16:
            sheets.append(sheet([(100, 80)] * 2, frames=8, palettes=6))
        else:
            sheets.append(sheet([(24, 24)] * 8))
    write('5', pack(sheets))
    write('7', pack([car_record(i) for i in range(5)]))
    # a silent tune: a MIDI file with one empty track
    midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00'
    for i in range(4):
        write('%d.mid' % i, midi)


if __name__ == '__main__':
    main()
