package com.fenmevex.until;

import com.fenmevex.api.model.NamedDataTypeField;
import com.fenmevex.api.model.NamedType;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Sizes byte buffers from the summed field lengths of a NamedType.
 */
public class ModelBuilder {
    /** 对象序列化 */
    public static <T> byte[] toBytes(T item, NamedType nt) {
        // Computed before the null checks. getNamedTypeLength returns 0 for a null nt, so a null
        // nt yields null here instead of throwing.
        int nLen = getNamedTypeLength(nt);
        if(null == item || null == nt || 0 == nLen) return null;

        byte[] bytes = new byte[nLen];
        Field fd[] = item.getClass().getDeclaredFields();
        List<NamedDataTypeField> ntfs = nt.getTypeFields();
        String strDesc = nt.getDesc();
        for(int i=0; i<fd.length; i++) {
            String s = fd[i].getGenericType().toString();
            if(s.equals("Class java.lang.String")) {

            }
        }
        return bytes;
    }

    /** 对象数组序列化 */
    public static <T> byte[] toBytes(List<T> item, NamedType nt) {
        return null;
    }

    /** 对象反序列化 */
    public static<T> T fromBytes(Class<T> cls, NamedType nt,  byte[] bytes) {
        int nLen = getNamedTypeLength(nt);
        // Returns null when the input is shorter than the summed field lengths.
        if(null == bytes || null == nt || 0 == nLen || bytes.length < nLen) return null;

        T t = null;
        try {
            t = cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        Field fd[] = t.getClass().getDeclaredFields();

        return t;
    }

    /**
     * Total byte length of all fields. A null type or an empty field list gives 0, which callers
     * treat as unusable.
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
