/*
 * Wraps a Spring PlatformTransactionManager in begin, commit and rollback calls with
 * PROPAGATION_REQUIRED and default isolation. The ApplicationContext is kept in a static field
 * when Spring calls setApplicationContext. Constructors that are given no context use that static
 * field, and BaseDao uses it to look up beans. The manager bean is named "transactionManager"
 * unless another id is given. beginTransaction must be called before commitTransaction or
 * rollbackTransaction.
 */
package com.dalvonor.inf.ibatis;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Transaction实现class
 */

public class Transaction implements ApplicationContextAware {
	private static Log log = LogFactory.getLog(Transaction.class);
	private static ApplicationContext context = null;
	PlatformTransactionManager transactionManager = null;
	DefaultTransactionDefinition def = new DefaultTransactionDefinition(
			TransactionDefinition.PROPAGATION_REQUIRED);
	TransactionStatus status = null;
	/**
	 * Cleared when beginTransaction fails, and that turns the later commit and rollback into
	 * no-ops.
	 */
	boolean canTx = true;

	/**
	 * Uses the static context and the default manager bean name, so Spring must have set the
	 * context before this is called.
	 */
	public static Transaction getTransaction() {
		return new Transaction(context, null);
	}

	public Transaction() {
	}

	public Transaction(ApplicationContext context) {
		this(context, null);
	}

	public Transaction(String transactionBeanId) {
		this(null, transactionBeanId);
	}

	/**
	 * The parameter shadows the static field, so a null argument falls back to the context that
	 * Spring set.
	 */
	public Transaction(ApplicationContext context, String transactionBeanId) {
		if (context == null) {
			context = Transaction.context;
		}
		String txName = "transactionManager";
		if (transactionBeanId != null && transactionBeanId.trim().length() > 0) {
			txName = transactionBeanId;
		}
		// If the bean is missing, transactionManager stays null until setTransactionManager is
		// called.
		if (context.containsBean(txName)) {
			transactionManager = (PlatformTransactionManager) context
					.getBean(txName);
		}
		def.setIsolationLevel(TransactionDefinition.ISOLATION_DEFAULT);
	}

	public void beginTransaction() {
		try {
			// Any failure here is logged and not rethrown. Callers see it only because the later
			// commit and rollback do nothing.
			status = transactionManager.getTransaction(def);
			canTx = true;
			log.debug("starting transation OK!!!!!!!!!!!!");
		} catch (Exception e) {
			canTx = false;
			log.error(
					"**SoaManage Get New Transaction Fail!!!!!!!!!!!!!!!!!!!!!!!!!!",
					e);
		}
	}

	public void commitTransaction() {
		if (canTx) {
			transactionManager.commit(status);
			log.debug("commit transaction OK!!!!!!!!!!");
		}
	}

	public void rollbackTransaction() {
		if (canTx) {
			transactionManager.rollback(status);
			log.debug("rollback transaction OK!!!!!!!!!!");
		}
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		// The context is static, so the last context set applies to every Transaction and to
		// BaseDao in the JVM.
		context = applicationContext;
	}

	public static ApplicationContext getContext() {
		return context;
	}

	public PlatformTransactionManager getTransactionManager() {
		return transactionManager;
	}

	public void setTransactionManager(
			PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}

}
