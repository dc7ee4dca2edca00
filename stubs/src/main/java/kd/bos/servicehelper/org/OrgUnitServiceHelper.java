/* Stand-in for the host platform's organization service: an org's company from its record. */
package kd.bos.servicehelper.org;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MemoryStore;

/**
 * Both flags are ignored; an org with no company gives an empty map.
 */
public class OrgUnitServiceHelper {
    public static Map<String, Object> getCompanyByOrg(Long orgId, boolean includeSelf, boolean onlyCompany) {
        Map<String, Object> company = new HashMap<>();
        DynamicObject org = MemoryStore.find("bos_org", orgId);
        DynamicObject found = org == null ? null : (DynamicObject) org.get("company");
        if (found != null) {
            company.put("id", found.getPkValue());
            company.put("number", found.getString("number"));
            company.put("name", found.getString("name"));
        }
        return company;
    }
}
