/*
 * Keeps a process-wide, in-memory map from a table-qualified tag name to four numbers stored for
 * it: a point number, a type, a classof value and a millisecond count. A caller first runs
 * getCache to split a batch of names into hits, which are copied straight into its output arrays,
 * and misses, which are packed together with their original positions. It can then look up only
 * the misses and pass the results to setCache. Both methods lock the same map, so a batch is read
 * or written as a whole while other threads wait.
 */
package com.lorrilio.api.common;

import java.util.HashMap;
import java.util.Map;

public class DataCache{

    /**
     * 缓存的数据对象
     */
    static final class Ids{

        /**
         * 点号
         */
        private int ids;
        private int types;
        private int classof;
        /**
         * 毫秒
         */
        private short useMs;
        
        public int getTypes(){
            
            return types;
        }

        public void setTypes(int types){
            
            this.types = types;
        }

        public int getClassof(){
            
            return classof;
        }

        public void setClassof(int classof){
            
            this.classof = classof;
        }

        public short getUseMs(){
            
            return useMs;
        }

        public void setUseMs(short useMs){
            
            this.useMs = useMs;
        }

        public int getIds(){
            
            return ids;
        }

        public void setIds(int ids){
            
            this.ids = ids;
        }

        @Override
        public String toString(){
            
            return "Ids{" +
             "ids=" + ids +
             ", types=" + types +
             ", classof=" + classof +
             ", useMs=" + useMs +
             '}';
        }
    }

    /**
     * 内存缓存对象
     */
    private static Map<String, Ids> idsMap = new HashMap<String, Ids>();

    /**
     * 获取内存中的缓存
     *
     * @param tableDotTags:
     *                      要查找的tag名称数组（包含表名）
     * @param ids:
     *            得到的点号
     * @param useMs:
     *             得到的毫秒数
     * @param tableDotTagsDestCache:
     *                                内存中没有找到的TAG名称
     * @param count:
     *                 count[0] 为已经查到的个数, count[1] 为没找到的个数
     * @param index:
     *                 没找到的TAG在 tableDotTags 中的位置
     */
    public static void getCache(String[] tableDotTags, int[] ids, int[] types, int[] classof, short[] useMs, String[] tableDotTagsDestCache, int[] count, int[] index){

        // Output arrays are indexed like tableDotTags, so ids, types, classof and useMs must be at
        // least that long, and slots for misses are left untouched. count is added to, not reset,
        // so pass it zeroed.
        synchronized(idsMap){
            for(int i = 0; i < tableDotTags.length; i++){
                if( idsMap.containsKey(tableDotTags[i]) ){
                    Ids id = idsMap.get(tableDotTags[i]);
                    ids[i] = id.getIds();
                    types[i] = id.getTypes();
                    classof[i] = id.getClassof();
                    useMs[i] = id.getUseMs();
                    count[0] = count[0] + 1;
                }else{
                    // Misses are packed from slot count[1] upward, and index records where each
                    // one came from. Example: tags {a, b, c} with only b cached and count {0,0}
                    // gives ids[1] filled, count {1,2}, tableDotTagsDestCache {a, c} and index {0,
                    // 2}.
                    tableDotTagsDestCache[count[1]] = tableDotTags[i];
                    // 取的要查询的TAG名称的位置
                    index[count[1]] = i;
                    count[1] = count[1] + 1;
                }
            }
        }

    }

    /**
     * 设置内存缓存, 只缓存点号大于0的项
     */
    public static void setCache(String[] tableDotTags, int[] ids, int[] types, int[] classof, short[] useMs, int count){

        synchronized(idsMap){
            for(int i = 0; i < count; i++){
                // Only the first count entries are read. A point number of zero or below is
                // skipped, so that tag stays a miss and is looked up again next time. A tag
                // already present is replaced, and nothing in this class ever removes an entry.
                if( ids[i] > 0 ){
                    Ids id = new Ids();
                    id.setIds(ids[i]);
                    id.setClassof(classof[i]);
                    id.setTypes(types[i]);
                    id.setUseMs(useMs[i]);
                    idsMap.put(tableDotTags[i], id);
                }

            }
        }

    }

}
