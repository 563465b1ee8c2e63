package app.files;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Character encodings offered by the text editor, by their canonical Java names. UTF-8, the
 * editor's default, comes first; names the runtime doesn't support are left out.
 */
public class TextEncodings {

    private static final String[] CANDIDATES = {
            "UTF-8",
            "UTF-16",
            "UTF-16BE",
            "UTF-16LE",
            "UTF-32",
            "US-ASCII",
            "ISO-8859-1",
            "ISO-8859-2",
            "ISO-8859-5",
            "ISO-8859-7",
            "ISO-8859-9",
            "ISO-8859-15",
            "windows-1250",
            "windows-1251",
            "windows-1252",
            "windows-1253",
            "windows-1254",
            "windows-1256",
            "KOI8-R",
            "Big5",
            "GBK",
            "GB18030",
            "Shift_JIS",
            "EUC-JP",
            "EUC-KR"
    };

    public static final List<String> NAMES = Collections.unmodifiableList(supported());

    private static List<String> supported() {
        List<String> names = new ArrayList<>();
        for (String name : CANDIDATES) {
            try {
                if (Charset.isSupported(name)) {
                    names.add(name);
                }
            } catch (IllegalArgumentException e) {
                // an illegal name is simply not offered
            }
        }
        return names;
    }
}
