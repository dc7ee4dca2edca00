/*
 * Prepares purchase orders pushed from a mall source bill and creates them in the EAS system. The
 * source row is queried by id, and each target bill gets a number, business type, business
 * partner, entry totals and center balance. Before the sync, creator, audit and status fields are
 * stamped according to the business-flow parameter, and a settlement organization is filled into
 * the entries. In ERP purchase-order mode, the EAS reply is parsed, and the returned bill numbers
 * are written back onto the matching mall_order entries with a submitted status.
 */
package kd.scm.mal.common.service.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.BizTypeEnum;
import kd.scm.common.helper.apiconnector.api.util.Parser;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.common.util.JacksonJsonUtil;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.common.util.SynOrderUtil;
import kd.scm.common.util.cal.Cal4DynamicObj;
import kd.scm.mal.common.enums.MalBizflowParamEnum;
import kd.scm.mal.common.service.AsyncPushBillService;
import kd.scm.mal.common.util.MalBizFowUtil;

public class AsyncPushEasOrderServiceImpl implements AsyncPushBillService {


    /**
     * An empty key yields an empty collection; a key that isn't numeric makes Long.valueOf throw a
     * NumberFormatException.
     */
    @Override
    public DynamicObjectCollection assemblePushBillData(String billPk, String srcEntityKey) {
        if(StringUtils.isEmpty(billPk)){
            return new DynamicObjectCollection();
        }
        QFilter filter = new QFilter("id", QCP.equals,Long.valueOf(billPk));
        return QueryServiceHelper.query(srcEntityKey, getSelectFields(), new QFilter[]{filter});
    }

    /**
     * Supplier-to-partner lookups are done once for the whole batch, before the per-bill loop.
     */
    @Override
    public void handleAfterPushBillData(List<DynamicObject> targetData){
        //获取目标单据中的供应商ID
        Set<Long> supplierIdSet = MalBizFowUtil.getSupplierIdSet(targetData);
        //根据供应商获取业务伙伴 :supplierId-bizpartnerId
        Map<Long,Object> bizPartnerMap =  MalBizFowUtil.getBizPartner(supplierIdSet);

        for (DynamicObject data : targetData) {
          // A number is drawn from the code rule of the target entity, under the bill's org, only
          // when none is set.
          if(StringUtils.isBlank(data.getString("billno"))) {
                String readNumber =  CodeRuleServiceHelper.getNumber(data.getDataEntityType().getName(), data, data.getString("org.id"));
                data.set("billno",readNumber);
            }
            data.set("biztype",BizTypeEnum.PUR_STANDARD.getVal());
            Long supplierId = data.getLong("supplier.id");
            Object bizPartner = bizPartnerMap.get(supplierId);
            // Suppliers with no business partner leave bizpartner_id as it was.
            if(bizPartner != null){
                data.set("bizpartner_id", bizPartner);
            }
            //汇总物料分录金额
            Cal4DynamicObj.calSum(data, "materialentry");
            //设置中心余额
            MalBizFowUtil.setCenterBalance(data);
        }
    }

