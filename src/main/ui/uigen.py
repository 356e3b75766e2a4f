#!/usr/bin/env python3
"""Compiles the screen descriptions src/main/ui/NAME.txt into src/main/resources/ui/NAME.ui,
the DataOutputStream format that UiParser.parseScreen reads (see the comment at the top of
src/main/java/UiParser.java).

Usage: python3 uigen.py [-o DIR] [NAME.txt ...]   (no names: every *.txt next to this script;
       -o DIR writes the .ui files into DIR instead of src/main/resources/ui, e.g. test screens)

Text format (UTF-8; one statement a line; '#' starts a comment line; words are split as by a
shell, so a text with spaces goes in quotes; "\\n" in a text is a line break, "\\t" a tab):

  screen [id=N] [x=0 y=0 w=240 h=320] [focus=E]
      first statement. id = the screen's menuId (decimal or 0x..), focus = the element index
      (elN, counted from 0) focused first; no focus = none.

  E TYPE x y w h [key=value ...]
      one widget. E is its element index (0, 1, 2, ... in order; checked), the index the
      handlers read with getItems().elementAt(E). TYPE is one of
        text (TextItem)  input (InputField)  options (OptionList)  list (ItemListPanel)
        bar (MenuItem)   slot (SlotItem)     item (ProgressBarItem) grid (InventoryGrid)
        tabs (OptionBar) progress (ProgressBar) scroll (ScrollBar) blank (BlankWidget)
        tip (Tooltip)
      x y w h: geometry on 240x320 (0 lets the widget size itself where it can).
      keys:
        style=N            the constructor's style byte (input: mode 0 text, 1 number, 2 password;
                           bar: 0 title bar, 1 soft-key bar)                        default 0
        text="..."         TextItem/InputField/OptionList/Tooltip text, bar title, item image file
        text2="..."        InputField editor prompt, text: its tooltip (TeamPanel 720910),
                           item: the id of its thing (contentId, TeamPanel 720931)
        a=N b=N c=N        input: a = max length; text: a = its mode (TeamPanel 720910);
                           grid: a rows, b gap, c columns; tabs: a = visible tabs;
                           item: a = place in its set, b = colorMode, c = mode (an item with text is filled);
                           bar: a = the page shown, b = the pages of a paged list
        focusable=0|1      default 1 for input, options, list, tabs; 0 for the others
        label=N icon=N     Widget.setBackground / setBorder styles, default -1 (as the style gives them)
        up=E down=E left=E right=E   navigation links, element indices counted from 0
        items="A|B|C"      OptionList choices, OptionBar tabs, soft-key labels; an entry may be
                           empty: items="|返回" = "" and "返回", items="" = one empty entry;
                           a list row "ID\\tTEXT" carries the id of its thing (Tile.key/index),
                           "ID\\tTEXT\\tSUBTEXT" with a second text, "ID\\tTEXT\\t\\tMARK[\\tACTION]" a quest mark (UiParser.readRow);
                           a grid cell "ID\\tICON\\tNAME\\tQTY\\t...\\tINFO" (UiParser.readCells), "" = empty

  menu "label" COMMAND [STYLE]
      one entry of the popup menu (Widget.readPopup) of the widget above; STYLE default 3.

Every index written to the file is converted as UiParser wants it: nav links and focus 1-based.
"""
import os
import shlex
import struct
import sys

TYPES = {
    'text': 0, 'input': 1, 'options': 2, 'list': 3, 'bar': 4, 'slot': 5, 'item': 6,
    'grid': 7, 'tabs': 8, 'progress': 9, 'scroll': 10, 'blank': 11, 'tip': 12,
}
FOCUSABLE = ('input', 'options', 'list', 'tabs')
KEYS = ('style', 'text', 'text2', 'a', 'b', 'c', 'focusable', 'label', 'icon',
        'up', 'down', 'left', 'right', 'items')


def java_utf(s):
    """Java's DataOutputStream.writeUTF: u16 length + modified UTF-8."""
    out = bytearray()
    units = s.encode('utf-16-be')
    for i in range(0, len(units), 2):
        unit = (units[i] << 8) | units[i + 1]
        if 0x0001 <= unit <= 0x007F:
            out.append(unit)
        elif unit <= 0x07FF:
            out += bytes((0xC0 | (unit >> 6), 0x80 | (unit & 0x3F)))
        else:
            out += bytes((0xE0 | (unit >> 12), 0x80 | ((unit >> 6) & 0x3F), 0x80 | (unit & 0x3F)))
    if len(out) > 0xFFFF:
        raise ValueError('text too long for writeUTF')
    return struct.pack('>H', len(out)) + bytes(out)


