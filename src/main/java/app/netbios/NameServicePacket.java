/*
 * Holds one name service packet's fields and the big-endian helpers for reading and writing them.
 * writeQuestion writes the encoded question name, its labels, then the type and class.
 * readRecordSection parses one resource record and hands each address entry to the subclass's
 * readAddressEntry, while subclasses also supply writeBody and readRecords.
 */
package app.netbios;

/**
 * A NetBIOS name service packet: the question a request writes and the resource records a
 * response reads, one address entry each.
 */
abstract class NameServicePacket {

    /* record class IN */
    static final int IN = 0x0001;

    int resultCode;
    int errorCode;

    NetbiosName questionName;
    int questionType;
    int questionClass = IN;

    NetbiosName recordName;
    int recordType;
    int recordClass;
    int ttl;
    int rDataLength;

    NodeAddress[] addresses;
    int recordIndex;

    abstract int readRecords(byte[] src, int srcIndex);

    abstract int readAddressEntry(byte[] src, int srcIndex);

    abstract int writeBody(byte[] dst, int dstIndex);

    static void writeInt2(int val, byte[] dst, int dstIndex) {
        dst[dstIndex++] = (byte) ((val >> 8) & 0xFF);
        dst[dstIndex] = (byte) (val & 0xFF);
    }

    static int readInt2(byte[] src, int srcIndex) {
        // Reads big-endian: bytes 0x01, 0xBB give 0x01BB = 443. Masking with 0xFF stops a negative
        // byte from sign-extending.
        return ((src[srcIndex] & 0xFF) << 8) + (src[srcIndex + 1] & 0xFF);
    }

    static int readInt4(byte[] src, int srcIndex) {
        // Four 0xFF bytes give -1, because the top byte shifted left by 24 lands in the sign bit,
        // so ttl can come out negative.
        return ((src[srcIndex] & 0xFF) << 24) + ((src[srcIndex + 1] & 0xFF) << 16)
                + ((src[srcIndex + 2] & 0xFF) << 8) + (src[srcIndex + 3] & 0xFF);
    }

    /** The question name, its type and class. */
    int writeQuestion(byte[] dst, int dstIndex) {
        int start = dstIndex;
        dstIndex += questionName.writeEncodedName(dst, dstIndex);
        dstIndex += questionName.writeLabels(dst, dstIndex);
        return dstIndex - start + writeQuestionTail(dst, dstIndex);
    }

    int writeQuestionTail(byte[] dst, int dstIndex) {
        writeInt2(questionType, dst, dstIndex);
        writeInt2(questionClass, dst, dstIndex + 2);
        return 4;
    }

    /** One resource record: its name, type, class, time to live and the address entries. */
    int readRecordSection(byte[] src, int srcIndex) {
        int start = srcIndex;
        // A first byte with both top bits set marks a two-byte pointer, which is taken as the
        // question name. Otherwise recordName must already be set, because its readEncodedName is
        // called.
        if ((src[srcIndex] & 0xC0) == 0xC0) {
            // a pointer to the question name
            recordName = questionName;
            srcIndex += 2;
        } else {
            srcIndex += recordName.readEncodedName(src, srcIndex);
        }
        recordType = readInt2(src, srcIndex);
        srcIndex += 2;
        recordClass = readInt2(src, srcIndex);
        srcIndex += 2;
        ttl = readInt4(src, srcIndex);
        srcIndex += 4;
        rDataLength = readInt2(src, srcIndex);
        srcIndex += 2;

        // Entries are counted as six bytes each: rDataLength 13 gives two slots. The loop also
        // stops at end or when readAddressEntry returns 0, and the return value still spans the
        // full rData.
        addresses = new NodeAddress[rDataLength / 6];
        int end = srcIndex + rDataLength;
        for (recordIndex = 0; srcIndex < end && recordIndex < addresses.length; recordIndex++) {
            int n = readAddressEntry(src, srcIndex);
            if (n == 0) {
                break;
            }
            srcIndex += n;
        }
        return end - start;
    }

    public String toString() {
        return "resultCode=" + resultCode + ",errorCode=" + errorCode
                + ",questionName=" + questionName + ",questionType=0x" + Integer.toHexString(questionType)
                + ",recordName=" + recordName + ",recordType=0x" + Integer.toHexString(recordType)
                + ",ttl=" + ttl + ",rDataLength=" + rDataLength;
    }
}
