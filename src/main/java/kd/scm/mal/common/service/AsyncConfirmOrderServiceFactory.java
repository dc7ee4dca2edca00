/*
 * Picks and caches the order-confirmation service for an e-commerce platform code, keeping one
 * instance per platform in a shared static map. A lookup for a built-in platform creates its
 * implementation on first use and then reuses it. Services stored through registerService come
 * back for any code the built-in branches don't know. A built-in code that already has a
 * registered entry keeps that entry, because creation only happens when the slot is empty.
 * clearServiceMap empties the whole cache, including registered entries.
 */
package kd.scm.mal.common.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.service.impl.AsyncConfirmCgOrderServiceImpl;
import kd.scm.mal.common.service.impl.AsyncConfirmDlOrderServiceImpl;
import kd.scm.mal.common.service.impl.AsyncConfirmJdOrderServiceImpl;
import kd.scm.mal.common.service.impl.AsyncConfirmSnOrderServiceImpl;
import kd.scm.mal.common.service.impl.AsyncConfirmXfsOrderServiceImpl;
import kd.scm.mal.common.service.impl.AsyncConfirmXyOrderServiceImpl;
import kd.scm.mal.common.service.impl.AsyncConfirmZkhOrderServiceImpl;

public class AsyncConfirmOrderServiceFactory {

    /**
     * Shared by all callers and keyed by platform code; filled lazily by the getter, or directly
     * by registerService.
     */
    private static Map<String,AsyncConfirmOrderService> serviceMap = new HashMap<>();

    /**
     * @despriction：根据电商平台获取电商订单确认处理service
     * @param platform
     * @return
     */
    public static synchronized AsyncConfirmOrderService getAsyncConfirmOrderService(String platform){

        // The platform is compared with equals, so a null platform throws a NullPointerException
        // rather than returning null.
        if(platform.equals(EcPlatformEnum.ECPLATFORM_JD.getVal())){
            if(serviceMap.get(platform) == null){
                serviceMap.put(platform,new AsyncConfirmJdOrderServiceImpl());
            }
        }else if(platform.equals(EcPlatformEnum.ECPLATFORM_JDPRO.getVal())){
            //京东金融与京东商城使用同一处理类
            if (serviceMap.get(platform) == null) {
                // This stores a separate instance under the JDPRO key, not the object cached for
                // JD.
                serviceMap.put(platform,new AsyncConfirmJdOrderServiceImpl());
            }
        }else if(platform.equals(EcPlatformEnum.ECPLATFORM_SUNING.getVal())){
            if(serviceMap.get(platform) == null){
                serviceMap.put(platform,new AsyncConfirmSnOrderServiceImpl());
            }
        }else if(platform.equals(EcPlatformEnum.ECPLATFORM_XY.getVal())){
            if(serviceMap.get(platform) == null){
                serviceMap.put(platform,new AsyncConfirmXyOrderServiceImpl());
            }
        }else if(platform.equals(EcPlatformEnum.ECPLATFORM_CG.getVal())){
            if(serviceMap.get(platform) == null){
                serviceMap.put(platform,new AsyncConfirmCgOrderServiceImpl());
            }
        }else if(platform.equals(EcPlatformEnum.ECPLATFORM_DL.getVal())){
            if(serviceMap.get(platform) == null){
                serviceMap.put(platform,new AsyncConfirmDlOrderServiceImpl());
            }
        }else if(platform.equals(EcPlatformEnum.ECPLATFORM_XFS.getVal())){
            if(serviceMap.get(platform) == null){
                serviceMap.put(platform,new AsyncConfirmXfsOrderServiceImpl());
            }
        }else if(platform.equals(EcPlatformEnum.ECPLATFORM_ZKH.getVal())){
            if(serviceMap.get(platform) == null){
                serviceMap.put(platform,new AsyncConfirmZkhOrderServiceImpl());
            }
        }
        // For a code matched by no branch, this returns a registered service if there is one, or
        // otherwise null.
        return serviceMap.get(platform);
    }

    /**
     * @despriction：注册服务
     * @param platform 电商平台
     * @param pluginService 引用类
     */
    public static synchronized void registerService(String platform,AsyncConfirmOrderService pluginService){
        // Both checks run before the put, so a null key or null service never enters the map.
        if(platform == null){
            throw new KDBizException(ResManager.loadKDString("platform名称不能为空", "AsyncConfirmOrderServiceFactory_0", "scm-mal-common", new Object[0]));
        }
        if(pluginService == null){
            throw new KDBizException(ResManager.loadKDString("pluginService不能为空", "AsyncConfirmOrderServiceFactory_1", "scm-mal-common", new Object[0]));
        }
        // Replaces any service already cached for this code, including a built-in one.
        serviceMap.put(platform,pluginService);
    }

    /**
     * @despriction：清理服务
     */
    public static synchronized void clearServiceMap(){
        // Registered services are lost as well; built-in ones are created again on the next
        // lookup.
        serviceMap.clear();
    }
}
