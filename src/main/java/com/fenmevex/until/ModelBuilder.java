/*
 * Lays objects out as fixed-width binary records described by a NamedType, and reads them back by
 * reflection. Each of the type's fields takes its declared length and starts where the lengths of
 * the fields before it end. Each is matched by name to a declared field of the object. Strings are
 * GBK bytes, numbers, booleans and chars are little-endian, and every value is cut or zero-padded
 * to fit its slot. fromBytes reverses toBytes slot by slot through the same indexOf and offsetOf
 * lookups.
 */
package com.fenmevex.until;

import com.fenmevex.api.model.NamedDataTypeField;
import com.fenmevex.api.model.NamedType;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

public class ModelBuilder {
    /** 对象序列化 */
    public static <T> byte[] toBytes(T item, NamedType nt) {
        // The length is taken before the null checks. getNamedTypeLength returns 0 for a null nt,
        // so a null or zero-length type yields null.
        int nLen = getNamedTypeLength(nt);
        if(null == item || null == nt || 0 == nLen) return null;

        byte[] bytes = new byte[nLen];
        // Only fields declared on the item's own class are visited, not inherited ones. Fields
        // with no matching name in the named type are skipped.
        Field fd[] = item.getClass().getDeclaredFields();
        List<NamedDataTypeField> ntfs = nt.getTypeFields();
        for(int i=0; i<fd.length; i++) {
            String s = fd[i].getGenericType().toString();
            int n = indexOf(ntfs, fd[i].getName());
            if(n < 0) continue;
            byte[] b;
            try {
                fd[i].setAccessible(true);
                Object v = fd[i].get(item);
                // The check is on the field's declared type, so a String-typed field is
                // GBK-encoded and a null string leaves its slot zero.
                if(s.equals("class java.lang.String")) {
                    b = v == null ? new byte[0] : ((String) v).getBytes(GBK);
                } else {
                    // A null or unsupported value gives an empty array here, which leaves the slot
                    // zero.
                    b = valueBytes(v);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                continue;
            }
            // Copies at most the slot length, and a shorter value leaves the rest of the slot
            // zero. An Integer 5 in a 2-byte slot becomes 05 00; a 10-byte string in an 8-byte
            // slot loses its last 2 bytes.
            System.arraycopy(b, 0, bytes, offsetOf(ntfs, n), Math.min(b.length, ntfs.get(n).getLength()));
        }
        return bytes;
    }

    /** 对象数组序列化 */
    public static <T> byte[] toBytes(List<T> item, NamedType nt) {
        int nLen = getNamedTypeLength(nt);
        if(null == item || null == nt || 0 == nLen) return null;

        // Record i occupies bytes [i*nLen, (i+1)*nLen). An element for which toBytes returns null,
        // such as a null element, leaves its record zero, and an empty list gives an empty array.
        byte[] bytes = new byte[nLen * item.size()];
        for(int i=0; i<item.size(); i++) {
            byte[] one = toBytes(item.get(i), nt);
            if(one != null) System.arraycopy(one, 0, bytes, i * nLen, nLen);
        }
        return bytes;
    }

    /** 对象反序列化 */
    public static<T> T fromBytes(Class<T> cls, NamedType nt,  byte[] bytes) {
        int nLen = getNamedTypeLength(nt);
        // Bytes past the first nLen are ignored.
        if(null == bytes || null == nt || 0 == nLen || bytes.length < nLen) return null;

        T t = null;
        try {
            // Needs a callable no-argument constructor. If instantiation fails, the stack trace is
            // printed and null is returned.
            t = cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if(null == t) return null;
        Field fd[] = t.getClass().getDeclaredFields();
        List<NamedDataTypeField> ntfs = nt.getTypeFields();
        for(int i=0; i<fd.length; i++) {
            int n = indexOf(ntfs, fd[i].getName());
            if(n < 0) continue;
            int off = offsetOf(ntfs, n);
            // Copies exactly this field's slot length from its offset.
            byte[] b = Arrays.copyOfRange(bytes, off, off + ntfs.get(n).getLength());
            try {
                fd[i].setAccessible(true);
                fd[i].set(t, value(fd[i].getType(), b));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    /**
     * Charset for string fields, shared by encoding and decoding.
     */
    private static final Charset GBK = Charset.forName("GBK");

    /** The named type's field of this name (case ignored), or -1. */
    private static int indexOf(List<NamedDataTypeField> ntfs, String name) {
        // The first matching entry wins, so a later entry with the same name is never used. Only
        // the named type's field name is trimmed, not the Java field name.
        for(int i=0; i<ntfs.size(); i++) {
            if(ntfs.get(i).getFieldName().trim().equalsIgnoreCase(name)) return i;
        }
        return -1;
    }

    /** Where the n-th field starts: the lengths of the fields before it. */
    private static int offsetOf(List<NamedDataTypeField> ntfs, int n) {
        // Example: lengths 4, 2 and 8 with n = 2 give an offset of 6.
        int off = 0;
        for(int i=0; i<n; i++) {
            off += ntfs.get(i).getLength();
        }
        return off;
    }

    /** A number, boolean or char little-endian in its own size; a byte[] as it is. */
    private static byte[] valueBytes(Object v) {
        // position() after the put is the number of bytes written, so a Short yields 2 bytes and a
        // Long 8. A byte[] is returned as the same array, not a copy.
        ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        if(v instanceof byte[]) return (byte[]) v;
        if(v instanceof Byte) b.put((Byte) v);
        else if(v instanceof Short) b.putShort((Short) v);
        else if(v instanceof Integer) b.putInt((Integer) v);
        else if(v instanceof Long) b.putLong((Long) v);
        else if(v instanceof Float) b.putFloat((Float) v);
        else if(v instanceof Double) b.putDouble((Double) v);
        else if(v instanceof Boolean) b.put((byte) ((Boolean) v ? 1 : 0));
        else if(v instanceof Character) b.putChar((Character) v);
        return Arrays.copyOf(b.array(), b.position());
    }

    /** Reads a field's bytes back as its type (strings GBK up to the first zero). */
    private static Object value(Class<?> type, byte[] b) {
        // The copy is padded to at least 8 bytes, so reading a long or double from a shorter slot
        // stays in range and missing high bytes read as zero. For example, slot bytes 34 12 read
        // as an int give 0x1234, which is 4660.
        ByteBuffer v = ByteBuffer.wrap(Arrays.copyOf(b, Math.max(b.length, 8))).order(ByteOrder.LITTLE_ENDIAN);
        if(type == String.class) {
            // Stopping at the first zero byte drops the padding that toBytes left after a shorter
            // string.
            int end = 0;
            while(end < b.length && b[end] != 0) end++;
            return new String(b, 0, end, GBK);
        }
        if(type == byte[].class) return b;
        if(type == byte.class || type == Byte.class) return v.get(0);
        if(type == short.class || type == Short.class) return v.getShort(0);
        if(type == int.class || type == Integer.class) return v.getInt(0);
        if(type == long.class || type == Long.class) return v.getLong(0);
        if(type == float.class || type == Float.class) return v.getFloat(0);
        if(type == double.class || type == Double.class) return v.getDouble(0);
        if(type == boolean.class || type == Boolean.class) return v.get(0) != 0;
        if(type == char.class || type == Character.class) return v.getChar(0);
        // Any other field type gets null.
        return null;
    }

    /**
     * Adds up all field lengths, which gives the size of one record.
     */
    private static int getNamedTypeLength(NamedType nt){
        if(null == nt) return 0;
        int nLen = 0;
        List<NamedDataTypeField> ntfs = nt.getTypeFields();
        for(int i=0; i<ntfs.size(); i++) {
            nLen += ntfs.get(i).getLength();
        }
        return nLen;
    }

}
