/*
 * Contract for a remote service that accepts one client memory-data report per call.
 */
package com.dalvonor.inf.acms.remoting;

import com.dalvonor.inf.acms.remoting.dto.MemoryDatasInfoDto;

/**
 * mdp hessian服务
 */
public interface HessianClientMemoryDatasRecordService {

   
	/**
	 * Returns nothing, so the caller gets no result value back.
	 */
	public void recordMemoryDatas(MemoryDatasInfoDto memoryDatasInfoDto);

}
