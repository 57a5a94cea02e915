#!/usr/bin/env python3
"""Makes the built-in theme's placeholder art: src/main/res/raw/default_theme_0.zip (read by
ThemeManager: config.xml resize, one icon background, the round icon mask per screen size, the
image theme_config names for Settings, the folder image, the picker's themepreview), the stand-in theme store's
theme zips in other colours (stubs/server/data/themes/files/), the folder fallback drawable
icon_folder.png and the picker's active-theme mark taldalia_theme_selected.png (white, seen on every tile).
Each image is one solid shape. Run from the checkout's top folder."""
import struct, zipfile, zlib

def png(size, rgba, inside=lambda x, y: True):
    rows = b''.join(b'\0' + b''.join(bytes(rgba if inside(x, y) else (0, 0, 0, 0)) for x in range(size))
                    for y in range(size))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))

circle = lambda x, y: (x - 23.5) ** 2 + (y - 23.5) ** 2 <= 24 ** 2
def theme(path, background):
    with zipfile.ZipFile(path, 'w', zipfile.ZIP_DEFLATED) as z:
        z.writestr('config.xml', '<theme resize="80"/>\n')
        z.writestr('themepreview.png', png(48, background))
        z.writestr('icon/theme_icon_background_0.png', png(48, background))
        for size in ('1080x1920', '720x1280'):
            z.writestr('icon/%s/theme_icon_mask.png' % size, png(48, (0xff, 0xff, 0xff, 0xff), circle))
        z.writestr('icon/theme_settings.png', png(48, (0xf5, 0x7c, 0x00, 0xff)))
        z.writestr('icon/theme_icon_folder.png', png(48, background))

theme('src/main/res/raw/default_theme_0.zip', (0x00, 0x89, 0x7b, 0xff))
# the stand-in theme store's downloads (stubs/server/data/themes/files/)
theme('stubs/server/data/themes/files/theme_1.zip', (0x8e, 0x24, 0xaa, 0xff))
theme('stubs/server/data/themes/files/theme_2.zip', (0x1e, 0x88, 0xe5, 0xff))
theme('stubs/server/data/themes/files/theme_3.zip', (0xd8, 0x1b, 0x60, 0xff))
open('src/main/res/drawable/icon_folder.png', 'wb').write(png(48, (0xff, 0xc1, 0x07, 0xff)))
open('src/main/res/drawable/taldalia_theme_selected.png', 'wb').write(png(24, (0xff, 0xff, 0xff, 0xff)))