    /**
     * Every bill is stamped with the same user, and one getBizFlowParam read decides both the
     * states before sync and the write-back after it.
     */
    @Override
    public void doTargetBizOperation(String entity, List<DynamicObject> targetData, Long userId){

        DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user");
        String bizflow = MalOrderUtil.getBizFlowParam();
        for (DynamicObject data:targetData) {
            data.set("creator", user);
            data.set("creator_id", userId);
            data.set("modifier_id", userId);
            data.set("modifier", user);
            data.set("createtime", new Date());
            data.set("modifytime", new Date());
            // Only in MALORDER mode is the bill treated as already audited; ERP_PURORDER mode sets
            // it to submitted instead.
            if(StringUtils.equalsIgnoreCase(bizflow,MalBizflowParamEnum.MALORDER.getVal())){
                //商城单据默认先审核
                data.set("auditor", user);
                data.set("auditor_id", userId);
                data.set("auditdate", new Date());
                data.set("billstatus", BillStatusEnum.AUDIT.getVal());
            }
            if(StringUtils.equalsIgnoreCase(bizflow,MalBizflowParamEnum.ERP_PURORDER.getVal())){
                data.set("billstatus", BillStatusEnum.SUBMIT.getVal());
            }

            DynamicObjectCollection entryCol = data.getDynamicObjectCollection("materialentry");
            if(StringUtils.equalsIgnoreCase(bizflow,MalBizflowParamEnum.MALORDER.getVal())){
                data.set("cfmstatus","A");
            }
            if(null != entryCol && entryCol.size() > 0){
                // The settlement org is taken from the company of the first entry's receiving org
                // and applied to all entries.
                Long settleOrgId = 0l;
                Long orgId = ((DynamicObject) entryCol.get(0).get("entryrcvorg")).getLong("id");
                //按首行收货组织取所属公司作为结算组织
                Map<String, Object> result = OrgUnitServiceHelper.getCompanyByOrg(orgId, Boolean.FALSE, Boolean.TRUE);
                // An empty company result aborts the whole batch, before any bill is sent to EAS.
                if(result.isEmpty()){
                    throw new KDBizException(ResManager.loadKDString("无法获取核算组织，请检查库存组织对应核算主体的正确性","AsyncPushEasOrderServiceImpl_0","scm-mal-common",new Object[0]));
                }
                settleOrgId = Long.valueOf(result.get("id").toString());
                for (DynamicObject entrydyo : entryCol) {
                    // Entries that already have a settlement org keep it.
                    if(settleOrgId != 0 &&  null == entrydyo.get("entrysettleorg") ){
                        entrydyo.set("entrysettleorg",settleOrgId);
                    }
                }
            }
        }

        // Sends every prepared bill in one call; the reply is handled as text and parsed only in
        // ERP purchase-order mode.
        String msg = Parser.toString(SynOrderUtil.synCreateEasOrder(targetData));

        if(StringUtils.equalsIgnoreCase(bizflow,MalBizflowParamEnum.ERP_PURORDER.getVal())){
            // The reply is read as a map keyed by each target bill's primary key as a string.
            Map<String,Object> dataMap = (Map<String,Object>)JacksonJsonUtil.fromJson(msg, Map.class);
            Map<Long,String> billNoMap = new HashMap<Long,String>(8);
            for (DynamicObject data : targetData) {
                Object obj = dataMap.get(data.getPkValue().toString());

                if(null != obj && (obj instanceof  Map)){
                    Map<String,String> detailMap = (Map<String,String>)obj;
                    // For each bill with status "200", every entry's srcentryid is mapped to that
                    // bill's billNumber. For example, an entry with srcentryid 501 maps 501 to the
                    // returned number.
                    if("200".equals( detailMap.get("status"))){
                        DynamicObjectCollection entryDyos = data.getDynamicObjectCollection("materialentry");
                        for (DynamicObject entry : entryDyos) {
                        	billNoMap.put( Parser.toLong(entry.get("srcentryid")),detailMap.get("billNumber"));
                        }
                    }
                }
            }
            String selectFields = "id,entryentity.id,entryentity.erpbillnumber,entryentity.erpbillstatus";
            // The srcentryid values match mall_order entry ids, so this loads the orders those
            // entries came from.
            QFilter filter = new QFilter("entryentity.id",QCP.in,billNoMap.keySet());
            DynamicObject[] dyos = BusinessDataServiceHelper.load("mal_order", selectFields,new QFilter[]{filter});
            // If no source order is found, nothing is written back.
            if(null == dyos || dyos.length <= 0 ){
                return;
            }
            for (DynamicObject bill : dyos) {
                DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entryentity");
                // The ERP number is looked up by the entry id, and the entry is marked as
                // submitted. Entries that this push did not send, or that were not accepted, keep
                // their values.
                for (DynamicObject entry : entrys) {
                    if (!billNoMap.containsKey(entry.getLong("id"))) {
                        continue;
                    }
                    String purOrderNo = billNoMap.get(entry.getLong("id"));
                    entry.set("erpbillnumber",purOrderNo);
                    entry.set("erpbillstatus",BillStatusEnum.SUBMIT.getVal());
                }
            }
            // Saves the updated mall orders in one call.
            SRMStoreDataTraceHelper.saveStoreData(dyos);
        }

    }

    /**
     * Does nothing here; this class adds no handling after the target data is saved.
     */
    @Override
    public void handleAfterSaveTargetData(OperationResult opResult, String entity, Long srcCreatorId) {

    }


}
