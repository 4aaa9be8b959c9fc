/*
 * Keeps a process-wide, in-memory store of values under string keys. A lazily created singleton
 * wraps a LinkedHashMap, and get, put, remove, containsKey and keySet are synchronized on the
 * instance. Callers get raw Objects and cast them, with getToken and castList as typed helpers.
 * The map starts out holding ROLE set to 1.
 */
package com.accenture.common.presentation.util;

import com.accenture.common.db.BmwInfoDB;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"UnusedReturnValue", "unused", "unchecked"})
public class CacheUtils {

    public static final String ACCOUNT = "account";//账号
    public static final String USER = "user";
    public static final String DEALER_ID = "dealerId";
    public static final String VIN = "vin";
    public static final String TOKEN = "token";
    public static final String SCAN_VIN = "vin";
    public static final String RFID = "rfid";
    public static final String AUDITYYPE = "auditType" ;//控件类型 1:VIN ; 2:RFID;3:VIN-RFID
    public static final String VIN_PIC_PATH = "vinPicPath";
    public static final String RFID_PIC_PATH = "RfidPicPath";
    //保险柜是否绑定标志
    public static final String HASBINDSAFEBOX = "hasbindsafebox";
    public static final String INVOICE_PIC_PATH = "invoicePicPath";

    public static final String VEHICLE_INFO = "vehicleInfo";

    public static final String RFID_INFO = "RfidInfo";

    public static final String REPORT_ID = "reportId ";

    public static final String VEHICLE_INVOICE_SCAN_STATUS = "vehicleInvoiceScanStatus";
    public static final String VEHICLE_VIN_SCAN_STATUS = "vehicleVinScanStatus";
    public static final String DOC_RFID_SCAN_STATUS = "docRfidScanStatus";
    public static final String DOC_VIN_SCAN_STATUS = "docVinScanStatus";
    public static final String DOC_RFID_VIN_SCAN_STATUS = "docRfidVinScanStatus";
    public static final String DOC_RFID_RFID_SCAN_STATUS = "docRfidVinScanStatus";
    public static final String KEY_RFID_SCAN_STATUS = "keyRfidScanStatus";
    public static final String LOCATION_LIST = "locationList";

    public static final String VEHICLE_DETAIL = "vehicleDetail";
    public static final String VIN_RECOG_CODE = "vinRecogCode";
    public static final String VIN_INVOICE = "vinInvoice";
    public static final String IS_KEY_VALUE = "isKeyValue";
    public static final String CONFIRM_REPORT = "confirmReport";
    public static final String ASSET_CONDITION = "assetcondition";
    public static final String OCR_DATE = "OcrDate";
    public static final String OCR_PIC_ID = "OcrPicId";
    public static final String FINAL_STATUS = "finalStatus";//提交时最后状态
    public static final String MIGRATION_VEHICLE_LIST = "migrationVehicleList";

    public static BmwInfoDB mBmwInfoDB;//MessageData 表

    public static final String SEARCH_VEHICLE_INFO = "searchVehicleInfo";

    //此结果是否可以上传服务器
    public static final String CAR_EXIST = "carExist";
    public static final String ROLE = "role";
    public static final String UPDATE_URL = "updateurl";
    public static final String REPORT_INFO = "reportInfo";

    public static final String MSG_DATA = "msgData";

    public static final String SEARCH_VEHICLE_INFOS = "searchVehicleInfos";

    public static final String ODO_UNFINISHED_VEHICLE_VIN = "odoUnfinishedVehicleVin";


    /**
     * @return 缓存
     */
    public static CacheUtils getInstance() {
        // Holder idiom: the JVM creates the instance on the first call, and class initialization
        // makes that thread-safe without a lock.
        return CacheUtils.SingletonHolder.instance;
    }

    // Insertion-ordered, so keySet iterates keys in the order they were first put; putting a new
    // value under an existing key keeps its position.
    private final LinkedHashMap<String, Object> cache;

    /**
     * 构造函数
     */
    private CacheUtils() {
        // Seeding ROLE with 1 means get(ROLE) returns a value before anything else stores one.
        cache = new LinkedHashMap<>();
        put(CacheUtils.ROLE, 1);
    }

    public String getToken() {
        final Object token = get(CacheUtils.TOKEN);
        // A missing key and a value of another type both give "", so callers always get a non-null
        // string.
        return token instanceof String ? (String) token : "";
    }

    /**
     * 将对象转换为指定元素类型的列表，不是列表时返回空列表
     */
    @SuppressWarnings({"all"})
    public static <T> List<T> castList(Object obj, Class<T> clazz) {
        List<T> result = new ArrayList<T>();
        if (obj instanceof List<?>) {
            for (Object o : (List<?>) obj) {
                // Each element goes through Class.cast: for ["a", 2] and String.class the second
                // element throws ClassCastException, while null elements are added as null. A
                // non-list, null included, yields a new empty list.
                result.add(clazz.cast(o));
            }
            return result;
        }
        return result;
    }

    /**
     * @param key 键
     * @return true:包含 false:不包含
     */
    public synchronized boolean containsKey(final String key) {
        return cache.containsKey(key);
    }

    /**
     * @return cache的key的set
     */
    public synchronized Set<String> keySet() {
        // Returns the map's live key view, not a copy, so removing through it removes cache
        // entries.
        return cache.keySet();
    }

    /**
     * 获取缓存值
     *
     * @param key 键
     * @return 缓存值
     */
    public synchronized Object get(final String key) {
        return cache.get(key);
    }

    /**
     * 设置值（有相同的key会替换掉）
     *
     * @param key   键
     * @param value 值
     */
    public synchronized void put(final String key, final Object value) {
        // A null value is stored as given, and get then returns null just as for a missing key;
        // containsKey tells the two apart.
        cache.put(key, value);
    }

    /**
     * 移除指定key的缓存
     *
     * @param key 键
     */
    public synchronized void remove(final String key) {
        cache.remove(key);
    }

    /**
     * 清除缓存
     */
    public void clear() {
        // This also removes the ROLE entry seeded by the constructor, and nothing in this class
        // puts it back.
        cache.clear();
    }

    /**
     * 单例持有类
     */
    private static class SingletonHolder {
        private static final CacheUtils instance = new CacheUtils();
    }
}