def num(v):
    return int(v, 0)


class Widget:
    def __init__(self, kind, geom):
        self.kind = kind
        self.geom = geom
        self.opts = {}
        self.menu = []


def fail(path, lineno, msg):
    sys.exit('%s:%d: %s' % (path, lineno, msg))


def parse(path):
    screen = None
    widgets = []
    with open(path, encoding='utf-8') as f:
        for lineno, line in enumerate(f, 1):
            if not line.strip() or line.lstrip().startswith('#'):
                continue
            words = [w.replace('\\n', '\n').replace('\\t', '\t') for w in shlex.split(line, posix=True)]
            head = words[0]
            if head == 'screen':
                screen = {'id': 0, 'x': 0, 'y': 0, 'w': 240, 'h': 320, 'focus': None}
                for w in words[1:]:
                    k, _, v = w.partition('=')
                    if k not in screen:
                        fail(path, lineno, 'unknown screen key ' + k)
                    screen[k] = num(v)
            elif head == 'menu':
                if not widgets:
                    fail(path, lineno, 'menu before any widget')
                if len(words) not in (3, 4):
                    fail(path, lineno, 'menu "label" COMMAND [STYLE]')
                widgets[-1].menu.append((words[1], num(words[2]), num(words[3]) if len(words) > 3 else 3))
            else:
                if screen is None:
                    fail(path, lineno, 'first statement must be screen')
                if num(head) != len(widgets):
                    fail(path, lineno, 'element %s out of order (expected %d)' % (head, len(widgets)))
                if len(words) < 6 or words[1] not in TYPES:
                    fail(path, lineno, 'E TYPE x y w h [key=value ...]')
                widget = Widget(words[1], [num(v) for v in words[2:6]])
                for w in words[6:]:
                    k, eq, v = w.partition('=')
                    if k not in KEYS or not eq:
                        fail(path, lineno, 'unknown widget key ' + w)
                    widget.opts[k] = v
                widgets.append(widget)
    if screen is None:
        sys.exit('%s: no screen statement' % path)
    return screen, widgets


def compile_screen(screen, widgets):
    out = bytearray()
    out += struct.pack('>ihhhh', screen['id'], screen['x'], screen['y'], screen['w'], screen['h'])
    out += struct.pack('>b', len(widgets))
    count = len(widgets)

    def link(v):
        index = num(v)
        if not 0 <= index < count:
            raise ValueError('link to missing element %d' % index)
        return index + 1

    for widget in widgets:
        opts = widget.opts
        out += struct.pack('>bhhhh', TYPES[widget.kind], *widget.geom)
        out += struct.pack('>b', num(opts.get('style', '0')))
        out += java_utf(opts.get('text', ''))
        out += java_utf(opts.get('text2', ''))
        out += struct.pack('>hhh', num(opts.get('a', '0')), num(opts.get('b', '0')), num(opts.get('c', '0')))
        focusable = num(opts['focusable']) if 'focusable' in opts else (1 if widget.kind in FOCUSABLE else 0)
        out += struct.pack('>b', focusable)
        out += struct.pack('>hh', num(opts.get('label', '-1')), num(opts.get('icon', '-1')))
        for direction in ('up', 'down', 'left', 'right'):
            out += struct.pack('>b', link(opts[direction]) if direction in opts else 0)
        items = opts['items'].split('|') if 'items' in opts else []
        out += struct.pack('>b', len(items))
        for item in items:
            out += java_utf(item)
        out += struct.pack('>b', len(widget.menu))
        for label, cmd, style in widget.menu:
            out += java_utf(label) + struct.pack('>ii', cmd, style)
    focus = screen['focus']
    out += struct.pack('>b', 0 if focus is None else link(str(focus)))
    return bytes(out)


def main(args):
    here = os.path.dirname(os.path.abspath(__file__))
    outdir = os.path.join(here, '..', 'resources', 'ui')
    if args[:1] == ['-o']:
        outdir, args = args[1], args[2:]
    os.makedirs(outdir, exist_ok=True)
    paths = args or sorted(os.path.join(here, n) for n in os.listdir(here) if n.endswith('.txt'))
    for path in paths:
        screen, widgets = parse(path)
        try:
            data = compile_screen(screen, widgets)
        except ValueError as e:
            sys.exit('%s: %s' % (path, e))
        name = os.path.splitext(os.path.basename(path))[0] + '.ui'
        with open(os.path.join(outdir, name), 'wb') as f:
            f.write(data)
        print('%-22s %2d widgets %5d bytes' % (name, len(widgets), len(data)))


if __name__ == '__main__':
    main(sys.argv[1:])
