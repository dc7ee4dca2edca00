/*
 * Looks up the mal_ecaddress row that maps a mall address to one platform's region codes. Returns
 * the filled levels in province, city, county, town order, or null when no row exists.
 */
package kd.scm.common.ecapi.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 商城地址对应的电商平台地址编码
 */
public class AddressUtil {
    private static final String[] LEVELS = {"province", "city", "county", "town"};

    /** 商城地址在该平台的省、市、区县、乡镇编码，未对照时为 null */
    public static String[] getNumberArr(Long addressId, String source) {
        DynamicObject mapping = QueryServiceHelper.queryOne("mal_ecaddress", String.join(",", LEVELS),
                new QFilter[]{new QFilter("address", "=", addressId), new QFilter("source", "=", source)});
        // Null here is distinct from an empty array, which comes back when a row exists but all
        // four levels are blank.
        if (mapping == null) {
            return null;
        }
        List<String> numbers = new ArrayList<>();
        for (String level : LEVELS) {
            String number = mapping.getString(level);
            // Blank levels are dropped, not kept as gaps, so later levels move down: province,
            // city, blank county and town give three entries with the town at index 2.
            if (number != null && !number.isBlank()) {
                numbers.add(number);
            }
        }
        return numbers.toArray(new String[0]);
    }
}
