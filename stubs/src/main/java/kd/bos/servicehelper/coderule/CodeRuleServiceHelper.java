/*
 * Stand-in for the host platform's code rule service: the bos_coderule record of an entity gives
 * a prefix and a zero-padded sequence that goes up with each number drawn.
 */
package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MemoryStore;
import kd.bos.orm.query.QFilter;

public class CodeRuleServiceHelper {
    public static synchronized String getNumber(String entity, DynamicObject data, String orgId) {
        List<DynamicObject> rules = MemoryStore.select("bos_coderule",
                new QFilter[]{new QFilter("bizobject", "=", entity)});
        if (rules.isEmpty()) {
            return null;
        }
        DynamicObject rule = rules.get(0);
        long seq = rule.getLong("nextseq");
        rule.set("nextseq", seq + 1);
        MemoryStore.save(new DynamicObject[]{rule});
        return rule.getString("prefix") + String.format("%0" + rule.getInt("seqlength") + "d", seq);
    }
}
