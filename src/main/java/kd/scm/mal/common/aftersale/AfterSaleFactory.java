/*
 * Maps an e-commerce source code string to the after-sale service that handles it. Source 2 gets a
 * new JD service on every call, using the newer one when MalOrderUtil.getDefaultMalVersion() is
 * true. Every other code is resolved through the switch and cached in a shared concurrent map, so
 * later calls return the same instance.
 */
package kd.scm.mal.common.aftersale;

import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.mal.common.aftersale.impl.CGAfterSaleService;
import kd.scm.mal.common.aftersale.impl.DLAfterSaleService;
import kd.scm.mal.common.aftersale.impl.DefaultAfterSaleService;
import kd.scm.mal.common.aftersale.impl.JDAfterSaleService;
import kd.scm.mal.common.aftersale.impl.JDNewAfterSaleService;
import kd.scm.mal.common.aftersale.impl.JDProAfterSaleService;
import kd.scm.mal.common.aftersale.impl.SNAfterSaleService;
import kd.scm.mal.common.aftersale.impl.XFSAfterSaleService;
import kd.scm.mal.common.aftersale.impl.XYAfterSaleService;
import kd.scm.mal.common.aftersale.impl.ZKHAfterSaleService;

/**
 * 
 * 功能描述：获取电商平台售后服务的具体实现类
 * 
 */
public class AfterSaleFactory {
	
	/**
	 * The cache key is the source string as passed, so "3" and "03" would be cached separately
	 * even though both parse to 3.
	 */
	private static final Map<String,IAfterSaleService> serviceMap = new ConcurrentHashMap<>();
	
	public static IAfterSaleService getAfterSaleServiceBySource(String source) {
		IAfterSaleService afterSaleService;
		// Source 2 is checked before the cache, so it is never cached and the version flag is read
		// again on each call.
		if("2".equals(source)){
			if(MalOrderUtil.getDefaultMalVersion()) {
				return new JDNewAfterSaleService();
			}
			return new JDAfterSaleService();
		}
		// ConcurrentHashMap rejects null keys, so a null source throws NullPointerException here.
		afterSaleService = serviceMap.get(source);
		if (afterSaleService != null) {
			return afterSaleService;
		}
		// A non-numeric source throws NumberFormatException.
		int sourceNum = Integer.parseInt(source);
		switch (sourceNum) {
		case 1: {
			afterSaleService = new DefaultAfterSaleService();
			break;
		}
		case 3: {
			afterSaleService = new SNAfterSaleService();
			break;
		}
		case 4: {
			afterSaleService = new DLAfterSaleService();
			break;
		}
		case 5: {
			afterSaleService = new XYAfterSaleService();
			break;
		}
		case 6: {
		    afterSaleService = new CGAfterSaleService();
			break;
		}
		case 7: {
			afterSaleService = new JDProAfterSaleService();
			break;
		}
		case 8: {
			afterSaleService = new XFSAfterSaleService();
			break;
		}
		case 9: {
			afterSaleService = new ZKHAfterSaleService();
			break;
		}
		default: {
			// An unknown numeric code such as 0 or 10 raises a localized error naming the code,
			// and nothing is cached.
			throw new KDBizException(
					MessageFormat.format(ResManager.loadKDString("没有找到电商来源编码为{0}的售后服务类","AfterSaleFactory_0","scm-mal-common",new Object[0]), source));
		}
		}
		// Every case that reaches this check has assigned a service, because the default case
		// throws.
		if (afterSaleService != null) {
			serviceMap.put(source, afterSaleService);
		}
		return afterSaleService;
	}
}
