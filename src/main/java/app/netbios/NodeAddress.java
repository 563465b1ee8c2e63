package app.netbios;

/**
 * A NetBIOS name with the IPv4 address it resolves to, as read from a name query response.
 */
public class NodeAddress {

    /* owner node types */
    public static final int B_NODE = 0;
    public static final int P_NODE = 1;
    public static final int M_NODE = 2;
    public static final int H_NODE = 3;

    final NetbiosName name;
    final int address;
    final boolean groupName;
    final int nodeType;

    NodeAddress(NetbiosName name, int address, boolean groupName, int nodeType) {
        this.name = name;
        this.address = address;
        this.groupName = groupName;
        this.nodeType = nodeType;
    }

    public String getHostAddress() {
        return ((address >>> 24) & 0xFF) + "." + ((address >>> 16) & 0xFF) + "."
                + ((address >>> 8) & 0xFF) + "." + (address & 0xFF);
    }

    public String toString() {
        return name + "/" + getHostAddress();
    }
}
