/*
 * Byte-array storage keyed by strings, with put, remove and lookup.
 */
package app.storage;

public interface KeyValueStore {
    public void put(String key, byte[] value);
    public void remove(String key);
    public byte[] get(String key);
}
