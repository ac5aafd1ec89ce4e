package com.dalvonor.inf.acms.client.core;

import java.util.List;

/**
 * 处理Config修改的动作
 */
public interface ChangeHandler {

    /**
     * 配置变更后的操作
     * 
     * @param changedConfigList 变更后的配置项列表
     */
    public void handle(List<ChangedConfig> changedConfigList);
}
