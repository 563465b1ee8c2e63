/*
 * Builds an outgoing name query for one NetbiosName. Only the question is written, and no address
 * entries are read back.
 */
package app.netbios;

class NameQueryRequest extends NameServicePacket {

    NameQueryRequest(NetbiosName name) {
        this.questionName = name;
        this.questionType = 0x20;/* NB: general name service lookup */
    }

    int readRecords(byte[] dst, int dstIndex) {
        // A request's record section consists of just its question.
        return writeQuestion(dst, dstIndex);
    }

    int readAddressEntry(byte[] src, int srcIndex) {
        return 0;
    }

    int writeBody(byte[] dst, int dstIndex) {
        return writeQuestionTail(dst, dstIndex);
    }

    public String toString() {
        return new String("NameQueryRequest[" +
                super.toString() + "]");
    }
}
