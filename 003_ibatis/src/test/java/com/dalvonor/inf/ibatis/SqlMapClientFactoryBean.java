/*
 * Spring FactoryBean that makes one SqlMapClient from a sql-map-config resource and a DataSource;
 * tests also call build directly with an inline config. build parses the config, then replaces the
 * client's transaction manager with an external-transaction one over a
 * TransactionAwareDataSourceProxy, so statements use the connection of any running Spring
 * transaction.
 */
package com.dalvonor.inf.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;
import com.ibatis.sqlmap.engine.transaction.TransactionManager;
import com.ibatis.sqlmap.engine.transaction.external.ExternalTransactionConfig;

import java.io.InputStreamReader;
import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;

/**
 * Test helper: builds a SqlMapClient from a sql-map-config over a Spring DataSource, so that its
 * statements join Spring's transactions (Spring 4 has no iBATIS support of its own).
 */
public class SqlMapClientFactoryBean implements FactoryBean<SqlMapClient> {

    private Resource configLocation;
    private DataSource dataSource;

    public void setConfigLocation(Resource configLocation) {
        this.configLocation = configLocation;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Called by Spring after both setters; because isSingleton returns true, Spring caches the
     * result.
     */
    public SqlMapClient getObject() throws Exception {
        return build(new InputStreamReader(configLocation.getInputStream(), "UTF-8"), dataSource);
    }

    static SqlMapClient build(java.io.Reader config, DataSource dataSource) throws Exception {
        SqlMapClientImpl client = (SqlMapClientImpl) SqlMapClientBuilder.buildSqlMapClient(config);
        ExternalTransactionConfig tx = new ExternalTransactionConfig();
        // While a Spring transaction is active the proxy hands out its bound connection; without
        // the proxy, rollback would not reach the client's statements.
        tx.setDataSource(new TransactionAwareDataSourceProxy(dataSource));
        Properties props = new Properties();
        // Stops iBATIS from changing the connection's auto-commit flag, which Spring controls.
        props.setProperty("SetAutoCommitAllowed", "false");
        tx.initialize(props);
        // Replaces the transaction manager the config set up.
        client.getDelegate().setTxManager(new TransactionManager(tx));
        return client;
    }

    public Class<?> getObjectType() {
        return SqlMapClient.class;
    }

    public boolean isSingleton() {
        return true;
    }
}
