package com.dalvonor.inf.ibatis;

/**
 * sequence step settings
 */
class SeqValueItem {
	/**
	 * Accessed only under MySqlSequenceService's lock; currentValue runs up to maxValue - 1.
	 */
	long currentValue;
	long increment;
	long maxValue;
}
