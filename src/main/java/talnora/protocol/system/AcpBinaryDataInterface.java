/*
 * Contract for objects that expose their large binary content as a byte array.
 */
package talnora.protocol.system;

public interface AcpBinaryDataInterface {
    public byte[] getLobData();

    public void setLobData(byte[] data);
}
