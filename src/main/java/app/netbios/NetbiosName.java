package app.netbios;

import jcifs.Config;

import app.util.HexUtils;

import java.io.UnsupportedEncodingException;

public class NetbiosName {

    static final String encoding = Config.getProperty(
            "jcifs.encoding", System.getProperty("file.encoding"));

    private static final String defaultScope =
            Config.getProperty("jcifs.netbios.scope");

    public String name; /* up to 15 characters */
    public int nameType;
    public String scope;

    int flags;

    NetbiosName() {
    }

    int readLabels(byte[] src, int srcIndex) {
        int start = srcIndex++;
        int n = start < src.length ? src[start] & 0xFF : 0;
        if (n == 0) {
            scope = null; // no scope
            return 1;
        }
        try {
            StringBuffer s = new StringBuffer();
            while (n != 0 && n <= src.length - srcIndex) {
                if (s.length() > 0) {
                    s.append('.');
                }
                s.append(new String(src, srcIndex, n, encoding));
                srcIndex += n;
                n = srcIndex < src.length ? src[srcIndex++] & 0xFF : 0;
            }
            scope = s.toString();
        } catch (UnsupportedEncodingException uee) {
        }
        return srcIndex - start;
    }

    int readEncodedName(byte[] src, int srcIndex) {
        byte[] data = new byte[33];
        // i ends after the last character that is not a padding space
        int i = 15, si = 1;
        for (int di = 0; di < 15; di++) {
            data[di] = (byte) ((((src[si++ + srcIndex] & 0xFF) - 0x41) << 4) |
                    (((src[si++ + srcIndex] & 0xFF) - 0x41) & 0x0F));
            if (data[di] != (byte) 0x20) {
                i = di + 1;
            }
        }
        try {
            name = new String(data, 0, i, encoding);
        } catch (UnsupportedEncodingException uee) {
        }
        nameType = ((((src[srcIndex + 31] & 0xFF) - 0x41) << 4) | (((src[srcIndex + 32] & 0xFF) - 0x41) & 0x0F));
        return readLabels(src, srcIndex + 33) + 33;
    }

    int writeLabels(byte[] dst, int dstIndex) {
        if (scope == null) {
            dst[dstIndex] = '\0';
            return 1;
        }
        dst[dstIndex++] = (byte) '.';
        try {
            System.arraycopy(scope.getBytes(encoding), 0, dst, dstIndex, scope.length());
        } catch (UnsupportedEncodingException uee) {
        }
        dstIndex += scope.length();
        dst[dstIndex++] = (byte) '\u0000';
        dstIndex -= 2;
        int n = 0, stop = dstIndex - scope.length();
        do {
            if (dst[dstIndex] == (byte) '.') {
                dst[dstIndex] = (byte) n;
                n = 0;
            } else {
                n++;
            }
        } while (dstIndex-- > stop);
        return scope.length() + 2;
    }

    int writeEncodedName(byte[] dst, int dstIndex) {
        int start = dstIndex;
        dst[dstIndex++] = (byte) '\u0020'; /* length 32 */
        try {
            int i = 0;
            byte[] tmp = this.name.getBytes(encoding);
            for (; i < tmp.length; i++) {
                dst[dstIndex + (i * 2) + 0] = (byte) ((((tmp[i] & 0xF0) >> 4) + 0x41));
                dst[dstIndex + (i * 2) + 1] = (byte) (((tmp[i] & 0x0F) + 0x41));
            }
            for (; i < 15; i++) {
                /* "CA" encodes a space */
                dst[dstIndex + (i * 2) + 0] = (byte) 'C';
                dst[dstIndex + (i * 2) + 1] = (byte) 'A';
            }
            dst[dstIndex + 30] = (byte) ((((this.nameType & 0xF0) >> 4) + 0x41));
            dst[dstIndex + 31] = (byte) (((this.nameType & 0x0F) + 0x41));
        } catch (UnsupportedEncodingException uee) {
        }
        return writeLabels(dst, start + 33) + 33;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof NetbiosName)) {
            return false;
        }
        NetbiosName n = (NetbiosName) obj;
        if (scope == null && n.scope == null) {
            return name.equals(n.name) && nameType == n.nameType;
        }
        return name.equals(n.name) && nameType == n.nameType && scope != null && scope.equals(n.scope);
    }

    public int hashCode() {
        int hash = name.hashCode() + nameType * 65599 + flags * 65599;
        if (scope != null && scope.length() != 0) {
            hash += scope.hashCode();
        }
        return hash;
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        String str = this.name;
        if (str == null) {
            str = "null";
        } else if (str.charAt(0) == '\u0001') {
            char[] data = str.toCharArray();
            data[0] = '.';
            data[1] = '.';
            data[14] = '.';
            str = new String(data);
        }
        s.append(str).append("<");
        s.append(HexUtils.intToHex(this.nameType, 2)).append(">");
        if (scope != null) {
            s.append(".").append(scope);
        }
        return s.toString();
    }

    public NetbiosName(String name, int nameType, String scope) {
        if (name.length() > 15) {
            name = name.substring(0, 15);
        }
        this.name = name.toUpperCase();
        this.nameType = nameType;
        this.scope = scope == null || scope.length() <= 0 ? defaultScope : scope;
        this.flags = 0;
    }
}
