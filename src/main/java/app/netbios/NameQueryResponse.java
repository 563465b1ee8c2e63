/*
 * Parses a name query answer. readRecords walks the record section, and readAddressEntry turns
 * each six-byte address entry into a NodeAddress stored at recordIndex.
 */
package app.netbios;

class NameQueryResponse extends NameServicePacket {

    NameQueryResponse() {
        recordName = new NetbiosName();
    }

    int readAddressEntry(byte[] src, int srcIndex) {
        // A non-zero result or error code consumes no bytes.
        boolean resultFailed = this.resultCode != 0;
        boolean hasError = this.errorCode != 0;
        if (resultFailed || hasError) {
            return 0;
        }
        // The first flag byte holds the group bit and a two-bit owner node type, and bytes 2 to 5
        // hold the address; an address of 0 stores null.
        boolean groupName = (src[srcIndex] & 0x80) == 0x80;
        int ownerNodeType = ((src[srcIndex] & 0x60) >> 5);
        int addr = readInt4(src, srcIndex + 2);
        if (addr != 0) {
            addresses[recordIndex] = new NodeAddress(recordName, addr, groupName, ownerNodeType);
        } else {
            addresses[recordIndex] = null;
        }
        return 6;
    }

    int readRecords(byte[] src, int srcIndex) {
        return readRecordSection(src, srcIndex);
    }

    int writeBody(byte[] dst, int dstIndex) {
        return 0;
    }

    public String toString() {
        return new String("NameQueryResponse[" +
                super.toString() + ",addrEntry=" + addresses + "]");
    }
}
